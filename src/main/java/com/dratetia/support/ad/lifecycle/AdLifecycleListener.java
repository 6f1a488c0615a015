/*
 * Declares one method per Android Activity lifecycle step, seven in all, onRestart included.
 */
package com.dratetia.support.ad.lifecycle;

public interface AdLifecycleListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();
}
