/*
 * Supplies the UI with a mobile traffic model and a batch of ad entry elements. Traffic data
 * reloads through switchMap whenever refreshSource pushes the current app-open count as the source
 * key. Ad loading is a recursive chain in which each successful load starts the next. The
 * collected list is published once, on reaching three elements or on the first error, so each
 * requestAds call yields at most one result.
 */
package com.tormeren.duobao.ui.main.viewmodel

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.app.AppDefine
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.model.MobileTrafficModel
import com.tormeren.duobao.repository.MobileDataRepository
import com.dratetia.support.clutils.utils.AndroidUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsEntryElement
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

class MobileDataViewModel(app: Application) : AndroidViewModel(app) {

    private val repository by lazy(LazyThreadSafetyMode.NONE) { MobileDataRepository() }
    private val sourceId = MutableLiveData<String>()

    val mobileData: LiveData<MobileTrafficModel?> = Transformations.switchMap(sourceId) {
        repository.loadMobileData(it)
    }

    fun refreshSource() {
        // The repository key is the stored app-open count, as text.
        sourceId.value = AppStatusPrefs.getOpenAppCount(getApplication()).toString()
    }

    private var timer: CountDownTimer? = null

    var adElements = MutableLiveData<ArrayList<KsEntryElement>>()

    fun requestAds() {
        startAdRequest()
    }

    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
    }

    private fun startAdRequest() {
        // Each request gets a fresh list, shared by the whole recursive chain, so results from an
        // earlier batch are not mixed in.
        val adElements = ArrayList<KsEntryElement>()
        loadAds(adElements)
    }

    // Loads entry elements one at a time until three have been collected or a load fails
    private fun loadAds(adElements: ArrayList<KsEntryElement>) {
        val scene = KsScene.Builder(AppDefine.KS_ID).build()
        scene.setWidth(AndroidUtils.getScreenWidth(getApplication()))
        KsAdSDK.getLoadManager().loadEntryElement(scene, object : KsLoadManager.EntryElementListener<KsEntryElement> {
            // Publishes whatever has been collected so far, which is an empty list if the first
            // load fails.
            override fun onError(code: Int, msg: String) {
                this@MobileDataViewModel.adElements.value = adElements
            }

            override fun onEntryLoad(element: KsEntryElement?) {
                // A null element neither adds nor retries, so the chain stops without publishing
                // anything.
                if (element != null) {
                    adElements.add(element)
                    if (adElements.size >= 3) {
                        this@MobileDataViewModel.adElements.value = adElements
                    } else {
                        loadAds(adElements)
                    }
                }
            }

        })
    }

}
