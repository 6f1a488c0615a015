package com.tormeren.duobao.ui;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the shown page's script, which Robolectric's WebView does not run, calling the
 * app's bridge as a page does, by opening a jsbridge:// link through the page's web view.
 */
public final class PageScript {
    private PageScript() {
    }

    /** Opens link in the page; returns the last script the page was answered with. */
    public static String call(WebView webView, String link) {
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, link);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The link that calls handler (e.g. getLoginStatus, alert/poker) with a JSON object's members as its arguments; the answer goes to the page's function "page". */
    public static String link(String handler, String json) throws JSONException {
        JSONObject args = new JSONObject(json.isEmpty() ? "{}" : json);
        Uri.Builder link = Uri.parse("jsbridge://" + handler).buildUpon().fragment("page");
        for (Iterator<String> names = args.keys(); names.hasNext(); ) {
            String name = names.next();
            link.appendQueryParameter(name, args.getString(name));
        }
        return link.build().toString();
    }
}
