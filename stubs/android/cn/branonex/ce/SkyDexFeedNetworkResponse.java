/* Stand-in for the Baidu feed ad SDK that the maker repackaged and obfuscated as cn.branonex.ce, which no registry serves: called members only, under the obfuscated names the app calls (its surface as the app sees it); it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package cn.branonex.ce;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

import standin.StandIn;

/**
 * One feed ad: a single image with a title. Getters: O000000o() title, O00000Oo() image URL,
 * O00000o0() image width, O00000o() image height, O00000oO() logo URL (none), O00000oo() all image
 * URLs. O000000o(View, listener) registers the view and reports exposure; O000000o(View) is a click.
 */
public final class SkyDexFeedNetworkResponse {
    private static final int COLOR = 0xFF2A5CE6;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 320;
    private final Context context;
    private O000000o listener;

    SkyDexFeedNetworkResponse(Context context) {
        this.context = context;
    }

    public String O000000o() {
        return StandIn.WORD;
    }

    public String O00000Oo() {
        return StandIn.imageUrl(context, StandIn.WORD, COLOR, WIDTH, HEIGHT);
    }

    public int O00000o0() {
        return WIDTH;
    }

    public int O00000o() {
        return HEIGHT;
    }

    public String O00000oO() {
        return "";
    }

    public List<String> O00000oo() {
        return Collections.singletonList(O00000Oo());
    }

    public void O000000o(View view, final O000000o listener) {
        this.listener = listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.O00000Oo();
                }
            }
        });
    }

    public void O000000o(View view) {
        if (listener != null) {
            listener.O000000o();
        }
    }

    /** Interaction events: O00000Oo() exposed, O000000o() clicked, O00000o0() status changed. */
    public interface O000000o {
        void O00000Oo();

        void O000000o();

        void O00000o0();
    }
}
