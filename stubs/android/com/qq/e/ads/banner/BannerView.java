/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/** The old banner view; the app only tests views against this type. */
public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }
}
