package com.tormeren.duobao.extra.listfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.libraries.clui.multitype.Items
import com.tormeren.duobao.R
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

/**
 * A pull-to-refresh list: pulling down calls onRefresh, scrolling to the last row calls onLoadMore
 * while load-more is enabled. The subclass sets up its view model once, in onCreate, and hands
 * each result to setItems and notifyDataChanged.
 */
abstract class ListFragment<A : ListAdapter> : Fragment() {
    private lateinit var listAdapter: A
    private var refreshLayout: PtrFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private var loadMoreEnabled = false
    private var loading = false

    abstract fun getAdapter(): A

    abstract fun onLoadMore()

    abstract fun onRefresh()

    abstract fun setupViewModel(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listAdapter = getAdapter()
        loading = true
        setupViewModel(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list_normal, container, false)
        val list: RecyclerView = view.findViewById(R.id.list_recycler)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = listAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val last = (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (loadMoreEnabled && !loading && last >= listAdapter.itemCount - 1) {
                    loading = true
                    onLoadMore()
                }
            }
        })
        val refresh: PtrFrameLayout = view.findViewById(R.id.list_refresh)
        refresh.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loading = true
                onRefresh()
            }
        })
        recyclerView = list
        refreshLayout = refresh
        return view
    }

    /** Ends the pull-to-refresh animation and lets the next load start. */
    fun finishLoading() {
        loading = false
        refreshLayout?.refreshComplete()
    }

    fun enableLoadMore() {
        loadMoreEnabled = true
    }

    fun disableLoadMore() {
        loadMoreEnabled = false
    }

    fun setItems(items: Items) {
        listAdapter.items = items
    }

    fun notifyDataChanged() {
        listAdapter.notifyDataSetChanged()
    }

    fun getLayoutManager(): RecyclerView.LayoutManager? = recyclerView?.layoutManager
}
