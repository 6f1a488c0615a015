package com.dratetia.support.ad

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServer
import java.time.Duration

/**
 * Job 44: the ad library that the app initialises (AdManager.init with its SDK resolvers) loads the
 * ad of a zone from the ad server, resolves its SDK slot, and its show and install pings reach the server;
 * a library (CL) image ad shows once its creative has been pre-downloaded.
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

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue(done())
    }
}
