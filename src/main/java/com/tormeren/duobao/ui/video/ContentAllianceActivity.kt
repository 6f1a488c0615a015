/*
 * Hosts a content page fragment loaded through the KsAdSDK load manager and lays a reward view
 * over it, which shows once the view model publishes data. The view model is refreshed at start,
 * when the reward view's timer ends, and when an EventBus ViewPosition event with state 1 arrives.
 * Each non-null emission shows the overlay and updates its bonus. Registering with EventBus in
 * onCreate is paired with unregistering in onDestroy.
 */
package com.tormeren.duobao.ui.video

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppDefine
import com.tormeren.duobao.event.ViewPosition
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.ui.main.viewmodel.MobileDataViewModel
import com.tormeren.duobao.ui.main.widget.MainRewardView
import com.dratetia.support.clutils.utils.StatusBarUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ContentAllianceActivity : FragmentActivity() {
    /**
     * Scoped to this activity through ViewModelProviders and created on first access, so the
     * callbacks and the observer below share one instance.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(MobileDataViewModel::class.java) }
    private val rewardHelper: RewardController by lazy {RewardController(this) }
    private lateinit var mrView: MainRewardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emptycontainer)
        initWindow()
        EventBus.getDefault().register(this)
        val mContentPage = KsAdSDK.getLoadManager().loadContentPage(KsScene.Builder(AppDefine.KS_ID).build())
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved,
        // instead of throwing.
        supportFragmentManager.beginTransaction().replace(R.id.container, mContentPage.fragment).commitAllowingStateLoss()
        mrView = findViewById(R.id.mr_view)
        // Kept hidden until the first non-null data arrives.
        mrView.visibility = View.GONE
        mrView.setCallBack(object : MainRewardView.Callback {
            override fun onTimeUp() {
                viewModel.refreshSource()
            }
            
            override fun onClaim() {
                rewardHelper.requestAction(1)
            }
        })
        viewModel.refreshSource()
        viewModel.mobileData.observe(this, Observer { data ->
            if (data != null) {
                mrView.visibility = View.VISIBLE
                mrView.setBonusView(data.bonus)
            }
        })
    }

    private fun initWindow() {
        StatusBarUtils.setTranslucentStatus(this, true)
        // An alpha of 00 makes the status bar fully transparent over the translucent status set
        // just above.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#00ffffff"))
        StatusBarUtils.setLightStatusBar(this, true)
    }

    @Subscribe
    fun updateData(event: ViewPosition) {
        // Only state 1 triggers a refresh; any other state is ignored.
        if (event.state == 1) {
            viewModel.refreshSource()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the bus from delivering ViewPosition events to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

}
