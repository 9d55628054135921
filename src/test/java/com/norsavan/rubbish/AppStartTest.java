/*
 * Robolectric tests of app start-up. Each one opens the manifest's launcher activity through
 * launch() and drives the main looper with Screen.runUntil. They check the outcome through files
 * on external storage, visible texts, requested permissions and the number of log lines per tag.
 * apkWithChannel builds a minimal APK so that ChannelUtils can read a channel from the file that
 * sourceDir points to.
 */
package com.norsavan.rubbish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norsavan.R;
import com.norsavan.rubbish.utils.ChannelUtils;
import com.norsavan.rubbish.utils.TaskUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start path: application, launcher activity, ad gate, channel, permissions, push. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The launcher activity as the manifest names it, created and resumed. A run that an earlier
     * test left going is first left with the back key, so its worker threads stop driving the UI.
     */
    static ActivityController<SecondAct> launch() throws Exception {
        // The private static instance field holds the last SecondAct. Reflection reads it so that
        // an earlier run can be ended with the back key.
        Field last = SecondAct.class.getDeclaredField("instance");
        last.setAccessible(true);
        if (last.get(null) != null) {
            ((SecondAct) last.get(null)).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // Disposes TaskUtils' singleton before the new launch.
        TaskUtils.getInstance().onDispose();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.norsavan");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // Makes sure the manifest still names SecondAct as the launcher, because the tests cast to
        // it.
        assertEquals(SecondAct.class.getName(), info.activityInfo.name);
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(SecondAct.class, main).setup();
    }

    static int logs(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void startScansAndCleansFilesOnExternalStorage() throws Exception {
        File apk = Screen.external("Download/old.apk", 3 * 1024 * 1024);
        // The application logs exactly one line under AdSystem.
        assertEquals(1, logs("AdSystem"));
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        final SecondAct act = launch().get();
        final View end = act.findViewById(R.id.activity_main_end_view);
        // Waits up to 30 s for the end view, which shows once scanning and cleaning finish.
        assertTrue(Screen.runUntil(() -> end.getVisibility() == View.VISIBLE, 30000));
        assertFalse(apk.exists());
        // The deleted 3 MiB file appears as the cleaned size "3.00".
        assertEquals("3.00", ((TextView) act.findViewById(R.id.activity_main_end_view_clean_size)).getText().toString());
    }

    @Test
    public void adGateStartsTheScanAndTheUpdateCheckOnceTheAdEnds() throws Exception {
        SecondAct act = launch().get();
        View root = act.findViewById(R.id.myRelativeLayout);
        // The first Update log line shows that the check started after the ad ended.
        Screen.runUntil(() -> logs("Update") > 0, 5000);
        // the ad ends a second time (e.g. finished, then closed): nothing starts again
        Method adEnd = SecondAct.class.getDeclaredMethod("beginScanAndUpdate");
        adEnd.setAccessible(true);
        // Calls the private ad-end handler a second time, directly.
        adEnd.invoke(act);
        Screen.runUntil(() -> false, 1000);
        List<String> texts = new ArrayList<>();
        Screen.texts(root, texts);
        // After a second of looping, the only visible text is still "0.00".
        assertEquals("[0.00]", texts.toString());
        // A single Update log line means the second ad end did not start a second check.
        assertEquals(1, logs("Update"));
    }

    @Test
    public void channelComesFromTheApkAndSonyHasNoUpdate() throws Exception {
        assertEquals("znds", ChannelUtils.getChannel(RuntimeEnvironment.getApplication()));
        assertFalse(ChannelUtils.isRemoveUpdate(RuntimeEnvironment.getApplication()));

        File apk = File.createTempFile("app", ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(apkWithChannel("{\"channel\":\"sony\"}"));
        }
        // Pointing sourceDir at the crafted file makes ChannelUtils read "sony" from its signing
        // block.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("sony", ChannelUtils.getChannel(RuntimeEnvironment.getApplication()));
        launch();
        Screen.runUntil(() -> false, 3000);
        // Three seconds after launch under the sony channel, nothing is logged under Update.
        assertEquals("no update check", 0, logs("Update"));
    }

    @Test
    public void permissionsAreAskedOnlyWhenMissing() throws Exception {
        // With no permissions granted, only WRITE_SETTINGS is requested.
        ShadowActivity none = shadowOf(launch().get());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_SETTINGS},
                none.getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Once WRITE_SETTINGS is granted, the next launch asks only for READ_PHONE_STATE.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(launch().get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With both permissions granted, no request is made.
        assertNull(shadowOf(launch().get()).getLastRequestedPermission());
    }

    @Test
    public void pushHooksRunOnStart() throws Exception {
        Robolectric.buildActivity(PushActivity.class).setup();
        // PushActivity logs one PushHelper line on setup, and the main launch then logs one
        // DBPushManager line.
        assertEquals(1, logs("PushHelper"));
        launch();
        assertEquals(1, logs("DBPushManager"));
    }

    /** A zip with no entries whose APK Signing Block holds walle's channel value. */
    static byte[] apkWithChannel(String json) {
        byte[] value = json.getBytes();
        // A pair is its 8-byte length, a 4-byte id and the value. The 18-byte {"channel":"sony"}
        // gives 30.
        int pairs = 8 + 4 + value.length;
        // Leading size, pairs, trailing size, 16-byte magic and a 22-byte end-of-central-directory
        // record. For the sony value that is 84 bytes.
        ByteBuffer b = ByteBuffer.allocate(8 + pairs + 8 + 16 + 22).order(ByteOrder.LITTLE_ENDIAN);
        // The block size counts the pairs, the trailing size and the magic (pairs + 24), but not
        // the leading size field itself.
        b.putLong(pairs + 24).putLong(4 + value.length).putInt(0x71777777).put(value);
        b.putLong(pairs + 24).put("APK Sig Block 42".getBytes());
        // The block must end right where the central directory starts. With no entries, that
        // directory is empty and the end record begins here.
        int cdOffset = b.position();
        // End-of-central-directory record: signature, two disk numbers, two entry counts of 0,
        // directory size 0, directory offset, and comment length 0, 22 bytes in all.
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(cdOffset).putShort((short) 0);
        return b.array();
    }
}
