// Stand-in for the old support library's android.support.v4.app.Fragment, which Glide 3.7
// names in its Glide.with(...) overloads and instanceof checks. Nothing in the app uses it;
// it lets javac resolve those overloads and lets Glide's checks answer "no" at run time.
package android.support.v4.app;

public class Fragment {
}
