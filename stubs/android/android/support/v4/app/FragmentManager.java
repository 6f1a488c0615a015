// Stand-in for the old support library's android.support.v4.app.FragmentManager, which Glide 3.7's
// RequestManagerRetriever names in its fields and methods; without it Glide.with(...) cannot load
// that class at run time. Nothing in the app uses it.
package android.support.v4.app;

public class FragmentManager {
}
