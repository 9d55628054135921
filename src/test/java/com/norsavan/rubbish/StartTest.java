package com.norsavan.rubbish;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import com.norsavan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAndScans() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowLog.stream = System.out;
        File ext = Environment.getExternalStorageDirectory();
        File cache = new File(ext, "Android/data/com.foo.bar/cache/x.bin");
        cache.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cache)) { out.write(new byte[2 * 1024 * 1024]); }
        File junk = new File(ext, "Movies/thumbs");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) { out.write(new byte[1024 * 1024]); }
        File apk = new File(ext, "Download/big.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) { out.write(new byte[3 * 1024 * 1024]); }
        ActivityController<SecondAct> c = Robolectric.buildActivity(SecondAct.class).setup();
        SecondAct act = c.get();
        for (int i = 0; i < 400 && !act.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (i % 20 == 0) {
                android.view.View t = act.findViewById(R.id.myRelativeLayout).findViewWithTag("answ");
                System.out.println(i + " " + (t == null ? null : ((android.widget.TextView) t).getText()) + " end=" + act.findViewById(R.id.activity_main_end_view).getVisibility());
            }
        }
        System.out.println("apk exists " + apk.exists());
        System.out.println(((android.widget.TextView) act.findViewById(R.id.activity_main_end_view_clean_size)).getText());
    }
}
