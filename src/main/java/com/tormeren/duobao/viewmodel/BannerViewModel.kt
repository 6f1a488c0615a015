/*
 * Serves banner data for one banner id at a time. Each call to setBannerId makes banners switch to
 * the LiveData that the repository returns for that id, and the previous source is dropped.
 */
package com.tormeren.duobao.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.model.main.MainHeadModel
import com.tormeren.duobao.repository.MainDataRepository

class BannerViewModel(app: Application) : AndroidViewModel(app) {

    private val repository: MainDataRepository by lazy(mode = LazyThreadSafetyMode.NONE) {
        MainDataRepository()
    }

    private val bannerId: MutableLiveData<String> = MutableLiveData()

    val banners: LiveData<MainHeadModel> = Transformations.switchMap(bannerId) {
        repository.loadActivityConfig(it)
    }

    fun setBannerId(id: String) {
        // Every assignment re-runs the switchMap, including a repeat of the same id. setValue must
        // be called on the main thread.
        bannerId.value = id
    }
}
