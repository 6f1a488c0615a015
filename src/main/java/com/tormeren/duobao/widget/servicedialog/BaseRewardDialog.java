/*
 * Abstract dialog base that holds a click callback and a close callback for subclasses, which must
 * implement showDialog for a given FragmentManager.
 */
package com.tormeren.duobao.widget.servicedialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 服务弹窗
 */
public abstract class BaseRewardDialog extends DialogFragment {

    /**
     * Both callbacks stay null until set, so callers must check before invoking.
     */
    private Function0<Unit> clickCallback;
    private Function0<Unit> closeCallback;

    public abstract void showDialog(FragmentManager manager);


    public final Function0<Unit> getClick() {
        return this.clickCallback;
    }

    public final void setClick(Function0<Unit> click) {
        this.clickCallback = click;
    }

    public final Function0<Unit> getClose() {
        return this.closeCallback;
    }

    public final void setClose(Function0<Unit> close) {
        this.closeCallback = close;
    }
}
