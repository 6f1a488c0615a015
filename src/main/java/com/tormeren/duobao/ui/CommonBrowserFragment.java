package com.tormeren.duobao.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormeren.duobao.R;
import com.tormeren.duobao.common.share.EnumShareChannel;
import com.tormeren.duobao.common.share.ShareDialog;
import com.tormeren.duobao.common.share.ShareHandler;
import com.tormeren.duobao.common.share.content.ShareContent;
import com.tormeren.duobao.event.LoginStateEvent;
import com.tormeren.duobao.event.BrowserRefreshEvent;
import com.tormeren.duobao.extra.ad.AdWebBridge;
import com.tormeren.duobao.extra.ad.WebViewDownloader;
import com.tormeren.duobao.utils.FileChooserHelper;
import com.tormeren.duobao.widget.refresh.DratetiaPtrRefresh;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.CallbackMsg;

import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The page of the in-app browser: a CLWebView under pull-to-refresh, whose JS bridge calls go to
 * CommonBrowserBridge. Extras: news_url, news_title (a fixed title), extra_inject_js (a script
 * added to each page and handed to windows it opens), extra_type (1: no "more" menu).
 */
public class CommonBrowserFragment extends PhotoFragment implements CommonBrowserActivity.ActivityListener,
        CommonBrowserBridge.WebRequestInterceptor, ShareHandler.ShareListener {
    private CLWebView webView;
    private DratetiaPtrRefresh refreshLayout;
    private ProgressBar progressBar;
    private View errorView;
    private ClToolbar toolbar;
    private CommonBrowserBridge bridge;
    private AdWebBridge adWebBridge;
    private ShareContent shareContent;
    private ShareDialog shareDialog;
    private final BrowserEventSubscriber subscriber = new BrowserEventSubscriber();
    private String url;
    private String fixedTitle;
    private String injectJs;

    public static CommonBrowserFragment newInstance(Bundle args) {
        CommonBrowserFragment fragment = new CommonBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_browser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        url = args.getString("news_url");
        fixedTitle = args.getString("news_title");
        injectJs = args.getString("extra_inject_js");
        webView = view.findViewById(R.id.browser_webview);
        refreshLayout = view.findViewById(R.id.browser_refresh);
        progressBar = view.findViewById(R.id.browser_progress);
        errorView = view.findViewById(R.id.browser_error);
        toolbar = ((BaseActivity) requireActivity()).getToolbar();
        if (!TextUtils.isEmpty(fixedTitle)) {
            toolbar.setMiddleTitle(fixedTitle);
        }
        requireActivity().getMenuInflater().inflate(R.menu.menu_common_browser, toolbar.getMenu());
        for (int id : new int[]{R.id.sub_menu_open_with_browser, R.id.sub_menu_refresh, R.id.sub_menu_share}) {
            toolbar.getMenu().findItem(id).setOnMenuItemClickListener(this::onMenuItemClick);
        }

        shareContent = new ShareContent(null, fixedTitle, null, url);
        shareDialog = new ShareDialog(requireActivity());
        shareDialog.setListener(this);
        adWebBridge = new AdWebBridge(webView, this);
        bridge = new CommonBrowserBridge(this, webView, toolbar, adWebBridge,
                new WebViewDownloader(requireContext(), webView), args.getInt("extra_type"));
        bridge.setInterceptor(this);
        bridge.setShareManager(shareDialog);
        bridge.setShareListener(shareContent);
        bridge.setRefreshLayout(refreshLayout);
        bridge.setInjectJs(injectJs);
        webView.setBridgeListener(bridge);

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return bridge.hasRefresh && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                webView.reload();
            }
        });
        errorView.setOnClickListener(v -> {
            errorView.setVisibility(View.GONE);
            webView.reload();
        });
        subscriber.attach(this);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(UrlHelper.appendParams(getContext(), url));
        }
    }

    private boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sub_menu_share) {
            shareDialog.setProvider(shareContent);
            shareDialog.show();
        } else if (id == R.id.sub_menu_refresh) {
            webView.reload();
        } else if (id == R.id.sub_menu_open_with_browser) {
            String target = webView.getUrl() != null ? webView.getUrl() : url;
            if (target != null) {
                openOutside(Uri.parse(target));
            }
        }
        return true;
    }

    private void openOutside(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Another module asked the browser to reload its page.
     */
    void onRefreshEvent(BrowserRefreshEvent event) {
        if (webView != null && event.getValue() == 1) {
            webView.reload();
        }
    }

    /**
     * A login result: the bridge hands the signed-in user to the page that asked.
     */
    void onLoginEvent(LoginStateEvent event) {
        bridge.onLoginResult(event);
    }

    void showErrorView(String failingUrl) {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        filter.addAction("receiver_bind_phone_success");
        return true;
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        bridge.handleBindPhoneBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (FileChooserHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        adWebBridge.onActivityResult(requestCode, resultCode, data);
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotoSelected(List<String> files) {
        bridge.onPermissionGranted(files);
    }

    @Override
    public void onError(Throwable e) {
        bridge.onPermissionError(e);
    }

    @Override
    public void onCancel() {
        bridge.onPermissionDenied();
    }

    @Override
    public void onDestroy() {
        subscriber.detach();
        if (bridge != null) {
            bridge.onDestroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onUriOpened(Uri uri) {
        if (!adWebBridge.handleUri(uri)) {
            openOutside(uri);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onPageTitle(String title) {
        if (TextUtils.isEmpty(fixedTitle)) {
            toolbar.setMiddleTitle(title);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptUrl(WebView view, String url) {
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    @Override
    public String interceptText(WebView view, String oldText, boolean force) {
        return null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        refreshLayout.refreshComplete();
        if (!TextUtils.isEmpty(injectJs)) {
            CLWebView.evaluateJs(view, "var s=document.createElement('script');s.src='" + injectJs
                    + "';document.body.appendChild(s);");
        }
    }

    @Override
    public void onChannelSelected(EnumShareChannel shareChannel) {
    }

    @Override
    public void onShareStart(EnumShareChannel shareChannel) {
    }

    @Override
    public void onShareSuccess(EnumShareChannel shareChannel) {
        answerShare(1);
    }

    @Override
    public void onShareCancel(EnumShareChannel shareChannel) {
        answerShare(2);
    }

    @Override
    public void onShareError(EnumShareChannel shareChannel) {
        answerShare(-1);
    }

    private void answerShare(int code) {
        CallbackMsg callback = shareContent.getCallback();
        if (callback != null) {
            callback.setResultCode(code);
            webView.sendCallback(callback);
        }
    }
}
