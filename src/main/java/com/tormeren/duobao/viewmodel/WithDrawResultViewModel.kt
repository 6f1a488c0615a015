/*
 * Loads withdrawal log pages. Each new query value re-runs the repository fetch with the cursor
 * saved from the last result, and every response becomes a fresh item list. search starts over
 * from the first page, while loadMore reuses the stored cursor.
 */
package com.tormeren.duobao.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.AndroidViewModel
import com.tormeren.duobao.model.NormalListInfo
import com.tormeren.duobao.model.mine.WithdrawResultModel
import com.tormeren.duobao.repository.DuobaoRepository2
import com.dratetia.libraries.clui.multitype.Items

class WithDrawResultViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DuobaoRepository2(application)
    private val queryLiveData = MutableLiveData<String>()
    val itemsLiveData = MediatorLiveData<Items>()
    private var pos: String? = null
    private var more: String? = null

    init {
        // switchMap drops the previous fetch's LiveData when a new query arrives, so only the
        // latest request feeds handleResult.
        itemsLiveData.addSource(Transformations.switchMap(queryLiveData) { repository.getWithdrawLog(pos, it) }) {
            handleResult(it)
        }
    }

    fun search(arg: String?) {
        pos = null
        // Assigning the same string again still emits, so repeated calls fetch again.
        queryLiveData.value = arg
    }

    fun loadMore(arg: String?) {
        queryLiveData.value = arg
    }

    fun hasMore(): Boolean {
        return more == "1"
    }

    private fun handleResult(it: NormalListInfo<WithdrawResultModel>?) {
        val items = Items()
        if (it != null) {
            pos = it.pos
            more = it.more
            val list = it.list
            if (list == null) {
                Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
            } else {
                items.addAll(list)
            }
        } else {
            Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
        }
        // Each result replaces the list with just that page, or with an empty list after a
        // failure; a null response leaves pos and more unchanged.
        itemsLiveData.value = items
    }
}
