// Stand-in for the old support library's android.support.v4.app.FragmentActivity, which
// Glide 3.7 names in its Glide.with(...) overloads and instanceof checks (see Fragment.java).
// Like the real one it is an Activity, so Glide's RequestManagerRetriever passes the verifier.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
