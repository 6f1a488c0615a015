package com.dratetia.support.ad.view.provider;

import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.lifecycle.AdLifecycleListener;
import com.dratetia.support.ad.view.AdFrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Renders the ads it accepts into an ad slot (AdRotationView). The slot inflates getLayoutId() and
 * calls bind; an SDK renderer calls the show callback once its ad is drawn, or the fail callback
 * (when set) so that the slot tries the next ad of a group.
 */
public abstract class AdProvider implements AdLifecycleListener {

    private Function0<Unit> showCallback;
    private Function0<Unit> fallbackCallback;

    public abstract int getLayoutId();

    public abstract boolean accepts(AdData data);

    public abstract void bind(AdFrameLayout container, AdData data);

    public void setOnRestore(Function0<Unit> callback) {
        showCallback = callback;
    }

    public void setOnFail(Function0<Unit> callback) {
        fallbackCallback = callback;
    }

    public Function0<Unit> getShowCallback() {
        return showCallback;
    }

    public Function0<Unit> getFallbackCallback() {
        return fallbackCallback;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    public void onScreenEnter() {
        onShow();
    }

    public void onScreenExit() {
        onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onRecycle() {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onExpose() {
    }

    public void onClick() {
    }
}
