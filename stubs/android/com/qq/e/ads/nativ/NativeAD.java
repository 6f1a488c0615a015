/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

import standin.StandIn;

/** The older native ad loader that takes the app id itself (see GdtStandInAd for position kinds). */
public class NativeAD {
    private final Context context;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /** Only a native-ad position has native ads: any other reports no ad. */
    public void loadAD(final int count) {
        if (posId != null && !GdtStandInAd.isNativePosition(posId)) {
            StandIn.post(() -> listener.onNoAD(new AdError(5004, "no native ad at position " + posId)));
            return;
        }
        GdtStandInAd.serve(posId, count, () -> new NativeADDataRef(context), listener::onNoAD, listener::onADLoaded);
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);

        void onADError(NativeADDataRef ad, AdError error);

        void onADStatusChanged(NativeADDataRef ad);
    }
}
