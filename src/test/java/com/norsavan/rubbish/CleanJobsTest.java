/*
 * Drives SecondAct's scan-and-clean run under Robolectric against a staged device: files on
 * external storage, running processes whose memory and kills go through a shadow of
 * ActivityManager, and run times saved in the "cleanning" preferences. Each test stages files,
 * processes or preferences, launches the activity through AppStartTest.launch, and then steps the
 * main looper with Screen.runUntil. While it does, it reads the on-screen counter, the four items'
 * backgrounds and the end view. The shadow's static map and kill list and the TaskUtils singleton
 * outlive a test, so they are reset before each one.
 */
package com.norsavan.rubbish;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norsavan.R;
import com.norsavan.rubbish.utils.TaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Scan, clean, nothing found, repeat runs, back key and exit, each from SecondAct's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanJobsTest.Processes.class)
public class CleanJobsTest {
    /**
     * Bytes in a megabyte, so staged file sizes read back as whole MB in the counter.
     */
    static final int MB = 1024 * 1024;
    /**
     * Backgrounds of all four items at rest, as after a repeat start or a scan that found nothing.
     */
    static final List<Integer> GREEN = Arrays.asList(R.drawable.item_bg2_1, R.drawable.item_bg2_1,
            R.drawable.item_bg2_1, R.drawable.item_bg2_1);

    /** The activity manager with memory figures by pid (MB) and a record of every kill. */
    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        /**
         * Memory per pid in MB, filled by process() and read by getProcessMemoryInfo; static, so
         * it is cleared before each test.
         */
        static final Map<Integer, Integer> memoryMb = new HashMap<>();
        /**
         * Package names passed to killBackgroundProcesses, in call order.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only the first pid is looked up and one info is returned; dalvikPrivateDirty is in
            // KB, so 2 MB becomes 2048, and an unknown pid gives 0.
            info.dalvikPrivateDirty = memoryMb.getOrDefault(pids[0], 0) * 1024;
            return new Debug.MemoryInfo[]{info};
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    @Before
    public void clear() {
        // The singleton and the shadow's statics survive between tests in the same JVM, so all
        // three are reset here.
        TaskUtils.getInstance().onDispose();
        Processes.memoryMb.clear();
        Processes.killed.clear();
    }

    static void process(String name, int pid, int mb, boolean system) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Copies the current running list before adding, so processes staged earlier in the same
        // test are kept.
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>(am.getRunningAppProcesses());
        list.add(p);
        shadowOf(am).setProcesses(list);
        Processes.memoryMb.put(pid, mb);
        // The app's own package is listed and given memory but not installed again, since it is
        // the app under test.
        if (name.equals("com.norsavan")) return;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = name;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = name;
        // Only the system flag differs between staged packages; in the scan test
        // com.android.systemui is the one marked.
        pkg.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
    }

    /** The end time that a finished run saves, shifted by hours. */
    static void lastRunEnded(int hoursLater) {
        Time now = new Time();
        now.setToNow();
        // The hour wraps, so 23 plus 1 stores 0 while the date stays; with 0 the saved end falls
        // in the current minute.
        prefs().edit().putInt("flag", 2).putInt("year", now.year).putInt("month", now.month)
                .putInt("date", now.monthDay).putInt("hour", (now.hour + hoursLater) % 24)
                .putInt("minute", now.minute).apply();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cleanning", Context.MODE_PRIVATE);
    }

    /** The resource ids of the four items' backgrounds once the scan has given all four theirs. */
    static List<Integer> itemColours(SecondAct act) throws Exception {
        View root = act.findViewById(R.id.myRelativeLayout);
        List<Integer> ids = new ArrayList<>();
        // Waits until all four tagged items exist and none still has item_bg1; runUntil's result
        // is dropped, so after 30 s whatever was last collected is returned.
        Screen.runUntil(() -> {
            ids.clear();
            for (int i = 0; i < 4; i++) {
                View item = root.findViewWithTag("item-" + i);
                // False retries on the next looper step instead of failing.
                if (item == null) return false;
                ids.add(shadowOf(item.getBackground()).getCreatedFromResId());
            }
            return !ids.contains(R.drawable.item_bg1);
        }, 30000);
        return ids;
    }

    static String counter(SecondAct act) {
        View v = act.findViewById(R.id.myRelativeLayout).findViewWithTag("answ");
        // null while no view tagged answ is on screen.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    @Test
    public void scanFindsAndCleanRemovesMemoryCachesApksAndJunk() throws Exception {
        File cache = Screen.external("Android/data/com.foo/cache/img/a.bin", 2 * MB);
        File apk1 = Screen.external("Download/a.apk", 6 * MB);
        File apk2 = Screen.external("Movies/old/B.APK", 6 * MB);
        File notApk = Screen.external("Download/a.apk.bak", MB);
        File junk = Screen.external("Pictures/thumbs", MB);
        File kept = Screen.external("com.bar/tmp", MB);
        process("com.example.game", 11, 2, false);
        process("com.android.systemui", 12, 1, true);
        process("com.hiveview.tv", 13, 1, false);
        process("com.norsavan", 14, 50, false);

        SecondAct act = AppStartTest.launch().get();
        List<String> seen = new ArrayList<>();
        // 19.00 is 4 MB of process memory (2 + 1 + 1, the app's own 50 MB left out), 2 MB of
        // cache, 12 MB in the two apks (the .APK case is matched too) and 1 MB under Pictures;
        // a.apk.bak and com.bar/tmp add nothing. Every value is recorded so the climb through 4.00
        // can be checked.
        Screen.runUntil(() -> { seen.add(counter(act)); return seen.contains("19.00"); }, 30000);
        assertTrue("counts up live: " + seen, seen.contains("4.00") && seen.contains("19.00"));
        // The apk item at index 2 gets item_bg2_3 for its 12 MB, the other three item_bg2_2.
        assertEquals(Arrays.asList(R.drawable.item_bg2_2, R.drawable.item_bg2_2, R.drawable.item_bg2_3,
                R.drawable.item_bg2_2), itemColours(act));

        // Recording goes on until the end view shows, so the count-down can be compared with the
        // climb.
        Screen.runUntil(() -> { seen.add(counter(act)); return act.findViewById(R.id.activity_main_end_view).isShown(); }, 30000);
        // After reaching 19.00 the counter passes 17.00 and ends at 0.00, while the end view keeps
        // the 19.00 cleaned.
        assertTrue("counts down: " + seen, seen.contains("17.00") && seen.lastIndexOf("0.00") > seen.lastIndexOf("19.00"));
        assertEquals("19.00", ((TextView) act.findViewById(R.id.activity_main_end_view_clean_size)).getText().toString());
        // The whole com.foo/cache directory is gone, not only the file inside img.
        assertFalse(cache.getParentFile().getParentFile().exists());
        assertFalse(apk1.exists() || apk2.exists() || junk.exists());
        assertTrue(notApk.exists() && kept.exists());
        // Of the three counted processes only the non-system com.example.game is killed;
        // com.hiveview.tv and com.android.systemui are left running.
        assertEquals(Arrays.asList("com.example.game"), Processes.killed);
    }

    @Test
    public void nothingFoundShowsBestThenFinishesAndSavesTheTime() throws Exception {
        SecondAct act = AppStartTest.launch().get();
        // With nothing staged, each item goes straight to item_bg2_1.
        assertEquals(GREEN, itemColours(act));
        List<String> texts = new ArrayList<>();
        assertTrue(Screen.runUntil(() -> {
            texts.clear();
            Screen.texts(act.findViewById(R.id.myRelativeLayout), texts);
            return texts.contains(act.getString(R.string.equipment_its_best));
        }, 20000));
        assertTrue(Screen.runUntil(act::isFinishing, 10000));
        Time now = new Time();
        now.setToNow();
        // The saved hour matches the current one, so the end time is written when the run
        // finishes.
        assertEquals(now.hour, prefs().getInt("hour", -1));
        assertTrue(prefs().contains("minute") && prefs().contains("time"));
    }

    @Test
    public void aStartWithin30sOfTheLastTearDownShowsGreenItems() throws Exception {
        Screen.external("Download/a.apk", 12 * MB);
        process("com.example.game", 11, 20, false);
        // 20 s is inside the 30 s window after a tear-down, so the items are green at once, yet
        // the counter still shows 12 MB of apk plus 20 MB of memory, 32.00.
        prefs().edit().putLong("time", System.currentTimeMillis() - 20000).apply();
        SecondAct act = AppStartTest.launch().get();
        assertEquals(GREEN, itemColours(act));
        assertEquals("32.00", counter(act));
    }

    @Test
    public void aStartInTheMinuteOfTheLastRunKeepsTheCounterAndItemsAtRest() throws Exception {
        Screen.external("Download/a.apk", 12 * MB);
        // An end saved in the current minute keeps the counter at 0.00 even though 12 MB of apk is
        // staged.
        lastRunEnded(0);
        SecondAct act = AppStartTest.launch().get();
        assertEquals(GREEN, itemColours(act));
        assertEquals("0.00", counter(act));
    }

    @Test
    public void windowsOfTheRepeatRules() throws Exception {
        Screen.external("Download/a.apk", 12 * MB);
        // 31 s is just past the 30 s window and the saved end is an hour from now, so neither
        // repeat rule applies and 12 MB of apk shows as item_bg2_3.
        prefs().edit().putLong("time", System.currentTimeMillis() - 31000).apply();
        lastRunEnded(1);
        SecondAct act = AppStartTest.launch().get();
        assertEquals("31 s ago and another hour: a normal run", R.drawable.item_bg2_3, (int) itemColours(act).get(2));
    }

    @Test
    public void backDuringTheScanStopsFadesAndFinishesWithoutDeletingOrSaving() throws Exception {
        File apk = Screen.external("Download/a.apk", 6 * MB);
        SecondAct act = AppStartTest.launch().get();
        // 6.00 means the apk has been counted, so back is pressed in the middle of the run.
        Screen.runUntil(() -> "6.00".equals(counter(act)), 20000);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Screen.runUntil(act::isFinishing, 5000));
        // A further 8 s of looper time lets any delayed steps run before the file and preferences
        // are checked.
        Screen.runUntil(() -> false, 8000);
        assertTrue(apk.exists());
        assertFalse(prefs().contains("minute") || prefs().contains("time"));
    }

    @Test
    public void exitButtonFinishesAndItsFrameFollowsFocus() throws Exception {
        Screen.external("Download/a.apk", MB);
        SecondAct act = AppStartTest.launch().get();
        assertTrue(Screen.runUntil(() -> act.findViewById(R.id.activity_main_end_view).isShown(), 30000));
        View exit = act.findViewById(R.id.activity_main_end_view_exit);
        View frame = act.findViewById(R.id.activity_main_end_view_exit_focus);
        exit.requestFocus();
        // The frame follows the exit button's focus; after focus has left once, the button's stop
        // field is expected to be true.
        assertEquals(View.VISIBLE, frame.getVisibility());
        act.findViewById(R.id.mainmessageview).requestFocus();
        assertEquals(View.GONE, frame.getVisibility());
        assertTrue(((com.norsavan.rubbish.view.CountDownButton) exit).stop);
        exit.requestFocus();
        assertEquals(View.VISIBLE, frame.getVisibility());
        exit.performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void aRunAfterTheExitButtonInTheSameProcessCountsOnlyWhatItFinds() throws Exception {
        Screen.external("Download/a.apk", 8 * MB);
        SecondAct first = AppStartTest.launch().get();
        assertTrue(Screen.runUntil(() -> first.findViewById(R.id.activity_main_end_view).isShown(), 30000));
        first.findViewById(R.id.activity_main_end_view_exit).performClick();

        Screen.external("Download/b.apk", 3 * MB);
        // 60 s is outside the 30 s window, so the second start scans normally.
        prefs().edit().putLong("time", System.currentTimeMillis() - 60000).apply();
        // Built directly rather than through AppStartTest.launch, in the same process as the first
        // run.
        SecondAct second = Robolectric.buildActivity(SecondAct.class).setup().get();
        // a.apk was deleted by the first run, so only b.apk's 3 MB counts, giving item_bg2_2
        // rather than the item_bg2_3 seen for 12 MB.
        assertEquals("3 MB of apks", R.drawable.item_bg2_2, (int) itemColours(second).get(2));
    }
}
