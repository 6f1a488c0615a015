package com.tormeren.duobao.ui.main.widget.time;

/**
 * Concrete class with a no-op onFinish; subclasses override it when needed.
 */
public class OnTimeListener {

    public void onFinish() {
    }
}
