/*
 * Shows the message list page by page. The view model publishes each page through itemsLiveData,
 * setData appends it to the items field and shows the accumulated list, and onRefresh clears that
 * field before reloading from the start.
 */
package com.tormeren.duobao.ui.list.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tormeren.duobao.R
import com.tormeren.duobao.extra.listfragment.ListFragment
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.list.adapter.MessageListAdapter
import com.tormeren.duobao.viewmodel.MessageViewModel
import com.dratetia.libraries.clui.multitype.Items

class FragmentMessageList : ListFragment<MessageListAdapter>() {
    companion object {
        fun newInstance(): Fragment {
            return FragmentMessageList()
        }
    }

    private lateinit var viewModel: MessageViewModel
    private val items = Items()
    override fun getAdapter(): MessageListAdapter {
        return MessageListAdapter()
    }

    override fun onLoadMore() {
        viewModel.loadMore()
    }

    override fun onRefresh() {
        items.clear()
        viewModel.reload()
    }

    override fun setupViewModel(bundle: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
        viewModel.itemsLiveData.observe(this, Observer { setData(it) })
        viewModel.reload()
    }

    fun setData(result: Items) {
        finishLoading()
        // Load-more stays on only when this page brought rows and the view model reports more; an
        // empty page always turns it off.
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
        // The placeholder is added only when nothing at all has accumulated, not when just this
        // page is empty.
        if (items.size <= 0) {
            items.add(DataEmptyProvider.EmptyModel("没有消息哦！", R.drawable.img_no_data_image))
        }
        setItems(items)
        notifyDataChanged()
    }
}
