/*
 * Loads the past-activity list page by page for a base activity id and posts each page as Items.
 * search clears the pos cursor before firing the trigger, so the switchMap lambda, which reads pos
 * when it runs, asks for the first page. loadMore keeps the cursor that handleResult stored from
 * the previous response.
 */
package com.tormeren.duobao.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.model.main.MainListDataModel
import com.tormeren.duobao.repository.DuobaoRepository2
import com.dratetia.libraries.clui.multitype.Items

class ListActivitiesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = DuobaoRepository2(application)

    private var pos: String? = null
    private var moreFlag: String? = null

    private val baseActivityIdTrigger = MutableLiveData<String>()

    val itemsLiveData = MediatorLiveData<Items>()

    init {
        val result = Transformations.switchMap(baseActivityIdTrigger) {
            repository.getPastList(pos, it)
        }
        itemsLiveData.addSource(result) {
            handleResult(it)
        }
    }

    fun search(baseActivityId: String?) {
        pos = null
        baseActivityIdTrigger.value = baseActivityId
    }

    fun loadMore(baseActivityId: String?) {
        baseActivityIdTrigger.value = baseActivityId
    }

    private fun handleResult(data: MainListDataModel?) {
        val items = Items()
        if (data != null) {
            pos = data.pos
            moreFlag = data.more
            // addAll returns a Boolean, so this expression is null only when list is null. An
            // empty but present list shows no toast.
            if (data.list?.let { items.addAll(it) } == null) {
                Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
        }
        // Only the newly fetched page is posted, or an empty Items on failure; appending to
        // earlier pages is left to the observer.
        itemsLiveData.value = items
    }

    fun hasMore(): Boolean = "1" == moreFlag
}
