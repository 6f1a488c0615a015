package com.dratetia.support.ad.view.splash

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dratetia.support.ad.AdConfig
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.view.splash.GdtSplashProvider
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.view.express.PangolinSplashProvider
import com.dratetia.support.ad.view.AdStateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The splash view loads the splash zone from the ad server and shows its SDK ad; it hands a GDT splash ad to GdtSplashProvider; the SDK shows its creative,
 * the screen hears the show, and the SDK countdown ends in the provider's finish callback.
 */
@RunWith(RobolectricTestRunner::class)
class AdSplashViewTest {

    @Test
    fun theSplashZoneLoadsFromTheServerAndShowsItsSdkAd() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adView = AdSplashView(activity)
        activity.setContentView(adView)
        val shown = mutableListOf<AdData>()
        adView.addProvider(GdtSplashProvider(TextView(activity)) {})
        adView.addProvider(PangolinSplashProvider(640, 960))
        adView.addRenderer(SplashImageRenderer())
        adView.stateListener = object : AdStateListener {
            override fun onAdShow(data: AdData) {
                shown.add(data)
            }
        }
        adView.ids = arrayOf("3102")
        adView.load(activity)
        for (i in 0 until 100) {
            if (shown.isNotEmpty()) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        val ad = shown.single() as PangolinAdData
        assertEquals("93102", ad.codeId)
        assertEquals(ad, adView.getCurrentAd())
        assertTrue(ad.isRendered)
        assertTrue(adView.childCount > 0)
    }

    @Test
    fun gdtSplashShowsAndCountsDownToFinish() {
        AdManager.init(AdConfig.Builder().apply {
            application = RuntimeEnvironment.getApplication()
            appName = "duobao"
            cityCode = { "" }
            token = { "" }
            latitude = { "" }
            longitude = { "" }
            filterAllAd = { false }
            clickAd = { _, _ -> }
            statistic = { _, _, _, _ -> }
        }.build())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adView = AdSplashView(activity)
        activity.setContentView(adView)
        var finished = false
        val shown = mutableListOf<AdData>()
        adView.addProvider(GdtSplashProvider(TextView(activity)) { finished = true })
        adView.addRenderer(SplashImageRenderer())
        adView.stateListener = object : AdStateListener {
            override fun onAdShow(data: AdData) {
                shown.add(data)
            }
        }
        adView.bindLifecycle(activity)

        val ad = GDTAdData("3102", gdtPosId = "9001")
        adView.onLoadSuccess(listOf(ad))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<AdData>(ad), shown)
        assertEquals(ad, adView.getCurrentAd())
        assertTrue(ad.isAdReady())
        assertFalse(finished)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(finished)
    }
}
