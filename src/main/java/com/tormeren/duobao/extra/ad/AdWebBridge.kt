/*
 * Bridges a CLWebView page to ad dialogs, reward video playback, download-reward screens and a
 * bottom ad overlay, and answers every request through webView callbacks. handleUri picks a
 * handler by URI host; each handler reads the call id from the URI fragment and acknowledges it at
 * once, then reads callback names and arguments from query parameters. Later results come from SDK
 * listeners or from onActivityResult, which needs pendingCallback or pendingDownloadCallback to
 * have been set by the play or download path first. adObjects is shared state: loadAds and
 * loadAdsByIds fill it, and the download path and showAdOverlay read from it. Every reply goes
 * through postCallback, which moves it onto the main thread.
 */
package com.tormeren.duobao.extra.ad

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import cn.branonex.adstatistic.AdStatistics
import com.tormeren.duobao.model.jsbridge.NormalRewardModel
import com.tormeren.duobao.model.jsbridge.PokerRotateModel
import com.tormeren.duobao.ui.VideoWrapper
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.servicedialog.BaseBoxAdDialog
import com.tormeren.duobao.widget.servicedialog.BaseInfoAdDialog
import com.tormeren.duobao.widget.servicedialog.BaseRewardDialog
import com.tormeren.duobao.widget.servicedialog.BoxRewardTipDialog
import com.tormeren.duobao.widget.servicedialog.NormalRewardTipDialog
import com.tormeren.duobao.widget.servicedialog.PokerRotateDialog
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.business.AdBusiness
import com.dratetia.support.ad.business.wrapper.MixedRewardVideoPlayWrapper
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.OpenType
import com.dratetia.support.ad.data.ShowType
import com.dratetia.support.ad.load.AdLoadCallback
import com.dratetia.support.ad.load.AdLoadStrategy
import com.dratetia.support.ad.ui.activity.DownloadRewardActivity
import com.dratetia.support.ad.ui.activity.FullScreenVideoActivity
import com.dratetia.support.ad.view.AdOverlayView
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.clwebview.CallbackMsg as CLWebViewCallbackMsg
import com.dratetia.support.clwebview.CLWebView
import com.google.gson.Gson
import java.util.HashMap

/**
 * Keeps one webView and one fragment for its whole life. The lazy wrappers call requireActivity on
 * first use, so the fragment must be attached when a reward or video call first arrives.
 */
class AdWebBridge(
    private val webView: CLWebView,
    private val fragment: Fragment
) {

    /**
     * The reward reply still waiting for an outcome. The play path and playAd set it, and onClose,
     * onReward or onActivityResult with requestCodeReward clear it. Only one can be outstanding,
     * so a newer play request replaces an older one that has not been answered.
     */
    private var pendingCallback: CLWebViewCallbackMsg? = null
    /**
     * Set by the download path and cleared only in onActivityResult under requestCodeDownload.
     */
    private var pendingDownloadCallback: CLWebViewCallbackMsg? = null
    /**
     * The overlay now on screen, if any. showAdOverlay releases and detaches it before it adds a
     * new one, and dismissAdOverlay releases it and sets it to null.
     */
    private var adOverlay: AdOverlayView? = null
    /**
     * Loaded ads keyed by adTitle. Values are put in as AdData, so the download path checks for
     * CLAdData and showAdOverlay casts to AdData, dropping anything else.
     */
    private val adObjects = HashMap<String, Any>()
    private val adsById = HashMap<String, AdData>()

    /**
     * LazyThreadSafetyMode.NONE gives no locking, so each of these must first be touched from a
     * single thread; the instance is then reused for every later call.
     */
    private val wrapper by lazy(LazyThreadSafetyMode.NONE) { MixedRewardVideoPlayWrapper(fragment.requireActivity()) }
    private val videoWrapper by lazy(LazyThreadSafetyMode.NONE) { VideoWrapper(fragment.requireActivity()) }
    /**
     * Bound to the main looper so postCallback can move replies from SDK threads onto the UI
     * thread.
     */
    private val handler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }

    /**
     * checkAdAvailability gives this code to the wrapper, and onActivityResult matches on it. The
     * download code is passed to DownloadRewardActivity.start and matched the same way.
     */
    private val requestCodeReward = 52313
    private val requestCodeDownload = 55312


    /**
     * Returns true only when both the host and the last path segment are known, so the caller can
     * treat the URI as handled. For example, host "alert" with last segment "poker" returns true,
     * while host "alert" with segment "other" returns false.
     */
    fun handleUri(uri: Uri): Boolean {
        return when (uri.host) {
            "alert" -> handleAlertUri(uri)
            "encourageVideo" -> handleRewardUri(uri)
            "rewardDownload" -> handleDownloadUri(uri)
            else -> false
        }
    }

    private fun handleAlertUri(uri: Uri): Boolean {
        when (uri.lastPathSegment) {
            "poker" -> {
                // The URI fragment carries the id of this call. It is acknowledged at once, so the
                // page gets a reply even when param is missing and no dialog follows.
                val callbackId = uri.fragment
                val callbackAlertShow = CLWebViewCallbackMsg.build(callbackId)
                postCallback(callbackAlertShow)

                val showCallback = uri.getQueryParameter("showCallBackName")
                val closeCallback = uri.getQueryParameter("closeCallBackName")
                val clickCallback = uri.getQueryParameter("clickCallBackName")
                val param = uri.getQueryParameter("param")
                val callBackShow = CLWebViewCallbackMsg.build(showCallback)
                val callBackClose = CLWebViewCallbackMsg.build(closeCallback)
                val callBackClick = CLWebViewCallbackMsg.build(clickCallback)
                // A missing param means no dialog and no show callback, yet the branch still
                // returns true.
                if (param != null) {
                    showPokerRotateDialog(param, callBackShow, callBackClose, callBackClick)
                }
                return true
            }
            "box" -> {
                val callbackId = uri.fragment
                val callBackbackShow = CLWebViewCallbackMsg.build(callbackId)
                postCallback(callBackbackShow)

                // Uses the same query names as the poker branch but opens the box dialog.
                val showCallback = uri.getQueryParameter("showCallBackName")
                val closeCallback = uri.getQueryParameter("closeCallBackName")
                val clickCallback = uri.getQueryParameter("clickCallBackName")
                val param = uri.getQueryParameter("param")
                val callBackShow = CLWebViewCallbackMsg.build(showCallback)
                val callBackClose = CLWebViewCallbackMsg.build(closeCallback)
                val callBackClick = CLWebViewCallbackMsg.build(clickCallback)
                if (param != null) {
                    showBoxRewardDialog(param, callBackShow, callBackClose, callBackClick)
                }
                return true
            }
            "common" -> {
                val callbackId = uri.fragment
                val callBackbackShow = CLWebViewCallbackMsg.build(callbackId)
                postCallback(callBackbackShow)

                // Uses the same query names again, this time for the info dialog.
                val showCallback = uri.getQueryParameter("showCallBackName")
                val closeCallback = uri.getQueryParameter("closeCallBackName")
                val clickCallback = uri.getQueryParameter("clickCallBackName")
                val param = uri.getQueryParameter("param")
                val callBackShow = CLWebViewCallbackMsg.build(showCallback)
                val callBackClose = CLWebViewCallbackMsg.build(closeCallback)
                val callBackClick = CLWebViewCallbackMsg.build(clickCallback)
                if (param != null) {
                    showInfoRewardDialog(param, callBackShow, callBackClose, callBackClick)
                }
                return true
            }
            else ->{
                // An unknown alert type returns false, so handleUri reports the URI as not
                // handled.
                return false
            }

        }

    }

    private fun showBoxRewardDialog(
    param: String,
    showCallback: CLWebViewCallbackMsg?,
    closeCallback: CLWebViewCallbackMsg?,
    clickCallback: CLWebViewCallbackMsg?
    ) {
        // Gson throws JsonSyntaxException on malformed JSON, and that exception leaves through
        // handleUri. A null or blank more picks the plain box dialog. For example, {"more":""}
        // gives BaseBoxAdDialog, while {"more":"x"} gives BoxRewardTipDialog.
        val model = Gson().fromJson(param, NormalRewardModel::class.java)
        val more = model.more
        val dialog: BaseRewardDialog = if (more.isNullOrBlank()) {
            BaseBoxAdDialog.newInstance(model)
        } else {
            BoxRewardTipDialog.createDialog(model)
        }
        // The click and close hooks only forward to the page when a callback name was given.
        dialog.click = {
            if (clickCallback != null) {
                postCallback(clickCallback)
            }
        }
        dialog.close = {
            if (closeCallback != null) {
                postCallback(closeCallback)
            }
        }
        // The show reply is posted before the state check. The page hears "shown" even when
        // isStateSafe returns false and the dialog is never displayed, and then close never fires.
        if (showCallback != null) {
            postCallback(showCallback)
        }
        if (AppStateUtils.isStateSafe(fragment)) {
            dialog.showDialog(fragment.childFragmentManager)
        }
    }

    private fun showInfoRewardDialog(
        param: String,
        showCallback: CLWebViewCallbackMsg?,
        closeCallback: CLWebViewCallbackMsg?,
        clickCallback: CLWebViewCallbackMsg?
    ) {
        // Same selection as the box dialog: a blank more gives BaseInfoAdDialog, and any other
        // value gives NormalRewardTipDialog.
        val model = Gson().fromJson(param, NormalRewardModel::class.java)
        val more = model.more
        val dialog: BaseRewardDialog = if (more.isNullOrBlank()) {
            BaseInfoAdDialog.newInstance(model)
        } else {
            NormalRewardTipDialog.createDialog(model)
        }
        dialog.click = {
            if (clickCallback != null) {
                postCallback(clickCallback)
            }
        }
        dialog.close = {
            if (closeCallback != null) {
                postCallback(closeCallback)
            }
        }
        if (showCallback != null) {
            postCallback(showCallback)
        }
        if (AppStateUtils.isStateSafe(fragment)) {
            dialog.showDialog(fragment.childFragmentManager)
        }
    }


    private fun showPokerRotateDialog(
        param: String,
        showCallback: CLWebViewCallbackMsg?,
        closeCallback: CLWebViewCallbackMsg?,
        clickCallback: CLWebViewCallbackMsg?
    ) {
        val dialogModel = Gson().fromJson(param, PokerRotateModel::class.java)
        // On the review channel a model with video "1" shows no dialog. Only the close callback is
        // posted, so the page still gets an ending reply, while show and click never fire.
        if (ReviewUtils.isAppReviewChannel(fragment.requireActivity()) && dialogModel.video == "1") {
            if (closeCallback != null) {
                postCallback(closeCallback)
            }
            return
        }
        val dialog = PokerRotateDialog.newInstance(dialogModel)
        dialog.close = {
            if (closeCallback != null) {
                postCallback(closeCallback)
            }
        }
        dialog.click = {
            if (clickCallback != null) {
                postCallback(clickCallback)
            }
        }
        if (showCallback != null) {
            postCallback(showCallback)
        }

        // As with the other dialogs, it is shown only when AppStateUtils.isStateSafe(fragment)
        // returns true.
        if (AppStateUtils.isStateSafe(fragment)) {
            dialog.showDialog(fragment.childFragmentManager)
        }
    }

    private fun handleRewardUri(uri: Uri): Boolean {
        when (uri.lastPathSegment) {
            "play" -> {
                val callbackId = uri.fragment
                val callbackAlertShow = CLWebViewCallbackMsg.build(callbackId)
                postCallback(callbackAlertShow)
                val playEncourageVideoCallback = uri.getQueryParameter("playEncourageVideoCallback")
                val id = uri.getQueryParameter("id")
                // pendingCallback is set even when id is missing. A later reward activity result
                // can therefore still answer this callback name.
                pendingCallback = CLWebViewCallbackMsg.build(playEncourageVideoCallback)
                if (id != null) {
                    playAd(id, CLWebViewCallbackMsg.build(playEncourageVideoCallback))
                }
                return true
            }
            "check" -> {
                val callbackId = uri.fragment
                val callbackAlertShow = CLWebViewCallbackMsg.build(callbackId)
                postCallback(callbackAlertShow)
                val callbackName = uri.getQueryParameter("checkIdsCallback")
                val ids = uri.getQueryParameter("ids")
                val callBackShow = CLWebViewCallbackMsg.build(callbackName)
                if (ids != null) {
                    // ids is only checked for null. checkAdAvailability loads by the channel from
                    // AdStatistics, not by these ids.
                    checkAdAvailability(callBackShow)
                }
                return true
            }
            "start" -> {
                val callbackId = uri.fragment
                val callbackAlertShow = CLWebViewCallbackMsg.build(callbackId)
                postCallback(callbackAlertShow)
                val zoneId = uri.getQueryParameter("zoneId")
                val id = uri.getQueryParameter("adVideoCallBackName")
                val callBackShow = CLWebViewCallbackMsg.build(id)
                // zoneId is only checked for null. The reply goes to the name given in
                // adVideoCallBackName.
                if (zoneId != null) {
                    playVideoAd(callBackShow)
                }
                return true
            }
            else -> {
                return false
            }
        }
    }

    private fun playVideoAd(callback: CLWebViewCallbackMsg) {
        // Only onError and onReward post a reply; start and close post nothing. isRewarded and
        // sdkExt are read from the RewardListener object itself.
        videoWrapper.showRewardVideo(object :  AdBusiness.RewardListener() {
            override fun onError(code: Int) {
                callback.put("result", "0")
                postCallback(callback)
            }

            override fun onStart() {

            }

            override fun onClose() {

            }

            override fun onReward() {
                // A rewarded view posts "1" together with sdkExt. A reward event without
                // isRewarded posts "0", the same value as an error.
                if (isRewarded){
                    callback.put("result", "1")
                    callback.put("sdkExt", sdkExt)
                    postCallback(callback)
                } else{
                    callback.put("result", "0")
                    postCallback(callback)
                }
            }

        })
    }


    private fun handleDownloadUri(uri: Uri): Boolean {
        when (uri.lastPathSegment) {
            "check" -> {
                val callbackId = uri.fragment
                val callbackAlertShow = CLWebViewCallbackMsg.build(callbackId)
                postCallback(callbackAlertShow)
                val callbackName = uri.getQueryParameter("checkIdsCallback")
                val ids = uri.getQueryParameter("ids")
                val callBackShow = CLWebViewCallbackMsg.build(callbackName)
                if (ids != null) {
                    // Starts the load with an empty accumulator and a pass count of 0.
                    loadAdsByIds(ids, mutableMapOf(),callBackShow, 0)
                }
                return true
            }
            "download" -> {
                val callbackId = uri.fragment
                val callbackAlertShow = CLWebViewCallbackMsg.build(callbackId)
                postCallback(callbackAlertShow)
                val downloadCallback = uri.getQueryParameter("downloadCallback")
                val id = uri.getQueryParameter("id")
                val rewardContent = uri.getQueryParameter("rewardContent")
                val stepContent = uri.getQueryParameter("stepContent")
                val buttonContent = uri.getQueryParameter("buttonContent")
                // Set before the ad lookup, so it stays set even when the activity below never
                // starts.
                pendingDownloadCallback = CLWebViewCallbackMsg.build(downloadCallback)
                if (id != null) {
                    val adObject = adObjects[id]
                    // An id that is absent, or not a CLAdData, ends here with true and sends no
                    // reply to downloadCallback.
                    if (adObject !is CLAdData) {
                        return true
                    }
                    // The download screen starts only when there is a download URL and the open
                    // type is Download or GDTApk. Its outcome comes back through onActivityResult
                    // under requestCodeDownload.
                    if (!adObject.downloadUrl.isNullOrBlank() && (adObject.openType == OpenType.Download ||
                                adObject.openType ==  OpenType.GDTApk )) {
                        DownloadRewardActivity.start(
                            fragment,
                            adObject,
                            rewardContent,
                            requestCodeDownload,
                            stepContent,
                            buttonContent
                        )
                    }
                }
                return true
            }
            else -> {
                return false
            }
        }
    }


    private fun postCallback(callback: CLWebViewCallbackMsg) {
        // Off the main thread the send is queued on the handler, so it runs after main-thread work
        // already queued. On the main thread it is sent at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post {
                webView.sendCallback(callback)
            }
        } else {
            webView.sendCallback(callback)
        }
    }

    fun checkAdAvailability(callback: CLWebViewCallbackMsg) {
        // The request code must be set before loading, so the wrapper's later full-screen activity
        // reports under requestCodeReward.
        wrapper.setRequestCode(requestCodeReward)
        wrapper.loadAds(AdStatistics.instance.adChannel ?: "", object :
            AdBusiness.AdBusinessCallback {
            override fun onSuccess(zoneId: String) {
                // On success the reply lists the channel string, not the zoneId passed in. On
                // error ids is "".
                callback.put("ids", AdStatistics.instance.adChannel)
                postCallback(callback)
            }

            override fun onError(code: Int) {
                callback.put("ids", "")
                postCallback(callback)
            }
        })
    }

    fun playAd(id: String, callback: CLWebViewCallbackMsg?) {
        // Replaces any reply still waiting, so an older play request is no longer answered.
        pendingCallback = callback
        // Statistics events are dispatched in this order: "3" when play is requested, "5" on start
        // and "4" on reward.
        AdStatistics.instance.dispatchType("3")
        wrapper.playAd(id, object : AdBusiness.AdPlayCallback {
            override fun onStart() {
                AdStatistics.instance.dispatchType("5")
            }

            // An error posts nothing and leaves pendingCallback set, so a later onActivityResult
            // can still answer it.
            override fun onError() {
            }

            override fun onClose() {
               // Because each handler clears pendingCallback, only the first of close or reward is
               // posted. For example, if reward then close fire, only "1" reaches the page, since
               // pendingCallback is already null at close.
               pendingCallback?.let {
                   it.put("result", "-2")
                   postCallback(it)
               }
                pendingCallback = null
            }

            override fun onReward() {
                AdStatistics.instance.dispatchType("4")
                pendingCallback?.let {
                    it.put("result", "1")
                    postCallback(it)
                }
                pendingCallback = null
            }
        })
    }

    // Loads the ads, retrying up to three times with the ids that failed the install check
    private fun loadAdsByIds(
        ids: String,
        adDataMap: MutableMap<String, AdData>,
        callback: CLWebViewCallbackMsg,
        count: Int
    ){
        // The count stops the recursion: passes run with count 0, 1 and 2, and the call with count
        // 3 replies with ids "" instead of loading.
        if (count >= 3) {
            callback.put("ids", "")
            postCallback(callback)
            return
        }
        // Splits on bare commas with no trimming. "a, b" yields "a" and " b", and an empty string
        // yields one empty id.
        val idArray = ids.split(",").toTypedArray()
        AdManager.loadAds(idArray, object : AdLoadCallback {
            override fun onLoadStart() {
                callback.put("ids", "")
                postCallback(callback)
            }

            override fun onLoadFailed(failedIds: Array<String>, message: String?, throwable: Throwable?) {
                callback.put("ids", "")
                postCallback(callback)
            }

            override fun onLoadSuccess(ad: List<AdData>) {
                // An ad for which needsFallbackLink is true is kept in adDataMap under its
                // adTitle; any other ad's title goes into the next pass. adDataMap carries over
                // between passes. For example, A true and B false keeps {A} and retries "B" with
                // count 1; if B is then true, adObjects becomes {A, B} and the reply is "A,B".
                val retryIds = arrayListOf<String>()
                ad.forEach {
                    if (needsFallbackLink(it)) {
                        adDataMap[it.adTitle] = it
                    } else {
                        retryIds.add(it.adTitle)
                    }
                }
                if (retryIds.isEmpty()) {
                    // adObjects is replaced as a whole, dropping ads from earlier loads, and only
                    // when a pass leaves nothing to retry.
                    adObjects.clear()
                    adObjects.putAll(adDataMap)
                    callback.put("ids", adObjects.keys.joinToString(","))
                    postCallback(callback)
                } else {
                    loadAdsByIds(retryIds.joinToString(","), adDataMap,callback, count + 1)
                }
            }
        }, AdLoadStrategy.NetworkOnly, true)

    }

    /**
     * Only a CLAdData whose open type is GDTApk or Download can return true. A landing URL is
     * checked first: true when no activity can handle it. If a landing URL exists, the package
     * name is never checked.
     */
    private fun needsFallbackLink(adData: AdData): Boolean {
        if (adData !is CLAdData) {
            return false
        }
        if (adData.openType == OpenType.GDTApk || adData.openType == OpenType.Download) {
            if (!adData.adLandingUrl.isNullOrBlank()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(adData.adLandingUrl))
                return intent.resolveActivity(fragment.requireContext().packageManager) == null
            }
            if (!adData.adPackageName.isNullOrBlank()) {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so the catch returns true in that case. When both the URL and the package name
                // are blank, the method returns false.
                try {
                    val result =
                        fragment.requireContext().packageManager.getPackageInfo(
                            adData.adPackageName,
                            0
                        )
                    return result == null
                } catch (exception: Exception) {
                    return true
                }
            }
        }
        return false
    }

    fun loadAds(ids: String, callback: CLWebViewCallbackMsg) {
        // Unlike loadAdsByIds, this makes a single pass and uses the default load strategy.
        val idArray = ids.split(",").toTypedArray()
        AdManager.loadAds(idArray, object : AdLoadCallback {
            override fun onLoadStart() {
                callback.put("ids", "")
                postCallback(callback)
            }

            override fun onLoadFailed(failedIds: Array<String>, message: String?, throwable: Throwable?) {
                callback.put("ids", "")
                postCallback(callback)
            }

            override fun onLoadSuccess(ad: List<AdData>) {
                // Despite its name, retryIds collects the accepted titles. Accepted ads are added
                // to adObjects without clearing it, and only a CLAdData shown as Image or Mixed
                // with a non-blank icon URL qualifies. For example, a Mixed ad titled "A" with an
                // icon makes the reply "A".
                val retryIds = arrayListOf<String>()
                ad.forEach {
                    if (it is CLAdData &&
                        (it.showType == ShowType.Image ||
                                it.showType == ShowType.Mixed) &&
                        !it.adIconUrl.isNullOrBlank()
                    ) {
                        retryIds.add(it.adTitle)
                        adObjects[it.adTitle] = it
                    }
                }
                callback.put("ids", retryIds.joinToString(","))
                postCallback(callback)
            }
        })
    }

    fun showAdOverlay(ids: String, callback: CLWebViewCallbackMsg) {
        val idArray = ids.split(",").toTypedArray()
        // Ids not found in adObjects are dropped. If none remain, the reply is 0 and any overlay
        // already shown stays in place.
        val ads = idArray.mapNotNull {
            return@mapNotNull (adObjects[it] as? AdData)
        }
        if (ads.isNotEmpty()) {
            // The previous overlay is released and detached before a new one is created, so at
            // most one is attached through this field.
            adOverlay?.let {
                it.release()
                (it.parent as? ViewGroup)?.removeView(it)
            }
            val overlayView = AdOverlayView(fragment.requireContext())
            overlayView.scale = 0.25f
            (fragment.view as? RelativeLayout)?.let {
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                overlayView.layoutParams = params
                it.addView(overlayView)
                overlayView.bindLifecycle(fragment)
                overlayView.ads = ads
            }
            adOverlay = overlayView
            callback.put("result", "1")
        } else {
            callback.put("result", 0)
        }
        postCallback(callback)
    }

    fun dismissAdOverlay(callback: CLWebViewCallbackMsg) {
        // Replies "1" when an overlay existed and "0" otherwise. In both cases the field is set to
        // null.
        if (adOverlay != null) {
            adOverlay?.let {
                it.release()
                (it.parent as? ViewGroup)?.removeView(it)
            }
            callback.put("result", "1")
        } else {
            callback.put("result", "0")
        }
        adOverlay = null
        postCallback(callback)
    }

    // Translates the activity result codes into the result values the page expects
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Example: RESULT_CLOSED on the reward code posts "-2", the same value playAd's onClose
        // sends. Any code not listed posts "-1".
        if (requestCode == requestCodeReward) {
            // pendingCallback is cleared even when it was already null. Request codes other than
            // the two known ones leave both pending replies untouched.
            pendingCallback?.let {
                when (resultCode) {
                    FullScreenVideoActivity.RESULT_WATCHED -> it.put("result", "1")
                    FullScreenVideoActivity.RESULT_FAILED -> it.put("result", "0")
                    FullScreenVideoActivity.RESULT_CLOSED -> it.put("result", "-2")
                    else -> it.put("result", "-1")
                }
                postCallback(it)
            }
            pendingCallback = null
        } else if (requestCode == requestCodeDownload) {
            pendingDownloadCallback?.let {
                // The download outcomes map as follows: installed gives "1", failed "3",
                // downloaded "4", already installed "5", and any other code "2". For example,
                // RESULT_DOWNLOADED posts "4".
                when (resultCode) {
                    DownloadRewardActivity.RESULT_INSTALLED -> it.put("result", "1")
                    DownloadRewardActivity.RESULT_FAILED -> it.put("result", "3")
                    DownloadRewardActivity.RESULT_DOWNLOADED -> it.put("result", "4")
                    DownloadRewardActivity.RESULT_ALREADY_INSTALLED -> it.put("result", "5")
                    else -> it.put("result", "2")
                }
                postCallback(it)
            }
            pendingDownloadCallback = null
        }
    }
}
