/* Stand-in for the Kuaishou ad and content SDK (com.kwad.sdk), which no registry serves: called members only; it serves plain placeholder content of its own and reports through the callbacks the app registers, on the main Looper. */
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import standin.StandIn;

/** The content page: a fragment showing the placeholder content. */
public final class KsContentPage {
    KsContentPage() {
    }

    public Fragment getFragment() {
        return new PageFragment();
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return StandIn.creative(inflater.getContext(), "短视频", KsAdSDK.COLOR);
        }
    }
}
