/*
 * Follows the same paging pattern for the message list: reload clears the pos cursor and loadMore
 * keeps it. Each response replaces itemsLiveData with just that page. Unlike the other lists, the
 * returned cursor is stored as its Gson JSON text.
 */
package com.tormeren.duobao.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.model.mine.MessageListInfo
import com.tormeren.duobao.repository.DuobaoRepository2
import com.dratetia.libraries.clui.multitype.Items
import com.google.gson.Gson

class MessageViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = DuobaoRepository2(application)

    private val gson = Gson()

    private var pos: String? = null
    private var moreFlag: String? = null

    private val refreshTrigger = MutableLiveData<Unit>()

    val itemsLiveData = MediatorLiveData<Items>()

    init {
        val result = Transformations.switchMap(refreshTrigger) {
            repository.getMessageList(pos)
        }
        itemsLiveData.addSource(result) {
            handleResult(it)
        }
    }

    fun reload() {
        pos = null
        refreshTrigger.value = Unit
    }

    fun loadMore() {
        refreshTrigger.value = Unit
    }

    private fun handleResult(data: MessageListInfo?) {
        val items = Items()
        if (data != null) {
            // Gson turns a null pos into the text "null", so the next loadMore sends that string
            // rather than a null cursor.
            pos = gson.toJson(data.pos)
            moreFlag = data.more
            if (data.list?.let { items.addAll(it) } == null) {
                Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
        }
        itemsLiveData.value = items
    }

    /**
     * True only when the last successful response had more equal to "1". It is false before any
     * response, and a failed response leaves the previous value in place.
     */
    fun hasMore(): Boolean = "1" == moreFlag
}
