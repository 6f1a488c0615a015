// Stand-in for the old support library's android.support.v4.app.FragmentManager, which Glide 3.7's
// RequestManagerRetriever names (see Fragment.java): without it the class fails to load and every
// Glide.with(context) call throws. Nothing calls it: Glide's instanceof checks answer "no" first.
package android.support.v4.app;

public class FragmentManager {
}
