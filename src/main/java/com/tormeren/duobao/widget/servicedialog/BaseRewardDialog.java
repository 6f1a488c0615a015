package com.tormeren.duobao.widget.servicedialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import kotlin.O000OOOo;

/**
 * 服务弹窗
 */
public abstract class BaseRewardDialog extends DialogFragment {

    /**
     * Both callbacks start null and are only stored here, so callers of getClick and getClose must
     * handle null when nothing was set.
     */
    private kotlin.jvm.O000000o.O000000o<O000OOOo> clickCallback;
    private kotlin.jvm.O000000o.O000000o<O000OOOo> closeCallback;

    /**
     * Each subclass decides how it presents itself on the given manager.
     */
    public abstract void showDialog(FragmentManager manager);


    public final kotlin.jvm.O000000o.O000000o<O000OOOo> getClick() {
        return this.clickCallback;
    }

    public final void setClick(kotlin.jvm.O000000o.O000000o<O000OOOo> click) {
        this.clickCallback = click;
    }

    public final kotlin.jvm.O000000o.O000000o<O000OOOo> getClose() {
        return this.closeCallback;
    }

    public final void setClose(kotlin.jvm.O000000o.O000000o<O000OOOo> close) {
        this.closeCallback = close;
    }
}
