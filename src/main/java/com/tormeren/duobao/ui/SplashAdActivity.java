/*
 * Shows a full-screen splash ad and closes itself when the ad ends, fails, is skipped or clicked,
 * or never appears. initViews wires the skip text and calls loadAd, which registers two SDK
 * providers and two renderers on the ad view, sets a state listener and arms a 3-second timeout.
 * The shared fields adShowTime, countDownTimer and isGdtAd let the listener callbacks, the
 * 5-second countdown, the timeout and finishSplash agree on how and when to close.
 */
package com.tormeren.duobao.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormeren.duobao.R;
import com.tormeren.duobao.app.AdAnalytics;
import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.gdt.data.GDTAdData;
import com.dratetia.support.ad.gdt.view.splash.GdtSplashProvider;
import com.dratetia.support.ad.pangolin.data.PangolinAdData;
import com.dratetia.support.ad.pangolin.view.express.PangolinSplashProvider;
import com.dratetia.support.ad.view.AdStateListener;
import com.dratetia.support.ad.view.splash.AdSplashView;
import com.dratetia.support.ad.view.splash.SplashImageRenderer;
import com.dratetia.support.ad.view.splash.SplashVideoRenderer;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.AppStateUtils;
import com.dratetia.support.clutils.utils.DisplayUtils;

import cn.branonex.adstatistic.AdStatistics;

import java.util.Locale;

import kotlin.Unit;

public class SplashAdActivity extends BaseActivity {

    private TextView skipText;
    private View skipLayout;
    private ProgressBar skipProgress;

    /**
     * Zero until onAdShow stamps it; onDelayTimeout and finishSplash treat zero as "no ad has
     * appeared yet".
     */
    private long adShowTime = 0L;
    /**
     * Created once in startCountDown and cancelled before each close, so its onFinish does not
     * call finishSplash after another path has already closed the screen.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when a clicked SDK splash ad is a GDTAdData; while true, onAdFinished does not close the
     * screen.
     */
    private boolean isGdtAd = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_page;
    }

    @Override
    protected void initViews() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        skipText = findViewById(R.id.skip_tv);
        skipLayout = findViewById(R.id.skip_layout);
        skipProgress = findViewById(R.id.progress_skip);

        // Tapping the skip text closes through finishSplash, which also cancels the countdown.
        skipText.setOnClickListener(this::onNavigationBack);

        loadAd();
    }

    private void onNavigationBack(View v) {
        finishSplash();
    }

    private void loadAd() {
        // If no ad has shown within 3000 ms, onDelayTimeout closes the screen.
        handler.postDelayed(this::onDelayTimeout, 3000);

        AdSplashView adView = findViewById(R.id.ad_view);

        // The GDT provider receives the skip view and calls onAdFinished when its ad ends.
        adView.addProvider(new GdtSplashProvider(skipText,
                this::onAdFinished));
        // The Pangolin ad area is the full screen width by the screen height minus 102 dp; for
        // example, if dp2px gives 306 px, a 2340 px tall screen yields 2034 px.
        adView.addProvider(new PangolinSplashProvider(
                AndroidUtils.getScreenWidth(this),
                AndroidUtils.getScreenHeight(this)
                        - DisplayUtils.dp2px(102.0F)
        ));

        // 基础广告
        adView.addRenderer(new SplashImageRenderer());
        // A video ad closes the splash when playback completes; if playback fails, only the ad
        // view is hidden and the screen stays open for the countdown or timeout to close it.
        adView.addRenderer(new SplashVideoRenderer(new SplashVideoRenderer.PlaybackListener() {
            @Override
            public void onCompletion2() {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }
                //视屏结束关闭开屏页
                finishSplash();
            }

            @Override
            public void onError2() {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }
                // 无法播放视频，隐藏广告
                adView.setVisibility(View.GONE);
            }
        }));

        // Tags the ad request with the same ad version that every analytics call in this class
        // reports.
        adView.setIds(new String[]{AdStatistics.EventRecorder.INSTANCE.getAdVersion()});

        // Each callback returns early once the activity is finishing, so late SDK events neither
        // log nor close the screen again.
        adView.setStateListener(new AdStateListener() {
            // Load duration from onLoadStart to success or failure; onAdShow reports it, so it
            // stays 0 if a show arrives without a prior success.
            private long elapsedTime;
            private long startTime;

            @Override
            public void onLoadStart() {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadSuccess() {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }
                elapsedTime = System.currentTimeMillis() - startTime;
            }

            @Override
            public void onLoadFailed() {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }
                elapsedTime = System.currentTimeMillis() - startTime;
                // A failed load is logged with the measured duration, an empty string and -1L,
                // then the screen closes.
                AdAnalytics.recordSplashLoad(getApplicationContext(),
                        AdStatistics.EventRecorder.INSTANCE.getAdVersion(),
                        elapsedTime, "", -1L);
                finishSplash();
            }

            @Override
            public void onNoAd() {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }
                // Unlike the failure case, no-ad logs -1L in place of a measured duration.
                AdAnalytics.recordSplashLoad(getApplicationContext(),
                        AdStatistics.EventRecorder.INSTANCE.getAdVersion(),
                        -1L, "", -1L);

                finishSplash();
            }

            @Override
            public void onAdShow(AdData adData) {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }
                // A non-zero adShowTime makes finishSplash close at once and stops onDelayTimeout
                // from closing.
                adShowTime = System.currentTimeMillis();

                // 开屏广告SHOW
                AdAnalytics.recordSplashShow(getApplicationContext(),
                        AdStatistics.EventRecorder.INSTANCE.getAdVersion(),
                        elapsedTime);

                // startCountDown ignores repeat calls, so a second onAdShow does not restart the 5
                // seconds.
                startCountDown();

            }

            @Override
            public void onAdClick(AdData adData) {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }
                // For SDK splash ads, record whether it was GDT so onAdFinished won't close again;
                // other ads get the ad view as exposure listener. Both branches stop the countdown
                // and reset the skip label.
                if ((adData instanceof PangolinAdData && ((PangolinAdData) adData).isSdkSplash())
                        || ((adData instanceof GDTAdData && ((GDTAdData) adData).isSdkSplash()))) {
                    // 穿山甲或者广点通开屏广告
                    isGdtAd = adData instanceof GDTAdData;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        skipText.setText("跳过");
                    }
                } else {
                    // 基础广告
                    adData.setAdExposureListener(adView);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        skipText.setText("跳过");
                    }
                }

                // Closes directly, without finishSplash's progress display or delay.
                finish();
            }

            @Override
            public void onAdError() {
                if (AppStateUtils.isActivityFinished(SplashAdActivity.this)) {
                    return;
                }

                // Only errors from a Pangolin ad close the screen; other ad errors are left to the
                // countdown or timeout.
                if (adView.getCurrentAd() instanceof PangolinAdData) {
                    finishSplash();
                }
            }

        });

        adView.load(this);
    }

    private void onDelayTimeout() {

        if (AppStateUtils.isActivityFinished(this)) {
            return;
        }

        // <3s，没有广告显示
        if (adShowTime == 0) {
            // Clears every pending handler task, including any delayed finish, before finishing
            // directly.
            handler.removeCallbacksAndMessages(null);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            this.finish();
        }

    }

    /**
     * Returns Unit because the GDT provider takes a Kotlin function; after a GDT SDK splash click,
     * onAdClick has already called finish(), so closing is skipped.
     */
    private Unit onAdFinished() {
        if (!isGdtAd) {
            finishSplash();
        }
        return Unit.INSTANCE;
    }

    private void finishSplash() {

        if (AppStateUtils.isActivityFinished(this)) {
            return;
        }

        // 延迟关闭开屏页面
        skipText.setVisibility(View.INVISIBLE);
        // A progress indicator replaces the skip text while the screen closes.
        skipProgress.setVisibility(View.VISIBLE);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // With no ad shown the close waits 1800 ms, e.g. a skip tap at 1 s closes at 2.8 s; once
        // an ad has shown it closes immediately.
        long imageDuration = 1800L;
        if (adShowTime == 0) {
            handler.postDelayed(this::finish, imageDuration);
        } else {
            this.finish();
        }
    }

    private void startCountDown() {
        if (countDownTimer == null) {
            // Runs 5000 ms with 1000 ms ticks and shows rounded seconds: 4996 ms left shows 5,
            // 3990 shows 4, and from 4 down the skip layout becomes fully opaque.
            countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long l) {
                    skipText.setText(String.format(Locale.getDefault(), "%d 跳过", Math.round(l / 1000f)));
                    if (Math.round(l / 1000f) <= 4) {
                        skipLayout.setAlpha(1);
                    }
                }

                @Override
                public void onFinish() {
                    skipText.setText("跳过");
                    // When the countdown runs out the splash closes the same way as a skip.
                    finishSplash();
                }
            };

            // 立即执行开屏，开始倒计时
            skipText.setText("5 跳过");
            skipText.setVisibility(View.VISIBLE);
            countDownTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Drops the pending timeout and any delayed finish so neither runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
