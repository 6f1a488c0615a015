/*
 * Shows one category of withdrawal records as a paged list. The type given to newInstance is
 * stored in the arguments, read back in setupViewModel and passed to every search and loadMore
 * call. Each page the view model publishes reaches setData, which appends it to the fragment's own
 * items, sets the load-more state and hands the list to the adapter.
 */
package com.tormeren.duobao.ui.list.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tormeren.duobao.R
import com.tormeren.duobao.extra.listfragment.ListFragment
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.list.adapter.WithDrawResultListAdapter
import com.tormeren.duobao.viewmodel.WithDrawResultViewModel
import com.dratetia.libraries.clui.multitype.Items

/**
 * 提现记录列表
 */
class FragmentWithDrawList : ListFragment<WithDrawResultListAdapter>() {

    private var withdrawType: String? = null

    private lateinit var viewModel: WithDrawResultViewModel
    private val items = Items();

    override fun getAdapter(): WithDrawResultListAdapter {
        return WithDrawResultListAdapter()
    }

    override fun onLoadMore() {
        viewModel.loadMore(withdrawType)
    }

    override fun onRefresh() {
        // Pages build up in items since the last refresh, so it is emptied here before searching
        // again; otherwise old rows would stay above the new ones.
        items.clear()
        viewModel.search(withdrawType)
    }

    override fun setupViewModel(bundle: Bundle?) {
        // The type stays null if the arguments were not set through newInstance.
        withdrawType = arguments?.getString(CATEGORY_TYPE)
        viewModel = ViewModelProviders.of(this).get(WithDrawResultViewModel::class.java)
        viewModel.itemsLiveData.observe(this, Observer<Items> {
            setData(it)
        })

        viewModel.search(withdrawType)
    }

    fun setData(data: Items) {
        finishLoading()
        // Load more stays on only when this page had rows and the view model reports more to come;
        // an empty page turns it off.
        if (data.size > 0) {
            if (viewModel.hasMore()) {
                enableLoadMore()
            } else {
                disableLoadMore()
            }
        } else {
            disableLoadMore()
        }
        this.items.addAll(data)
        // When nothing has built up, one empty-state row with a message and image is shown instead
        // of a blank list.
        if (this.items.size <= 0) {
            this.items.add(DataEmptyProvider.EmptyModel("没有提现记录哦！", R.drawable.img_no_data_image))
        }
        setItems(this.items)
        notifyDataChanged()
    }

    companion object {
        public fun newInstance(type: String?): Fragment {
            val fragment = FragmentWithDrawList()
            val args = Bundle()
            args.putString(CATEGORY_TYPE, type)
            fragment.arguments = args
            return fragment
        }

        private const val CATEGORY_TYPE = "WITHDRAW_TYPE"
    }
}
