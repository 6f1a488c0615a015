package com.dratetia.support.ad

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dratetia.support.ad.baidu.BaiduAdData
import com.dratetia.support.ad.business.AdContainerView
import com.dratetia.support.ad.cache.ResourceManager
import com.dratetia.support.ad.model.AdResource
import com.dratetia.support.clutils.utils.HashUtils
import com.dratetia.support.ad.business.listener.AdBusinessCallback
import com.dratetia.support.ad.business.listener.AdPlayCallback
import com.dratetia.support.ad.business.wrapper.MixedRewardVideoPlayWrapper
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.ks.data.KsAdData
import com.dratetia.support.ad.ui.activity.DownloadRewardActivity
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.ad.load.AdLoadCallback
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.ad.view.SimpleAdStateListener
import com.dratetia.support.ad.utils.AdRequestParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.LocalServer
import java.io.File
import com.tormeren.duobao.LooperWait.idle
import com.tormeren.duobao.LooperWait.waitFor

/**
 * The ad library that the app initialises (AdManager.init with its SDK resolvers) loads the
 * ad of a zone from the ad server, resolves its SDK slot, and its show and install pings reach the server;
 * a library (CL) image ad shows once its creative has been pre-downloaded; a zone served through
 * Kuaishou plays as a reward video and one served through Baidu shows in the dialog slot.
 */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    @Test
    fun loadAdsResolvesTheZonesSdkSlotAndReportsItsShowAndInstall() {
        val loaded = mutableListOf<AdData>()
        AdManager.loadAds(arrayOf("3103"), object : AdLoadCallback {
            override fun onLoadStart() {}
            override fun onLoadSuccess(ad: List<AdData>) {
                loaded.addAll(ad)
            }
            override fun onLoadFailed(zoneIds: Array<String>, message: String?, error: Throwable?) {}
        })
        waitFor { loaded.isNotEmpty() }
        val ad = loaded[0] as PangolinAdData
        assertEquals("3103", ad.adTitle)
        assertEquals("93103", ad.codeId)

        val shows = LocalServer.counted("ad.show.3103")
        ad.reportExposure(EmptyAdView(RuntimeEnvironment.getApplication()))
        waitFor { LocalServer.counted("ad.show.3103") > shows }

        // its APK is downloaded from the download-reward screen and installed: the install ping follows
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        host.supportFragmentManager.beginTransaction().add(fragment, "page").commitNow()
        DownloadRewardActivity.start(fragment, ad, null, 1, null, null)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ad3103")))
        waitFor { LocalServer.counted("ad.install.3103") == 1 }
    }

    @Test
    fun aLibraryImageAdShowsOnceItsCreativeIsFetched() {
        val loaded = mutableListOf<AdData>()
        var failed = 0
        val callback = object : AdLoadCallback {
            override fun onLoadStart() {}
            override fun onLoadSuccess(ad: List<AdData>) {
                loaded.addAll(ad)
            }
            override fun onLoadFailed(zoneIds: Array<String>, message: String?, error: Throwable?) {
                failed++
            }
        }
        // the first answer's creative is not cached yet: no ad, but its image is pre-downloaded
        AdManager.loadAds(arrayOf("3201"), callback)
        waitFor { failed == 1 }
        val image = "${System.getProperty("duobao.server")}/img/ad_3201_640_360.png"
        waitFor {
            ImageLoader.getCacheFile(RuntimeEnvironment.getApplication(),
                ImageConfig.ImageConfigBuilder().url(image).cacheStrategy(CacheStrategy.SOURCE).build())!!.isFile
        }
        AdManager.loadAds(arrayOf("3201"), callback)
        waitFor { loaded.isNotEmpty() }
        val ad = loaded[0] as CLAdData
        assertEquals(ShowType.Image, ad.showType)
        assertEquals(image, ad.adIconUrl)
    }

    @Test
    fun aKuaishouZonePlaysItsRewardVideoAndReportsItsShow() {
        LocalServer.set("ad.via.video", "ks")
        try {
            val wrapper = MixedRewardVideoPlayWrapper(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
            var loaded: String? = null
            wrapper.loadAds("3101", object : AdBusinessCallback {
                override fun onSuccess(ids: String) {
                    loaded = ids
                }
            })
            waitFor { loaded != null }
            assertTrue(AdManager.getAdData("3101") is KsAdData)
            val shows = LocalServer.counted("ad.show.3101")
            var rewarded = false
            wrapper.playAd(loaded!!, object : AdPlayCallback {
                override fun onReward() {
                    rewarded = true
                }
            })
            waitFor { rewarded && LocalServer.counted("ad.show.3101") > shows }
        } finally {
            LocalServer.set("ad.via.video", "pangle")
        }
    }

    @Test
    fun aBaiduZoneShowsInTheDialogSlotAndReportsItsShow() {
        LocalServer.set("ad.via.popup", "baidu")
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val slot = AdContainerView(activity)
            activity.setContentView(slot)
            slot.setTypeProvidersRange(10001, 640)
            val shows = LocalServer.counted("ad.show.3103")
            val shown = mutableListOf<AdData>()
            slot.createAdView(activity, arrayOf("3103"), object : SimpleAdStateListener() {
                override fun onAdShow(data: AdData) {
                    shown.add(data)
                }
            })
            waitFor { shown.isNotEmpty() && LocalServer.counted("ad.show.3103") > shows }
            assertTrue(shown[0] is BaiduAdData)
        } finally {
            LocalServer.set("ad.via.popup", "pangle")
        }
    }

    /** A GDT native ad's entry hands the same list as its show URLs and its tracks: a showing pings it once. */
    @Test
    fun aGdtZoneReportsEachShowOnce() {
        LocalServer.set("ad.via.popup", "gdt")
        try {
            val loaded = mutableListOf<AdData>()
            val callback = object : AdLoadCallback {
                override fun onLoadStart() {}
                override fun onLoadSuccess(ad: List<AdData>) {
                    loaded.addAll(ad)
                }
                override fun onLoadFailed(zoneIds: Array<String>, message: String?, error: Throwable?) {}
            }
            var ticks = 0
            // the first answer fetches the native ad's picture; the ad is built once that is cached
            waitFor {
                if (ticks++ % 20 == 0 && loaded.isEmpty()) AdManager.loadAds(arrayOf("3103"), callback)
                loaded.isNotEmpty()
            }
            val shows = LocalServer.counted("ad.sdk.show.3103")
            (loaded[0] as GDTAdData).reportExposure(EmptyAdView(RuntimeEnvironment.getApplication()))
            waitFor { LocalServer.counted("ad.sdk.show.3103") > shows }
            Thread.sleep(500)
            assertEquals(shows + 1, LocalServer.counted("ad.sdk.show.3103"))
        } finally {
            LocalServer.set("ad.via.popup", "pangle")
        }
    }

    @Test
    fun aCachedCreativeCountsOnlyForItsOwnZones() {
        for (zone in listOf("12", "123")) {
            val file = File(RuntimeEnvironment.getApplication().cacheDir, "ad$zone").apply { writeText(zone) }
            ResourceManager.saveResource(AdResource("ad$zone", HashUtils.MD5.digestHex(file.inputStream()), "http://127.0.0.1/ad$zone",
                0, 0, 1, listOf(zone)), file)
        }
        assertEquals("ad12", ResourceManager.getCachedIds("12"))
    }

    @Test
    fun anInternalPageWithAQueryInItsHashRouteGetsTheCommonParamsAsItsQuery() {
        val url = AdRequestParams.appendCommonParams("https://www.alpha-site.example/act#/detail?id=1")
        assertTrue(url, url.startsWith("https://www.alpha-site.example/act?"))
        assertTrue(url, url.endsWith("#/detail?id=1"))
    }

    @Test
    fun anotherAppsInstallDoesNotFinishTheDownloadRewardScreenAsInstalled() {
        val screen = Robolectric.buildActivity(DownloadRewardActivity::class.java, Intent()
            .putExtra("download_url", "${System.getProperty("duobao.server")}/img/ad_3103_640_360.png")
            .putExtra("package_name", "com.example.ad3103")).setup().get()
        val button = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { (it as ViewGroup).getChildAt(3) as Button }
        button.performClick()
        waitFor { button.text == "安装" }
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")))
        idle(300)
        assertFalse(screen.isFinishing)
    }
}
