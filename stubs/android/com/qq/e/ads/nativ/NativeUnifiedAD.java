/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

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
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError error = GdtStandInAd.check(posId);
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                List<NativeUnifiedADData> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(count, 1); i++) {
                    ads.add(new NativeUnifiedADData(context));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}
