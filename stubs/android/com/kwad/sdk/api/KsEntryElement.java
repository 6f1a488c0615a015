/* Stand-in for the Kuaishou ad and content SDK (com.kwad.sdk), which no registry serves: called members only; it serves plain placeholder content of its own and reports through the callbacks the app registers, on the main Looper. */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import standin.StandIn;

/** An entry into the content: a placeholder tile; a tap on it is a feed click. */
public class KsEntryElement {
    private final int width;

    KsEntryElement(int width) {
        this.width = width;
    }

    public View getEntryView(Context context, final OnFeedClickListener listener) {
        View view = StandIn.creative(context, "短视频", KsAdSDK.COLOR);
        view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.handleFeedClick(0, 0, v);
                }
            }
        });
        return view;
    }

    public interface OnFeedClickListener {
        void handleFeedClick(int position, int type, View view);
    }
}
