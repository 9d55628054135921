/*
 * Robolectric tests that drive the app's self-update from launch to install. Each test serves an
 * edited update.json from a local StubServer, starts the app, catches the UpdateDialog intent that
 * the start fires and builds that activity, then clicks the dialog's buttons. Where a download is
 * needed, the test plays the system's part by passing each queued service intent to
 * DownloadService until an installer intent appears. The @Before step resets the downloader's
 * static singletons and queues and the dialog's static flags, so nothing from one test leaks into
 * the next. The @After step stops whatever server is left.
 */
package com.norsavan.rubbish;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.update.view.UpdateDialog;
import com.dalvino.downloader.DownloadManager;
import com.dalvino.downloader.cache.EntryCache;
import com.dalvino.downloader.core.DownloadService;
import com.dalvino.downloader.db.DownloadStore;
import com.norsavan.R;
import com.norsavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Self-update from SecondAct's start: check, dialog, download, install, skip, market, forced. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Holds the server from the latest serve call, which stop shuts after the test; a test that
     * stops it early either serves again, which replaces it, or sets it to null.
     */
    private StubServer server;

    /** One process a test: the downloader's singletons belong to the application of the test. */
    @Before
    public void newProcess() throws Exception {
        // Each class's static instance is cleared by reflection, so the next getInstance builds a
        // fresh one bound to this test's Application rather than an earlier test's.
        for (Class<?> c : new Class<?>[]{DownloadManager.class, DownloadStore.class, EntryCache.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Either static may be a Map or a Collection; clearing a Map's key set clears the map
        // itself, so no task from an earlier test stays running or waiting.
        for (String queue : new String[]{"runningTasks", "waitingQueue"}) {
            Field f = DownloadService.class.getDeclaredField(queue);
            f.setAccessible(true);
            ((java.util.Collection<?>) (f.get(null) instanceof java.util.Map ? ((java.util.Map<?, ?>) f.get(null)).keySet() : f.get(null))).clear();
        }
        // Each test starts from isForced null and showLeftButton true, not from whatever an
        // earlier dialog left in these statics.
        for (String flag : new String[]{"isForced", "showLeftButton"}) {
            Field f = UpdateDialog.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.set(null, flag.equals("isForced") ? null : Boolean.TRUE);
        }
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The update server with update.json's entry for this app changed as given. */
    private void serve(int versionCode, String forcedFlag) throws Exception {
        // Passing "1" keeps marketFlag as update.json already has it, since that replacement then
        // changes nothing.
        serve(versionCode, forcedFlag, "1");
    }

    private void serve(int versionCode, String forcedFlag, String marketFlag) throws Exception {
        File data = new File("stubs/server/data");
        File dir = Files.createTempDirectory("update").toFile();
        // Each replace only takes effect where the file holds that exact text; for example,
        // serve(1, "0") turns "versionCode": 2 into "versionCode": 1.
        String update = new String(Files.readAllBytes(new File(data, "update.json").toPath()), "UTF-8")
                .replace("\"versionCode\": 2", "\"versionCode\": " + versionCode)
                .replace("\"forcedFlag\": \"0\"", "\"forcedFlag\": \"" + forcedFlag + "\"")
                .replace("\"marketFlag\": \"1\"", "\"marketFlag\": \"" + marketFlag + "\"");
        Files.write(new File(dir, "update.json").toPath(), update.getBytes("UTF-8"));
        // The files folder is linked rather than copied, so the server in the temp directory hands
        // out the same apks that the tests later compare lengths against.
        Files.createSymbolicLink(new File(dir, "files").toPath(), new File(data, "files").getAbsoluteFile().toPath());
        // The port is read from the stub.port system property.
        server = new StubServer(dir, Integer.getInteger("stub.port"));
        server.start();
    }

    /** SecondAct's start; the update dialog it opens, or null. */
    private UpdateDialog startAndGetDialog() throws Exception {
        AppStartTest.launch();
        Intent[] dialog = new Intent[1];
        // Every started activity intent is drained from Robolectric's queue, and the UpdateDialog
        // one is kept, until one is seen or the 4000 limit runs out.
        Screen.runUntil(() -> {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(UpdateDialog.class.getName())) {
                    dialog[0] = next;
                }
            }
            return dialog[0] != null;
        }, 4000);
        // Robolectric only records the intent, so the activity is built and set up here to give a
        // live dialog to click.
        return dialog[0] == null ? null : Robolectric.buildActivity(UpdateDialog.class, dialog[0]).setup().get();
    }

    /** Plays the system's part: every service start the app asked for reaches DownloadService. */
    private void runServices() {
        Intent start;
        // Service starts are only queued, so each one is replayed into a new DownloadService,
        // created and given onStartCommand; without this no download would run.
        while ((start = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        }
    }

    /** Runs the download services until the dialog opens the system installer; its intent. */
    private Intent installerAfterDownload() throws Exception {
        Intent[] installer = new Intent[1];
        // Each pass forwards service starts first, because a running download may queue more, then
        // takes any started activity as the installer; the assertion fails if none comes within
        // the 10000 limit.
        assertTrue(Screen.runUntil(() -> {
            runServices();
            installer[0] = shadowOf(app()).getNextStartedActivity();
            return installer[0] != null;
        }, 10000));
        return installer[0];
    }

    private static String text(UpdateDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsTheDialogDownloadsAndInstalls() throws Exception {
        serve(2, "0");
        UpdateDialog d = startAndGetDialog();
        assertNotNull(d);
        assertEquals("版本：1.1", text(d, R.id.tv_version));
        assertTrue(text(d, R.id.tv_content).contains("扫描更快"));
        assertEquals("大小：0.14MB", text(d, R.id.tv_size));
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, d.findViewById(R.id.rl_top).getLayoutParams().width);

        d.findViewById(R.id.btn_left).performClick();
        Intent installer = installerAfterDownload();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installed file is checked against the served apk by length only.
        assertEquals(new File("stubs/server/data/files/norsavan-1.1.apk").length(), new File(installer.getData().getPath()).length());

        // After a short wait, a second click must reuse the finished download: no service is
        // started, and the installer gets the same file URI.
        Screen.runUntil(() -> false, 500);
        d.findViewById(R.id.btn_left).performClick();
        assertNull("installed again without downloading", shadowOf(app()).getNextStartedService());
        assertEquals(installer.getData(), shadowOf(app()).getNextStartedActivity().getData());
    }

    @Test
    public void noNewerVersionNoDialog() throws Exception {
        serve(1, "0");
        assertNull(startAndGetDialog());
    }

    @Test
    public void skipClosesTheDialogAndTheSameUpdateIsNotOfferedAgain() throws Exception {
        serve(2, "0");
        UpdateDialog d = startAndGetDialog();
        assertEquals(View.GONE, d.findViewById(R.id.tv_ts).getVisibility());
        d.findViewById(R.id.btn_gone).performClick();
        assertTrue(d.isFinishing());
        // A second start with the same update served opens no dialog, so the skip was remembered.
        assertNull(startAndGetDialog());
    }

    @Test
    public void aForcedUpdateHasNoSkipAndComesBackAfterBack() throws Exception {
        // A skip record is stored before the check; the dialog still appears, so a forced update
        // is offered despite it.
        app().getSharedPreferences("isSkip", 0).edit().putString("skip", ",20").apply();
        serve(2, "1");
        UpdateDialog d = startAndGetDialog();
        assertEquals(View.GONE, d.findViewById(R.id.btn_gone).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_ts).getVisibility());
        // Back finishes the dialog, and after a short wait the app must start UpdateDialog again.
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isFinishing());
        Screen.runUntil(() -> false, 200);
        assertEquals(UpdateDialog.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachUpdateShowsTheButtonsOfItsOwnFlags() throws Exception {
        // With forcedFlag "2" the skip button stays and marketFlag "2" hides the download button;
        // the second serve with "0" flags must show the reverse, so the buttons follow each
        // update's own flags.
        serve(2, "2", "2");
        UpdateDialog d = startAndGetDialog();
        assertEquals("not forced", View.VISIBLE, d.findViewById(R.id.btn_gone).getVisibility());
        assertEquals("market only", View.GONE, d.findViewById(R.id.btn_left).getVisibility());
        // Stopped by hand because serve replaces the field without stopping the old server.
        server.stop();
        serve(2, "0", "0");
        d = startAndGetDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_left).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btn_right).getVisibility());
    }

    @Test
    public void marketButtonDownloadsTheMarketOrOpensIt() throws Exception {
        serve(2, "0");
        UpdateDialog d = startAndGetDialog();
        d.findViewById(R.id.btn_right).performClick();
        Intent installer = installerAfterDownload();
        assertEquals(new File("stubs/server/data/files/market.apk").length(), new File(installer.getData().getPath()).length());

        PackageInfo market = new PackageInfo();
        market.packageName = "com.dalvino";
        // Once a package named com.dalvino is installed, the same button sends its detail action
        // to it instead of downloading.
        shadowOf(app().getPackageManager()).installPackage(market);
        d.findViewById(R.id.btn_right).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.dalvino.action.act.detail", detail.getAction());
        assertEquals("com.dalvino", detail.getPackage());
    }

    @Test
    public void aFailedDownloadShowsTheFailureAndRemovesTheEntry() throws Exception {
        serve(2, "0");
        UpdateDialog d = startAndGetDialog();
        // Without a server the download fails; nulling the field keeps stop from stopping it
        // twice.
        server.stop();
        server = null;
        d.findViewById(R.id.btn_left).performClick();
        // Services are pumped until the left button shows the retry label.
        assertTrue(Screen.runUntil(() -> {
            runServices();
            return "重试".equals(text(d, R.id.btn_left));
        }, 10000));
        assertEquals(View.GONE, d.findViewById(R.id.update_progress_bar).getVisibility());
        // The failed entry must be gone from the store under the app's id.
        assertNull(DownloadStore.getInstance(app()).getEntryById("com.norsavan"));
    }
}
