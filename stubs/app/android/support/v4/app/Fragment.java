package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (not served here): Glide 3.7's overloads name it, so
 * it must be on the class path. The app never makes one.
 */
public class Fragment {
}
