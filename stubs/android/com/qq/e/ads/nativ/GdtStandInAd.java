/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import standin.StandIn;

/** The stand-in's own ad data, shared by its native ad types. */
final class GdtStandInAd {
    static final int COLOR = 0xFF1E6FD9;
    static final int WIDTH = 640;
    static final int HEIGHT = 320;
    /** Single image. */
    static final int PATTERN_IMAGE = 1;
    static final String TITLE = "广告";
    static final String DESC = "广点通替身广告";

    private GdtStandInAd() {
    }

    /**
     * The creative's picture: served by the local server (the system property duobao.server, see
     * the README) where one is set, so the app's image cache can hold it; otherwise drawn here.
     */
    static String image(Context context) {
        String server = System.getProperty("duobao.server");
        if (server == null || server.isEmpty()) {
            return StandIn.imageUrl(context, StandIn.WORD, COLOR, WIDTH, HEIGHT);
        }
        return server + "/img/gdt_" + WIDTH + "_" + HEIGHT + ".png";
    }

    /**
     * The stand-in's own position kinds: an id that starts with "2" is a splash position, one that
     * starts with "3" a reward-video position; any other id is a native-ad position.
     */
    static boolean isNativePosition(String posId) {
        return !posId.startsWith("2") && !posId.startsWith("3");
    }

    static List<String> images(Context context) {
        return Collections.singletonList(image(context));
    }

    /**
     * On the main Looper: count ads (at least one) made by make go to loaded, or, for a blank
     * position id, an error to noAd.
     */
    static <T> void serve(String posId, int count, Supplier<T> make, Consumer<AdError> noAd, Consumer<List<T>> loaded) {
        StandIn.post(() -> {
            if (posId == null || posId.trim().isEmpty()) {
                noAd.accept(new AdError(4001, "posId is empty"));
                return;
            }
            List<T> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(count, 1); i++) {
                ads.add(make.get());
            }
            loaded.accept(ads);
        });
    }
}
