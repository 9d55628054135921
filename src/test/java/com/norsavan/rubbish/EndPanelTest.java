/*
 * Checks the panel SecondAct shows after a clean: the row of recommended apps read from a
 * catalogue on the stub server, their download, pause, resume and install flow, the messages line,
 * and the panel with no server or nothing to show. Each test reaches the end panel by staging a 1
 * MB apk and letting the scan and clean finish. It then drives the looper with Screen.runUntil and
 * reads the row's children by position. A test serves either the stock data or a temporary
 * directory holding its own catalogue.
 */
package com.norsavan.rubbish;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavan.R;
import com.norsavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The end panel after a clean: recommended apps from the app store (stub server) and messages. */
@RunWith(RobolectricTestRunner.class)
public class EndPanelTest {
    /**
     * The current test's server; null when none was started, and replaced on each serve.
     */
    private StubServer server;

    @After
    public void stop() {
        // A test may run without any server, so the field can be null here.
        if (server != null) server.stop();
    }

    private void serve(String catalogue) throws Exception {
        File data = new File("stubs/server/data");
        // A given catalogue gets a temp directory holding it, a copy of the stock messages.json
        // and a link to the stock files directory, so apks and icons are still served.
        if (catalogue != null) {
            File dir = Files.createTempDirectory("store").toFile();
            Files.write(new File(dir, "catalogue.json").toPath(), catalogue.getBytes("UTF-8"));
            Files.write(new File(dir, "messages.json").toPath(), Files.readAllBytes(new File(data, "messages.json").toPath()));
            Files.createSymbolicLink(new File(dir, "files").toPath(), new File(data, "files").getAbsoluteFile().toPath());
            data = dir;
        }
        // The port is read from the stub.port system property.
        server = new StubServer(data, Integer.getInteger("stub.port"));
        server.start();
    }

    /** SecondAct run through a scan and clean of one file until its end panel is up. */
    private SecondAct endPanel() throws Exception {
        // A staged file keeps the run off the nothing-found path, where the activity finishes
        // instead of showing the end view.
        Screen.external("Download/a.apk", 1024 * 1024);
        SecondAct act = AppStartTest.launch().get();
        assertTrue(Screen.runUntil(() -> act.findViewById(R.id.activity_main_end_view).isShown(), 30000));
        return act;
    }

    private static ViewGroup row(SecondAct act) {
        return act.findViewById(R.id.activity_main_end_view_recommend_list);
    }

    private static View item(SecondAct act, int i, int id) {
        return row(act).getChildAt(i).findViewById(id);
    }

    @Test
    public void rowShowsTheCatalogueAndRunsAnInstalledApp() throws Exception {
        serve(null);
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.example.weather";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(weather);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.weather";
        launcher.activityInfo.name = "com.example.weather.Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.example.weather"), launcher);

        SecondAct act = endPanel();
        // Waits for item 5, the last of the six in the stock catalogue, to get its icon, so every
        // item is filled in before the names are read.
        assertTrue(Screen.runUntil(() -> row(act).getChildCount() > 0
                && ((ImageView) item(act, 5, R.id.recommend_list_item_icon)).getDrawable() != null, 10000));
        assertTrue(row(act).isShown());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row(act).getChildCount(); i++) {
            names.add(((TextView) item(act, i, R.id.recommend_list_item_name)).getText().toString());
        }
        assertEquals("[Video Hub, Music Box, Weather, Chess, File Manager, Kids Tales]", names.toString());
        // Only the Weather item, whose package is installed above, shows the corner mark.
        assertEquals(View.VISIBLE, item(act, 2, R.id.recommend_list_item_corner).getVisibility());
        assertEquals(View.GONE, item(act, 0, R.id.recommend_list_item_corner).getVisibility());

        // Clicking an installed app starts the launcher activity registered for it in the shadow
        // package manager.
        item(act, 2, R.id.recommend_list_item_base).performClick();
        assertEquals(new ComponentName("com.example.weather", "com.example.weather.Main"),
                shadowOf(act).getNextStartedActivity().getComponent());

        View messages = act.findViewById(R.id.mainmessageview);
        assertTrue(((TextView) messages).getText().toString().contains("Run a clean once a week"));
        // D-pad down from the messages line lands on the first row item, and up returns to the
        // messages.
        messages.requestFocusFromTouch();
        messages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        View first = item(act, 0, R.id.recommend_list_item_base);
        assertTrue(first.isFocused());
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(messages.isFocused());
    }

    @Test
    public void clickDownloadsPausesResumesInstallsAndAnInstallMarksTheRow() throws Exception {
        serve(null);
        SecondAct act = endPanel();
        assertTrue(Screen.runUntil(() -> row(act).getChildCount() > 0, 10000));
        View base = item(act, 0, R.id.recommend_list_item_base);
        TextView status = (TextView) item(act, 0, R.id.recommend_list_item_status);
        // The first click starts the download and the second, made at once, pauses it, which the
        // status text then shows.
        base.performClick();
        base.performClick();
        assertTrue(Screen.runUntil(() -> "已暂停".equals(status.getText().toString()), 5000));
        // A third click resumes; the install status and a full progress bar mark the end of the
        // download.
        base.performClick();
        assertTrue(Screen.runUntil(() -> "安装".equals(status.getText().toString()), 10000));
        assertEquals(100, ((ProgressBar) item(act, 0, R.id.recommend_list_item_ProgressBar)).getProgress());
        File apk = new File("stubs/server/data/files/videohub.apk");

        // Once the file is downloaded, a click opens the package installer on a file the same size
        // as the served videohub.apk.
        base.performClick();
        Intent installer = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.length(), new File(installer.getData().getPath()).length());

        // the next end panel in this process shows the finished download on a new row
        SecondAct again = endPanel();
        assertTrue(Screen.runUntil(() -> row(again).getChildCount() > 0, 10000));
        assertEquals("安装", ((TextView) item(again, 0, R.id.recommend_list_item_status)).getText().toString());
        assertEquals(View.VISIBLE, item(again, 0, R.id.recommend_list_item_ProgressBar).getVisibility());

        // Announcing the package as added sets the row's corner mark; 200 ms of looper time lets
        // the broadcast arrive.
        again.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.videohub")));
        Screen.runUntil(() -> false, 200);
        assertEquals(View.VISIBLE, item(again, 0, R.id.recommend_list_item_corner).getVisibility());
    }

    @Test
    public void withoutServerOrWithNothingToShowThePanelStaysWithoutTheRow() throws Exception {
        SecondAct down = endPanel();
        // With no server the catalogue request fails, which shows as a log line under tag xcc that
        // starts with err:.
        assertTrue(Screen.runUntil(() -> ShadowLog.getLogsForTag("xcc").stream().anyMatch(l -> l.msg.startsWith("err:")), 10000));
        assertFalse(row(down).isShown());

        // isdisplay 0 hides the whole recommend area even with an app listed.
        serve("{\"isdisplay\": 0, \"apps\": [{\"appid\": \"1\", \"title\": \"A\", \"packname\": \"a.b\", \"banben\": \"1\", \"appcode\": \"1\", \"apk\": \"chess.apk\", \"icon\": \"chess.png\"}]}");
        SecondAct hidden = endPanel();
        Screen.runUntil(() -> false, 3000);
        assertEquals(View.GONE, hidden.findViewById(R.id.activity_main_end_view_recommend).getVisibility());
        // Stopped here because the next serve overwrites the field, and only the last server is
        // stopped after the test.
        stop();

        // isdisplay 1 with no apps leaves the row hidden.
        serve("{\"isdisplay\": 1, \"apps\": []}");
        SecondAct empty = endPanel();
        Screen.runUntil(() -> false, 3000);
        assertFalse(row(empty).isShown());
    }

    @Test
    public void aDownloadWhoseUrlFailsGoesOnWithTheMirror() throws Exception {
        // The app's url names a file the server lacks, while its apk names chess.apk, which it
        // serves; reaching the install status shows the download went on from the latter.
        serve("{\"isdisplay\": 1, \"apps\": [{\"appid\": \"9\", \"title\": \"Chess\", \"packname\": \"com.example.chess\", \"banben\": \"1\", \"appcode\": \"1\", \"apk\": \"chess.apk\", \"url\": \"missing.apk\", \"icon\": \"chess.png\"}]}");
        SecondAct act = endPanel();
        assertTrue(Screen.runUntil(() -> row(act).getChildCount() == 1, 10000));
        item(act, 0, R.id.recommend_list_item_base).performClick();
        TextView status = (TextView) item(act, 0, R.id.recommend_list_item_status);
        assertTrue(Screen.runUntil(() -> "安装".equals(status.getText().toString()), 10000));
    }
}
