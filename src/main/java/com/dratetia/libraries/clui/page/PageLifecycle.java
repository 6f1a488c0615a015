package com.dratetia.libraries.clui.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A page hosted by {@link PageActivity}, which forwards its lifecycle to it.
 */
public interface PageLifecycle {

    /** Before the activity's super.onCreate. */
    void prepare(Bundle savedInstanceState);

    /** After the activity's super.onCreate. */
    void create(Bundle savedInstanceState);

    void pause();

    void activityResult(int requestCode, int resultCode, Intent data);

    void resume();

    void stop();

    /** True consumes the key. */
    boolean keyDown(int keyCode, KeyEvent event);

    void backPressed();

    void destroy();
}
