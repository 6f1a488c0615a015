/*
 * Fallback page that shows clui_empty_page_layout and does nothing in init.
 */
package com.dratetia.libraries.clui.page;

import com.dratetia.libraries.clui.R;

public class EmptyPage extends BasePage {
    public EmptyPage(android.app.Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.clui_empty_page_layout;
    }

    @Override
    public void init() {

    }
}
