/*
 * Gives the main screen two LiveData streams, each built by switchMap over a trigger LiveData, so
 * every new trigger value swaps in a fresh repository source. Nothing loads until requestHead or
 * loadList is called.
 */
package com.tormeren.duobao.ui.main.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.model.main.MainHeadModel
import com.tormeren.duobao.model.main.MainListDataModel
import com.tormeren.duobao.repository.MainDataRepository

class MainDataViewModel(app: Application) : AndroidViewModel(app) {

    private val repository by lazy(LazyThreadSafetyMode.NONE) { MainDataRepository() }

    private val listInput = MutableLiveData<String?>()
    private val headRequest = MutableLiveData<Unit>()

    val headData: LiveData<MainHeadModel?> = Transformations.switchMap(headRequest) {
        repository.loadActivityConfig("1")
    }

    val listData: LiveData<MainListDataModel?> = Transformations.switchMap(listInput) { id ->
        repository.loadMainListData(id)
    }

    fun requestHead(){
        headRequest.value = Unit
    }

    fun loadList(id: String?) {
        // Uses setValue, so it must be called on the main thread; a null id is passed on to the
        // repository as is.
        listInput.value = id
    }


}
