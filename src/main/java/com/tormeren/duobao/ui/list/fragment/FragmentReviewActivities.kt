/*
 * Lists earlier activities for one id, with ReviewActivityAdapter constructed with 3. newInstance
 * stores the id in the fragment arguments under "key_id", setupViewModel reads it back, and the
 * same id goes to every search and loadMore call. Pages that arrive through itemsLiveData are
 * appended to the items field and shown together.
 */
package com.tormeren.duobao.ui.list.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tormeren.duobao.R
import com.tormeren.duobao.extra.listfragment.ListFragment
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.list.adapter.ReviewActivityAdapter
import com.tormeren.duobao.viewmodel.ListActivitiesViewModel
import com.dratetia.libraries.clui.multitype.Items

class FragmentReviewActivities : ListFragment<ReviewActivityAdapter>() {
    companion object {
        fun newInstance(str: String?): Fragment {
            val fragment = FragmentReviewActivities()
            val bundle = Bundle()
            // Keeping the id in arguments rather than in a field lets it survive when the system
            // recreates the fragment.
            bundle.putString("key_id", str)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var viewModel: ListActivitiesViewModel
    private val items = Items()
    private var keyId: String? = null

    override fun getAdapter(): ReviewActivityAdapter {
        return ReviewActivityAdapter(3)
    }

    override fun onLoadMore() {
        viewModel.loadMore(keyId)
    }

    /**
     * Clearing first makes the next published page replace what is shown rather than extend it.
     */
    override fun onRefresh() {
        items.clear()
        viewModel.search(keyId)
    }

    override fun setupViewModel(bundle: Bundle?) {
        // Must run before the first search call below, or that search would use a null id.
        keyId = arguments?.getString("key_id")
        viewModel = ViewModelProviders.of(this).get(ListActivitiesViewModel::class.java)
        viewModel.itemsLiveData.observe(this, Observer {
            setData(it)
        })
        viewModel.search(keyId)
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
        // When no page has returned rows, the list shows only this placeholder.
        if (items.size <= 0) {
            items.add(DataEmptyProvider.EmptyModel("没有往期活动哦！", R.drawable.img_no_data_image))
        }
        setItems(items)
        notifyDataChanged()
    }
}
