/*
 * Object for WebView JavaScript; its one @JavascriptInterface method lets page scripts ask whether
 * a given package is installed on the device.
 */
package com.tormeren.duobao.extra.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dratetia.support.clutils.utils.AndroidUtils;

public class WebAppInterface {

    private Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public boolean isAppInstalled(String packageName) {
        return AndroidUtils.isAppInstalled(context, packageName);
    }

}
