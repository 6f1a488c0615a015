/*
 * Loads the coin log one page at a time into items. Both refresh and loadMore fire pageRequest,
 * and the switchMap then calls getCoinLog with the current pos cursor. onDataLoaded stores the
 * cursor and the more flag from the reply and emits that page's entries. Each emission holds only
 * the latest page, so an observer must append pages itself.
 */
package com.tormeren.duobao.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import android.widget.Toast
import com.tormeren.duobao.model.main.CoinListDetailModel
import com.tormeren.duobao.repository.DuobaoRepository2
import com.dratetia.libraries.clui.multitype.Items

class CoinsDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: DuobaoRepository2 = DuobaoRepository2(application)

    private val pageRequest: MutableLiveData<Unit> = MutableLiveData()

    /**
     * Cursor sent with the next request. Null asks for the first page, and each loaded page
     * overwrites it.
     */
    private var pos: String? = null

    /**
     * The more flag from the last reply. hasMore is true only when the flag is exactly "1".
     */
    private var more: String? = null


    val items: MediatorLiveData<Items> = MediatorLiveData()

    init {
        items.addSource(Transformations.switchMap(pageRequest) {
            repository.getCoinLog(pos)
        }) {
            onDataLoaded(it)
        }
    }

    fun refresh() {
        // The cursor is cleared before the trigger, so the switchMap lambda reads null and
        // requests the first page.
        pos = null
        pageRequest.value = Unit
    }

    fun loadMore() {
        pageRequest.value = Unit
    }

    fun hasMore(): Boolean {
        return "1" == more
    }

    /**
     * A null model or a null list shows a network-failure toast and still emits an empty Items.
     * When the model is null, pos and more keep their old values. When only the list is null, both
     * are updated from the reply.
     */
    private fun onDataLoaded(detail: CoinListDetailModel?) {
        val newItems = Items()
        if (detail != null) {
            pos = detail.pos
            more = detail.more
            val list = detail.list
            if (list != null) {
                newItems.addAll(list)
            } else {
                Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
        }
        items.value = newItems
    }
}
