/*
 * Hosts a page whose class comes from the intent's "page" extra, falling back to
 * PageDefaults.defaultPage. The page is built through its public (Activity) constructor and gets
 * each lifecycle callback forwarded. It is registered with PageRegistry on creation and
 * unregistered on destroy.
 */
package com.dratetia.libraries.clui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dratetia.libraries.clui.NoStatusBarActivity;

import java.lang.reflect.Constructor;

public class PageActivity extends NoStatusBarActivity {

    private PageLifecycle page;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        page.backPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Reflection failures, such as a page class without a public (Activity) constructor,
            // are rethrown unchecked so the activity fails at creation.
            createPage();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // prepare runs before super.onCreate and create after it, so a page can act before the
        // framework's creation work and set its content view afterwards.
        page.prepare(savedInstanceState);
        super.onCreate(savedInstanceState);
        page.create(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    private void createPage() throws Exception {
        Class<? extends PageLifecycle> clazz = (Class<? extends
                PageLifecycle>) getIntent()
                .getSerializableExtra("page");
        if (clazz == null) clazz = PageDefaults.defaultPage;
        Constructor<? extends PageLifecycle> constructor = clazz.getConstructor(Activity
                .class);
        this.page = constructor.newInstance(this);
        PageRegistry.register(page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guarded because this callback touches page only after creation may have failed.
        if (page != null) {
            page.activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        page.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        page.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        page.destroy();
        PageRegistry.unregister(page);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page sees the key first; only when it returns false does the activity's default
        // handling run.
        return page.keyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
