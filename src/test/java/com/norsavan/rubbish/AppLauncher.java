package com.norsavan.rubbish;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norsavan.R;
import com.norsavan.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire runs it only by name). Starts the app as Android
 * does, in Robolectric: the manifest's application, then its launcher activity, with the stub
 * server on loopback and some junk on external storage. Prints what the screen shows while the
 * main looper runs on, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startDefault();
        Screen.external("Download/old-installer.apk", 5 * 1024 * 1024);
        Screen.external("Android/data/com.example.videohub/cache/frames.bin", 3 * 1024 * 1024);
        Screen.external("Movies/tmp", 1024 * 1024);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher activity: " + launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        final View root = activity.getWindow().getDecorView();

        final List<String> last = new ArrayList<>();
        Screen.runUntil(() -> {
            List<String> now = new ArrayList<>();
            Screen.texts(root, now);
            if (!now.equals(last)) {
                System.out.println("screen: " + String.join(" | ", now).replace('\n', ' '));
                last.clear();
                last.addAll(now);
            }
            View row = activity.findViewById(R.id.activity_main_end_view_recommend_list);
            return activity.isFinishing() || (row.isShown() && ((android.view.ViewGroup) row).getChildCount() > 0);
        }, 60000);
        Screen.runUntil(() -> false, 1500);

        // a frame on a device lets go of the views whose exit animation has ended; draw() alone does not
        ((android.view.ViewGroup) activity.findViewById(R.id.myRelativeLayout)).clearDisappearingChildren();
        File png = png(root, "target/screen.png");
        List<String> texts = new ArrayList<>();
        Screen.texts(root, texts);
        System.out.println("visible texts: " + String.join(" | ", texts).replace('\n', ' '));
        // The system's part: the activity that the app started (the update dialog) comes up.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Activity next = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    started.getComponent().getClassName()), started).setup().get();
            List<String> dialog = new ArrayList<>();
            Screen.texts(next.getWindow().getDecorView(), dialog);
            System.out.println(next.getClass().getSimpleName() + ": " + String.join(" | ", dialog).replace('\n', ' '));
            System.out.println("screenshot: " + png(next.getWindow().getDecorView(), "target/update.png").getAbsolutePath());
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static File png(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
