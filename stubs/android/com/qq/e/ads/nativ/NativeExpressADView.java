/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

/**
 * An express ad view. render() puts the creative in and reports render success; it is reported
 * exposed once it is on screen (attached), and a tap is a click.
 */
public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private NativeExpressAD.NativeExpressADListener listener;
    private boolean exposed;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    public void render() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int height = size.height > 0 ? (int) (size.height * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        View creative = StandIn.creative(getContext(), StandIn.WORD, GdtStandInAd.COLOR);
        creative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
        addView(creative, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(NativeExpressADView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed && listener != null && getChildCount() > 0) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
