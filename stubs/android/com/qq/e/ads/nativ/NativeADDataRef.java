/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.List;

/** One ad of the older native loader: a single image with a title. */
public class NativeADDataRef {
    private final Context context;

    NativeADDataRef(Context context) {
        this.context = context;
    }

    public int getAdPatternType() {
        return GdtStandInAd.PATTERN_IMAGE;
    }

    public String getImgUrl() {
        return GdtStandInAd.image(context);
    }

    public List<String> getImgList() {
        return GdtStandInAd.images(context);
    }

    public String getTitle() {
        return GdtStandInAd.TITLE;
    }

    public String getDesc() {
        return GdtStandInAd.DESC;
    }
}
