package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (not served here): Glide 3.7's overloads
 * and instanceof checks name it. The app's activities are plain Activities.
 */
public class FragmentActivity extends Activity {
}
