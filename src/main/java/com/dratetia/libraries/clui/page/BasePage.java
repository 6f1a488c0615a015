/*
 * Base page that PageActivity drives through PageLifecycle. create sets the content view from
 * getLayoutId and then calls init, so subclasses can look up their views inside init. Every other
 * hook is an empty default to override as needed.
 */
package com.dratetia.libraries.clui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The lifecycle that PageActivity forwards to. PageActivity builds the page with its
 * (Activity) constructor, which sets the activity that setLayout uses.
 */
public abstract class BasePage implements PageLifecycle {

    protected Activity activity;

    public BasePage(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void prepare(Bundle savedInstanceState) {

    }

    @Override
    public void create(Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // Must run before init, since init is where subclasses expect the layout to exist.
        setLayout(layoutId);
        init();
    }

    /**
     * Activity.setContentView
     *
     * @param layoutId 布局ID
     */
    public void setLayout(int layoutId) {
        activity.setContentView(layoutId);
    }

    public abstract int getLayoutId();

    public abstract void init();

    @Override
    public void pause() {

    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean keyDown(int keyCode, KeyEvent event) {
        // Returning false lets PageActivity fall through to the activity's own key handling.
        return false;
    }

    @Override
    public void backPressed() {

    }

    @Override
    public void destroy() {

    }

}
