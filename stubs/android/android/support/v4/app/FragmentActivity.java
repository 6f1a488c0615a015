// Stand-in for the old support library's android.support.v4.app.FragmentActivity, which
// Glide 3.7 names in its Glide.with(...) overloads and instanceof checks (see Fragment.java). It is
// an Activity as in that library, which the class verifier of Glide's RequestManagerRetriever needs.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
