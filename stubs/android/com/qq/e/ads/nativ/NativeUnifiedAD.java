/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.nativ;

import android.content.Context;

/** Loads native ads for one position id. */
public class NativeUnifiedAD {
    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in has no video, so the policy changes nothing. */
    public void setVideoPlayPolicy(int policy) {
    }

    /** Serves count stand-in ads through onADLoaded, or onNoAD for a blank position id. */
    public void loadData(final int count) {
        GdtStandInAd.serve(posId, count, () -> new NativeUnifiedADData(context), listener::onNoAD, listener::onADLoaded);
    }
}
