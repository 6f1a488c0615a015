package com.tormeren.duobao.ui.main.widget.time;

/**
 * Called by CountDownViewNoDay when its countdown reaches zero.
 */
public interface OnTimeListener {

    void onFinish();
}
