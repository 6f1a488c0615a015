/*
 * Shows coin detail records grouped under per-day date headers. Each page the view model publishes
 * through its items LiveData is appended by setData to the items field, which holds every page
 * since the last refresh. setData then rebuilds the whole shown list with headers and hands it to
 * the list fragment. onRefresh clears that store before asking for the first page, so old and new
 * records are never mixed.
 */
package com.tormeren.duobao.ui.list.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tormeren.duobao.R
import com.tormeren.duobao.extra.listfragment.ListFragment
import com.tormeren.duobao.model.main.CoinDetailModel
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.list.adapter.CoinsDetailAdapter
import com.tormeren.duobao.ui.list.provider.TimeProviderModel
import com.tormeren.duobao.viewmodel.CoinsDetailViewModel
import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.support.clutils.utils.DateUtils

class FragmentCoinsDetail : ListFragment<CoinsDetailAdapter>() {
    companion object {
        fun newInstance(): Fragment {
            return FragmentCoinsDetail()
        }
    }

    private lateinit var viewModel: CoinsDetailViewModel
    private var lastDate: String = ""
    private val items = Items()

    override fun getAdapter(): CoinsDetailAdapter {
        return CoinsDetailAdapter()
    }

    override fun onLoadMore() {
        viewModel.loadMore()
    }

    override fun onRefresh() {
        items.clear()
        viewModel.refresh()
    }

    override fun setupViewModel(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(CoinsDetailViewModel::class.java)
        viewModel.items.observe(this, Observer { items ->
            setData(items)
        })
        viewModel.refresh()
    }

    fun setData(result: Items) {
        finishLoading()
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
        // The grouped list is a new local copy, so the empty placeholder added below never enters
        // the stored pages.
        val items = groupByDate(items)
        if (items.size <= 0) {
            items.add(
                DataEmptyProvider.EmptyModel(
                    "没有流量币明细哦！",
                    R.drawable.img_no_data_image
                )
            )
        }
        setItems(items)
        notifyDataChanged()
    }

    // Inserts a date header before the first record of each day.
    private fun groupByDate(items: Items): Items {
        // Reset on every rebuild; otherwise a first record on the same day as the previous
        // rebuild's last record would get no header.
        lastDate = ""
        val list = Items()
        for (item in items) {
            // Only CoinDetailModel entries are kept, and any other item is dropped. Records whose
            // ctime is null get no header and fall under the previous one. Example: records on day
            // A, day A, day B give header A, record, record, header B, record.
            if (item is CoinDetailModel) {
                val date = item.ctime?.toLong()?.let {
                    DateUtils.format(
                        it,
                        "yyyy-MM-dd"
                    )
                }
                if (date != null && lastDate != date) {
                    lastDate = date
                    list.add(TimeProviderModel(lastDate))
                }
                list.add(item)
            }
        }
        return list
    }
}
