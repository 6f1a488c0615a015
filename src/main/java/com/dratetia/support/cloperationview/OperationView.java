/*
 * Image view that shows a remote entrance icon. setIconId requests icon data by id, and the
 * response stores link, url and deeplink before loadImage runs. loadImage sizes the view from the
 * size in the image name, then loads the image through Glide or, for GIFs, from a downloaded file.
 * After a successful load the view is made visible 500 ms later, optionally with an entrance
 * animation. A click goes to the deeplink, then to a provider, then to a class named by className.
 * The main-looper Handler and the in-flight call are shared state that onDetachedFromWindow
 * clears.
 */
package com.dratetia.support.cloperationview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dratetia.support.cldata.CLData;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;
import java.lang.reflect.Method;

import pl.droidsonroids.gif.GifDrawable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OperationView extends AppCompatImageView {

    /**
     * Constructor context, used for liveness checks, animation loading and click handling;
     * loadImage skips loading and click setup when it is null.
     */
    private Context context;

    private String url;
    private String link;
    private String deeplink;
    /**
     * With fixedHeight 0 the width is fixed at defaultWidth and the height follows the image
     * ratio; otherwise the height is fixed and the width follows.
     */
    private int defaultWidth;
    private int fixedHeight;
    /**
     * Fully qualified name of a class with a public no-argument constructor and a declared
     * handleClick(Context, String, String), used when there is no deeplink or provider.
     */
    private String className;
    private OperationProvider clickHandler;

    private String iconId;
    /**
     * loadPending() reruns setIconId only while this is true.
     */
    private boolean loadPending;
    private boolean shown; //是否已经显示

    /**
     * Main-looper handler that runs the delayed show; onDetachedFromWindow drops whatever is still
     * queued on it.
     */
    private Handler handler;

    /**
     * When true, the show step plays animRes, or the default entrance animation if animRes is not
     * positive.
     */
    private boolean animateIn;
    private int animRes;

    /**
     * Latest icon request, kept so it can be cancelled on detach.
     */
    private Call<ClOperationAdModel> call;

    /**
     * The id is stored first, so loadPending can reuse it even when no request is made.
     */
    public void setIconId(String iconId) {
        this.iconId = iconId;
        if (TextUtils.isEmpty(iconId)) {
            return;
        }
        // A view already VISIBLE is not fetched again.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        loadIcon();
    }

    public void setDefaultWidth(int width) {
        defaultWidth = width;

        if (getVisibility() == View.VISIBLE) {
            // With no image URL yet, nothing can be sized, so it falls back to loadPending().
            if (url == null || url.isEmpty()) {
                loadPending();
            } else {
                ImageSize sz = OperationUtils.parseSize(url);
                // For 690_505.s.jpg and width 345: 345 * 505 / 690 = 252.5, cast to 252. With no
                // size in the name both parts are 0, 0f / 0 is NaN, the cast gives 0 and the old
                // height is kept.
                int h = (int) ((float) defaultWidth * sz.height / sz.width);
                // getLayoutParams must be non-null here, so the view needs layout params before
                // this runs.
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = defaultWidth;
                if (h != 0) {
                    lp.height = h;
                }
                setLayoutParams(lp);
            }
        }
    }

    private void loadIcon() {
        requestIcon();
    }

    private void requestIcon() {
        call = CLData.createApi(OperationApi.class).getEntranceIcon(iconId);
        call.enqueue(new Callback<ClOperationAdModel>() {
            @Override
            public void onResponse(Call<ClOperationAdModel> call, Response<ClOperationAdModel> response) {
                ClOperationAdModel model = response.body();
                // Responses that arrive after the Activity is destroyed are dropped; a null body
                // or data leaves the view untouched.
                if (OperationUtils.isContextAlive(context)) {
                    if (model == null || model.getData() == null) {
                        return;
                    }
                    // link and deeplink are stored before loadImage because the click listener it
                    // installs reads them.
                    link = model.getData().getLink();
                    url = model.getData().getUrl();
                    deeplink = model.getData().deeplink;
                    loadImage(model.getData().getUrl());
                }
            }

            @Override
            public void onFailure(Call<ClOperationAdModel> call, Throwable t) {

            }
        });
    }

    /**
     * 延迟 500ms 后显示自身，如开启了进场动画则播放动画
     */
    private void showAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the image is ready; a detach before then removes this
                // runnable.
                setVisibility(VISIBLE);
                if (!animateIn) {
                    return;
                }
                if (animRes <= 0) {
                    animRes = R.anim.cloperation_view_anim_in;
                }
                Animation anim = AnimationUtils.loadAnimation(context, animRes);
                startAnimation(anim);
            }
        }, 500);
        // shown is set when the show is scheduled, not when it runs.
        shown = true;
    }

    private void loadImage(String url) {
        ImageSize sz = OperationUtils.parseSize(url);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Worked number for the else branch: fixedHeight 101 with 690_505 gives 101 * 690 / 505 =
        // 138.
        if (fixedHeight == 0) {
            int h = (int) ((float) defaultWidth * sz.height / sz.width);
            lp.width = defaultWidth;
            if (h != 0) {
                lp.height = h;
            }
        } else {
            int w = (int) ((float) fixedHeight * sz.width / sz.height);
            lp.height = fixedHeight;
            if (w != 0) {
                lp.width = w;
            }
        }

        setLayoutParams(lp);

        if (context != null) {
            // gif 需要下载到本地后再显示
            if (OperationUtils.isGifUrl(url)) {
                // A GIF already downloaded for this URL is reused if it exists as a regular file;
                // otherwise it is downloaded and shown on success.
                File file = DownloadManager.getInstance().getCompletedFile(url);
                if (file != null && file.exists() && file.isFile()) {
                    //Gif 本地显示
                    showGif(file);
                } else {
                    DownloadManager.getInstance().downloadUrl(url, new com.dratetia.support.download.listener.SimpleDownloadListener() {
                        @Override
                        public void onDownloadSuccess(DownloadInfo info, File targetFile) {
                            super.onDownloadSuccess(info, targetFile);
                            showGif(targetFile);
                        }
                    });
                }
            } else {
                // Glide gets the application context, so the request is tied to the application
                // rather than to the host Activity.
                Glide.with(context.getApplicationContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // A failed load hides the view; returning false lets Glide still notify
                        // the target as usual.
                        setVisibility(GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false in both cases lets Glide set the image; only the show is
                        // skipped for a dead context.
                        if (!OperationUtils.isContextAlive(context)) {
                            return false;
                        }
                        showAfterDelay();
                        return false;
                    }
                }).into(OperationView.this);
            }

            // The listener is set before the image arrives, but the view only becomes clickable to
            // the user once it is shown.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With neither link nor deeplink there is nothing to hand over, so the click
                    // does nothing.
                    if (link == null && deeplink == null) {
                        return;
                    }
                    // 优先使用服务器配置的deeplink
                    if (deeplink != null && !deeplink.isEmpty()) {
                        DeepLinkHelper.open(getContext(), deeplink);
                    } else if (clickHandler != null) {
                        clickHandler.handleClick(context, link, iconId);
                    } else if (className != null) {
                        try {
                            // Reflection needs a public no-argument constructor and handleClick
                            // declared on that class itself; any failure is printed and the click
                            // is lost.
                            Class<?> clazz = Class.forName(className);
                            Object obj = clazz.getConstructor().newInstance();
                            Method method = clazz.getDeclaredMethod("handleClick", Context.class, String.class, String.class);
                            method.invoke(obj, context, link, iconId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    private void showGif(File gif) {
        try {
            GifDrawable drawable = new GifDrawable(gif);
            // A loop count of 0 makes GifDrawable loop forever.
            drawable.setLoopCount(0);
            setImageDrawable(drawable);
            // If decoding throws, this is skipped and the view is not shown.
            showAfterDelay();
        } catch (Exception e) {

        }
    }


    public void setProvider(OperationProvider provider) {
        clickHandler = provider;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (call != null) {
            call.cancel();
        }
        // Removing all queued callbacks stops a pending show from making a detached view visible.
        handler.removeCallbacksAndMessages(null);
    }

    public void loadPending() {
        if (loadPending) {
            setIconId(iconId);
            loadPending = false;
        }
    }

    protected OperationView() {
        super(null);
    }

    public OperationView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The handler is bound to the main looper so the delayed show runs on the UI thread
        // whichever thread loads the image.
        this.handler = new Handler(android.os.Looper.getMainLooper());
    }
}
