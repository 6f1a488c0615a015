/*
 * Shows a screen of invited friends: a summary header with totals and a claimable reward, above a
 * paged list of friends grouped by date. Pull-to-refresh and a successful reward claim both go
 * through reload, which resets the page cursor and starts the summary request and the first-page
 * request together. Scrolling to the last row fetches the next page with the stored cursor. Paging
 * state lives in pageCursor, hasMore and pageRequestId, and each page response is merged into
 * items, regrouped with date headers and handed to the adapter.
 */
package com.tormeren.duobao.ui.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.common.share.ShareDialog
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.NormalListInfo
import com.tormeren.duobao.model.main.InviteStats
import com.tormeren.duobao.model.main.UserProfile
import com.tormeren.duobao.provider.DataEmptyProvider
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter
import com.tormeren.duobao.ui.main.provider.InviteDetailProvider
import com.tormeren.duobao.ui.main.provider.InviteDetailTitleModel
import com.tormeren.duobao.ui.main.provider.InviteDetailTitleProvider
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.viewmodel.GainCoinsViewModel
import com.tormeren.duobao.widget.refresh.DratetiaPtrRefresh
import com.tormeren.duobao.widget.servicedialog.NormalRewardTipDialog
import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.clutils.utils.DateUtils
import com.google.android.material.appbar.AppBarLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteDetailActivity : BaseActivity() {
    companion object {
        fun start(context: Context){
            context.startActivity(Intent(context,InviteDetailActivity::class.java))
        }
    }

    /**
     * Created on first access without synchronization, so it is read only from the main thread, as
     * every use here is.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this).get(GainCoinsViewModel::class.java) }
    private lateinit var shareHelper: ShareDialog
    private lateinit var mPtrRefresh: DratetiaPtrRefresh
    private lateinit var recList: RecyclerView
    private val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
    private lateinit var adapter: SimpleMultiTypeAdapter
    /**
     * Accumulated friend rows across pages; the adapter normally receives a regrouped copy from
     * addDateHeaders, and gets this list itself only when it holds the empty placeholder.
     */
    private val items = Items()
    /**
     * Cursor taken from the last page's pos field; null means the next load is the first page,
     * which also makes bindList clear items.
     */
    private var pageCursor: String? = null
    /**
     * Cleared before each scroll-triggered load so the scroll listener starts only one request at
     * a time; set again from the response's more flag, or to true on failure.
     */
    private var hasMore = true
    /**
     * Incremented for each page request; callbacks compare their captured id with it so only the
     * newest request's result is applied, e.g. a scroll load overtaken by a pull-to-refresh is
     * ignored.
     */
    private var pageRequestId = 0
    private var summaryLoading = false
    /**
     * Scratch state for addDateHeaders only, which resets it on every call.
     */
    private var lastDate = ""
    private lateinit var remindLayout: LinearLayout
    /**
     * Stateless listener that records a tracking event and opens a fixed web page in the in-app
     * browser.
     */
    private object RemindClickListener: View.OnClickListener{
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_friend_click", "好友明细提醒好友")
            CommonBrowserActivity.startWithUrl(v.context,"https://shortlink.example/url/5AcFzkeE")
        }
    }
    private lateinit var number1View:TextView
    private lateinit var number2View:TextView
    private lateinit var number3View:TextView
    private lateinit var numberCountView:TextView
    private lateinit var gainView:TextView

    private lateinit var appBar:AppBarLayout
    /**
     * True only while the app bar offset is 0, that is, fully expanded; stays false until the
     * first offset callback.
     */
    private var appBarExpanded = false
    override fun getLayoutId(): Int {
        return R.layout.activity_invite_detail
    }

    override fun initViews() {
        shareHelper = ShareDialog(this)
        toolbar.title = "好友明细"
        remindLayout = findViewById(R.id.ll_remind)
        mPtrRefresh = findViewById(R.id.ptr_refresh)
        number1View = findViewById(R.id.tv_number_1)
        number2View = findViewById(R.id.tv_number_2)
        number3View = findViewById(R.id.tv_number_3)
        appBar = findViewById(R.id.app_bar)
        appBar.addOnOffsetChangedListener(object : AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout> {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                appBarExpanded = verticalOffset == 0
            }
        })
        numberCountView = findViewById(R.id.tv_number_count)
        gainView = findViewById(R.id.tv_gain)
        recList = findViewById(R.id.rec_simple)
        recList.layoutManager = layoutManager
        adapter = SimpleMultiTypeAdapter()
        recList.adapter = adapter

        adapter.register(InviteDetailTitleModel::class.java, InviteDetailTitleProvider())
        adapter.register(UserProfile::class.java, InviteDetailProvider())
        // Three row types: date headers, friend rows and the empty-state placeholder.
        adapter.register(DataEmptyProvider.EmptyModel::class.java, DataEmptyProvider())

        mPtrRefresh.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Pull-to-refresh only while the app bar is fully expanded
                return appBarExpanded && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                reload()
            }
        })
        recList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = manager.itemCount
                val lastVisible = manager.findLastVisibleItemPosition()
                // Fires once the last row is visible, e.g. with 20 items when position 19 shows;
                // clearing hasMore first stops further scroll events from queuing more requests.
                if (hasMore && lastVisible >= totalItemCount - 1) {
                    hasMore = false
                    loadPage()
                }

            }
        })

        remindLayout.setOnClickListener(RemindClickListener)

        // The first load runs through onRefreshBegin, so it follows the same path as a manual
        // pull.
        mPtrRefresh.autoRefresh(true)

        observeGainResult()

    }

    /**
     * A null pageCursor makes the next bindList replace items rather than append, and the id bump
     * in loadPage makes callbacks of older page requests be ignored.
     */
    private fun reload() {
        pageCursor = null
        hasMore = true
        loadSummary()
        loadPage()
    }

    private fun observeGainResult() {
        viewModel.inviteRewardResult.observe(this, Observer {
            // Code 0 counts as success: the list and cached user info are refreshed and a reward
            // dialog is shown; any other code, or a null result, shows the message, which is null
            // for a null result.
            if (it!=null&&it.code==0){
                reload()
                LoginManager.refreshUserInfo(this)
                Tips.show(this,"领取成功")
                NormalRewardTipDialog.showInviteReward("3122",this)
            }else{
                Tips.show(this,it?.msg)
            }

        })
    }

    private fun loadSummary() {
        // summaryLoading guards the summary request while it is in flight; both callbacks clear it.
        if (!summaryLoading){
            summaryLoading = true
            val friendsDetail = CLData.create(DuobaoApi::class.java).friendsDetail
            friendsDetail.enqueue(object : Callback<ApiResponse<InviteStats>> {
                override fun onFailure(call: Call<ApiResponse<InviteStats>>, t: Throwable) {
                    summaryLoading = false
                    if (AppStateUtils.isActivityDestroyed(this@InviteDetailActivity)) return
                    Tips.show(this@InviteDetailActivity,"网络异常，请重试")
                }

                override fun onResponse(call: Call<ApiResponse<InviteStats>>, response: Response<ApiResponse<InviteStats>>) {
                    summaryLoading = false
                    if (AppStateUtils.isActivityDestroyed(this@InviteDetailActivity)) return
                    val body = response.body()
                    bindSummary(body?.data)
                }

            })
        }
    }

    private fun loadPage() {
        val requestId = ++pageRequestId
        val userFriends = CLData.create(DuobaoApi::class.java).getFriendDetailList(pageCursor)
        userFriends.enqueue(object : Callback<ApiResponse<NormalListInfo<UserProfile>>> {
            override fun onFailure(call: Call<ApiResponse<NormalListInfo<UserProfile>>>, t: Throwable) {
                // A stale request returns before touching hasMore or the refresh indicator;
                // otherwise hasMore becomes true so a later scroll can retry the same cursor.
                if (requestId != pageRequestId) return
                hasMore = true
                if (AppStateUtils.isActivityDestroyed(this@InviteDetailActivity)) return
                mPtrRefresh.refreshComplete()
                Tips.show(this@InviteDetailActivity,"网络异常，请重试")
            }

            override fun onResponse(call: Call<ApiResponse<NormalListInfo<UserProfile>>>, response: Response<ApiResponse<NormalListInfo<UserProfile>>>) {
                if (requestId != pageRequestId) return
                if (AppStateUtils.isActivityDestroyed(this@InviteDetailActivity)) return
                mPtrRefresh.refreshComplete()
                val body = response.body()
                // A null body passes null, which leaves items unchanged, shows the placeholder if
                // items is empty, and ends paging.
                bindList(body?.data)
            }

        })
    }

    private fun bindList(it:NormalListInfo<UserProfile>?) {
        if (it != null) {
            it.list?.let {
                // Only the first page replaces the accumulated rows; later pages append.
                if (pageCursor == null) items.clear()
                items.addAll(it)
                // The regrouped list holds only friend rows and headers, so a placeholder left in
                // items by an earlier empty result is not shown once rows arrive.
                val addDetatHeaders = addDateHeaders(items)
                adapter.updateItems(addDetatHeaders)
            }
        }
        // Also reached when the response or its list is null; the placeholder goes into items
        // itself and the raw list is shown.
        if (items.isEmpty()) {
            items.add(DataEmptyProvider.EmptyModel("赶紧去邀请好友加入吧！", R.drawable.img_no_data_image))
            adapter.updateItems(items)
        }
        /**
         * 更新下一页游标
         */
        pageCursor = it?.pos
        // Any value other than "1", or a null response, stops scroll loading until the next
        // reload.
        hasMore = it?.more == "1"
    }

    private fun bindSummary(result: InviteStats?) {
        number1View.text = result?.totalNum
        number2View.text = result?.todayIncreaseNum
        number3View.text = result?.totalMoney?.let { "+${it}元" }
        // The claim button is dimmed and disabled when the pending amount is null, blank or
        // exactly "0"; any other string enables it.
        if (result?.waitReceiveMoney.isNullOrBlank()||result?.waitReceiveMoney=="0"){
            gainView.alpha = 0.3f
            gainView.isEnabled = false
        }else{
            gainView.alpha = 1f
            gainView.isEnabled = true
        }
        numberCountView.text = result?.waitReceiveMoney?.let { "+${it}元" }
        // Replaced on each bind, so a click always sends the waitReceiveTypes of the latest
        // summary.
        gainView.setOnClickListener { v ->
            EventTracker.trackEvent(v.context, "db_friend_click", "好友明细领取奖励")
            viewModel.triggerInviteReward(result?.waitReceiveTypes)
        }

    }

    // Inserts a date header before each friend whose active date differs from the previous one
    private fun addDateHeaders(items: Items): Items {
        // Example: friends active on days A, A, B give header A, friend, friend, header B, friend.
        // A friend with no lastActiveTime gets no header and leaves lastDate unchanged, so the
        // next dated friend is compared with the last dated one.
        lastDate = ""
        val res = Items()
        // Only UserProfile entries are copied, so the headers are rebuilt from scratch on every
        // call.
        items.forEach {
            if (it is UserProfile) {
                val formatTime = it.lastActiveTime?.toLong()?.let { it1 -> DateUtils.formatDate(it1, "yyyy-MM-dd") }
                if (formatTime != null) {
                    if (lastDate != formatTime) {
                        lastDate = formatTime
                        res.add(InviteDetailTitleModel(formatTime))
                    }
                }
                res.add(it)
            }
        }
        return res
    }

}
