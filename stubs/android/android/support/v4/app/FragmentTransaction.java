// Stand-in for the old support library's android.support.v4.app.FragmentTransaction, named by
// Glide 3.7's RequestManagerRetriever beside FragmentManager (see FragmentManager.java).
package android.support.v4.app;

public class FragmentTransaction {
}
