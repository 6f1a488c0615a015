/*
 * Shows a pull-to-refresh list with an optional header item followed by paged play items, all fed
 * by a view model. Header and list pages arrive through two separate observed streams, and each
 * rebuild puts the header first and then the accumulated items. The cursor `pos` drives paging:
 * when it is null or empty, the next page replaces the list; otherwise the page is appended. Every
 * resume, and a task that repeats every ten seconds on `handler`, restart loading from the first
 * page.
 */
package com.tormeren.duobao.ui.main.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.model.main.MainHeadModel
import com.tormeren.duobao.model.main.MainListDataModel
import com.tormeren.duobao.model.main.PlayItem
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter
import com.tormeren.duobao.ui.main.BaseFragment
import com.tormeren.duobao.ui.main.provider.MainHeadProvider
import com.tormeren.duobao.ui.main.provider.MainItemProvider
import com.tormeren.duobao.ui.main.viewmodel.MainDataViewModel
import com.tormeren.duobao.ui.main.widget.CoinNumberView
import com.tormeren.duobao.ui.main.widget.PersonImgView
import com.tormeren.duobao.widget.refresh.DratetiaPtrRefresh
import com.tormeren.duobao.widget.toolbar.ClToolbar
import com.dratetia.libraries.clui.multitype.Items
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class FragmentMain : BaseFragment() {
    private lateinit var mainView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleBar: ClToolbar
    private lateinit var adapter: SimpleMultiTypeAdapter
    /**
     * Paging cursor copied from the last received page; null means the next load starts over.
     */
    private var pos: String? = null
    private lateinit var mPtrRefresh: DratetiaPtrRefresh
    /**
     * Set only from a page whose `more` is "1"; the scroll listener clears it before requesting,
     * so one request goes out per page.
     */
    var isloadMore = false
    private var pageData: MainListDataModel? = null
    private var header: MainHeadModel? = null
    private val viewModel:MainDataViewModel by lazy { ViewModelProviders.of(this).get(MainDataViewModel::class.java) }

    /**
     * Play items gathered across pages, kept apart from the header so a header update can rebuild
     * the list without fetching again.
     */
    private val items = mutableListOf<PlayItem>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept and reused when the view is recreated, so setup and observer
        // registration happen only once.
        if (!this::mainView.isInitialized) {
            mainView = LayoutInflater.from(context).inflate(R.layout.fragment_tab_main, container, false)
            initViews()
            setupToolbar()
            observeViewModel()
        }
        return mainView
    }

    private fun observeViewModel() {
        // Starts the self-repeating reload before the first requests are sent.
        scheduleRefresh()
        viewModel.requestHead()
        viewModel.loadList(pos)
        viewModel.headData.observe(this, Observer {
            header = it
            updateListItems()
        })
        viewModel.listData.observe(this, Observer {
            mPtrRefresh.refreshComplete()
            pageData = it
            updateFromPageData()
        })
        // Auto-refresh ends in `onRefreshBegin`, which calls `resetAndLoad` and requests the
        // header and first page once more.
        mPtrRefresh.autoRefresh(true)
    }

    /**
     * Runs when only the header changes, reusing the items already gathered.
     */
    private fun updateListItems() {
        val items = Items()
        header?.let {
            items.add(it)
        }
        items.addAll(this.items)
        adapter.updateItems(items)
    }

    private fun updateFromPageData() {
        val items = Items()
        header?.let {
            items.add(it)
        }
        pageData?.let {
            // The list is cleared only when this page was requested from the start. A page that
            // follows a non-empty cursor is added after the existing items.
            if (pos.isNullOrEmpty()) {
                this.items.clear()
            }
            // The cursor from the response is what `requestPage` sends next.
            pos = it.pos
            isloadMore = it.more == "1"
            it.list?.let { itms -> this.items.addAll(itms) }
            items.addAll(this.items)
        }
        adapter.updateItems(items)
    }

    private fun initViews() {
        recyclerView = mainView.findViewById(R.id.recycler_view)
        titleBar = mainView.findViewById(R.id.navigationBar)
        mPtrRefresh = mainView.findViewById(R.id.ptr_refresh)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        adapter = SimpleMultiTypeAdapter()
        registerProviders()
        recyclerView!!.adapter = adapter
        mPtrRefresh!!.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                resetAndLoad()
            }
        })
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lyNm = recyclerView.layoutManager as LinearLayoutManager
                val itemCount = lyNm.itemCount
                val lastVisibleItemPosition = lyNm.findLastVisibleItemPosition()
                // With a header and 20 items, `itemCount` is 21, so the request fires once
                // position 20 becomes visible.
                if (isloadMore && lastVisibleItemPosition >= itemCount - 1) {
                    isloadMore = false
                    requestPage()
                }
            }
        })
    }

    private fun registerProviders() {
        adapter.register(MainHeadModel::class.java, MainHeadProvider())
        adapter.register(PlayItem::class.java, MainItemProvider(1))
    }

    private fun setupToolbar() {
        titleBar.title = "活动"
        titleBar.addViewWithGravity(CoinNumberView(requireActivity(), this), Gravity.RIGHT)
        titleBar.addViewWithGravity(PersonImgView(requireActivity(), this), Gravity.LEFT)
        ClToolbar.attach(activity, titleBar)
    }

    private fun requestPage() {
        viewModel.loadList(pos)
    }

    private fun resetAndLoad() {
        pos = null
        viewModel.requestHead()
        viewModel.loadList(pos)
    }

    override fun onResume() {
        super.onResume()
        // Ends any refresh indicator still showing before the reset load.
        mPtrRefresh.refreshComplete()
        resetAndLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending `scheduleRefresh` callbacks, which stops the repeating reload.
        handler.removeCallbacksAndMessages(null)
    }

    fun scheduleRefresh() {
        // Each run posts the next run before loading, so reloads repeat every 10000 ms until
        // `onDestroy`, and each one resets the cursor.
        handler.postDelayed({
            scheduleRefresh()
            pos = null
            viewModel.loadList(pos)
        }, 10000)
    }
}
