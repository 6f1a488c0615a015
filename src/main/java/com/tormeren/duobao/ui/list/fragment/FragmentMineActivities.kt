/*
 * Lists the activities the user joined, with ReviewActivityAdapter constructed with 2. Pages from
 * the view model's itemsLiveData are appended to the items field and shown in full. onRefresh
 * clears the field before searchKeyword starts over, and after each update the list may jump to a
 * position the view model supplies.
 */
package com.tormeren.duobao.ui.list.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.tormeren.duobao.R
import com.tormeren.duobao.extra.listfragment.ListFragment
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.list.adapter.ReviewActivityAdapter
import com.tormeren.duobao.viewmodel.MineActivitiesViewModel
import com.dratetia.libraries.clui.multitype.Items

class FragmentMineActivities : ListFragment<ReviewActivityAdapter>() {
    companion object {
        fun newInstance(): Fragment {
            return FragmentMineActivities()
        }
    }

    private lateinit var viewModel: MineActivitiesViewModel

    private val items = Items()
    private var keyId: String? = null

    override fun getAdapter(): ReviewActivityAdapter {
        return ReviewActivityAdapter(2)
    }

    override fun onLoadMore() {
        viewModel.refreshKeyword(keyId)
    }

    override fun onRefresh() {
        items.clear()
        viewModel.searchKeyword(keyId)
    }

    override fun setupViewModel(bundle: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(MineActivitiesViewModel::class.java)
        viewModel.itemsLiveData.observe(this, Observer {
            setData(it)
        })
        viewModel.searchKeyword(keyId)
    }

    fun setData(result: Items) {
        finishLoading()
        // An empty page disables load-more even if the view model still reports more.
        if (result.size > 0) {
            if (viewModel.hasMore()) {
                enableLoadMore()
            } else {
                disableLoadMore()
            }
        } else {
            disableLoadMore()
        }
        items.addAll(result)
        if (items.size <= 0) {
            items.add(DataEmptyProvider.EmptyModel("赶快去参加活动吧！", R.drawable.img_no_data_image))
        }
        setItems(items)
        notifyDataChanged()
        // Scroll to the position reported by the view model when it lies inside the list.
        var count = viewModel.takeRedPointCount()
        // Example: a count of 3 with 10 items scrolls row 3 to the top, while 0, a negative count
        // or 10 and above leave the scroll position alone. The cast requires the list to use a
        // LinearLayoutManager.
        if(count in 1..(items.size-1)) {
            (getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(count, 0)
        }
    }
}
