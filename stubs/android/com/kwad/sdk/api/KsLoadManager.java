/* Stand-in for the Kuaishou ad and content SDK (com.kwad.sdk), which no registry serves: called members only; it serves plain placeholder content of its own and reports through the callbacks the app registers, on the main Looper. */
package com.kwad.sdk.api;

import java.util.Collections;
import java.util.List;

import standin.StandIn;

/** Loads reward videos, entry elements and the content page; a position id of 0 or less gets an error. */
public final class KsLoadManager {
    private static final int NO_AD = 40003;

    KsLoadManager() {
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (scene.posId <= 0) {
                    listener.onError(NO_AD, "no ad for position " + scene.posId);
                    return;
                }
                listener.onRewardVideoAdLoad(Collections.singletonList(new KsRewardVideoAd()));
            }
        });
    }

    public void loadEntryElement(final KsScene scene, final EntryElementListener<KsEntryElement> listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (scene.posId <= 0) {
                    listener.onError(NO_AD, "no content for position " + scene.posId);
                    return;
                }
                listener.onEntryLoad(new KsEntryElement(scene.width));
            }
        });
    }

    public KsContentPage loadContentPage(KsScene scene) {
        return new KsContentPage();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface EntryElementListener<T extends KsEntryElement> {
        void onError(int code, String msg);

        void onEntryLoad(T element);
    }
}
