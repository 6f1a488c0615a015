/* Stand-in for the Baidu feed ad SDK that the maker repackaged and obfuscated as cn.branonex.ce, which no registry serves: called members only, under the obfuscated names the app calls (its surface as the app sees it); it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package cn.branonex.ce;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import standin.StandIn;

/**
 * The feed loader for one app id and slot id. O000000o(params, listener) makes the request: the
 * listener gets O000000o(List) with one ad, or O000000o(String) with an error code for a blank
 * slot id.
 */
public final class O00000Oo {
    private final Context context;
    private final String appId;
    private final String slotId;

    public O00000Oo(Context context, String appId, String slotId) {
        this.context = context;
        this.appId = appId;
        this.slotId = slotId;
    }

    public void O000000o(O00000o0 params, final O00000o listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (slotId == null || slotId.trim().isEmpty()) {
                    listener.O000000o("slot id is empty");
                    return;
                }
                List<SkyDexFeedNetworkResponse> ads = Collections.singletonList(new SkyDexFeedNetworkResponse(context));
                listener.O000000o(ads);
            }
        });
    }

    /**
     * Load result: O000000o(String) failed with an error code, O000000o(List) loaded; the three
     * no-argument calls are the video and landing-page events, which the stand-in's static ad never
     * has.
     */
    public interface O00000o {
        void O000000o(String errorCode);

        void O000000o(List<SkyDexFeedNetworkResponse> ads);

        void O00000Oo();

        void O00000o0();

        void O000000o();
    }
}
