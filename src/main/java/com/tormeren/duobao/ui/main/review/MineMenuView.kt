/*
 * Builds a horizontal menu bar from widget_menu_mine. It hides the message icon and makes the
 * settings icon record a click event before opening SettingActivity. The view registers with
 * EventBus when constructed and unregisters when the given LifecycleOwner reaches ON_DESTROY, so
 * the bus stops holding it once the owner is gone.
 */
package com.tormeren.duobao.ui.main.review

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.ui.setting.SettingActivity
import com.dratetia.support.clutils.utils.DisplayUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineMenuView : LinearLayout {
    private val mainView: View

    /**
     * lifecycleOwner is used only to tie EventBus unregistration to the owner's destroy event.
     */
    constructor(context: Context, lifecycleOwner: LifecycleOwner) : super(context) {
        mainView = LayoutInflater.from(context)
            .inflate(R.layout.widget_menu_mine, this, true)
        // 16dp of right padding, converted to pixels for setPadding.
        setPadding(0, 0, DisplayUtils.dp2px(16f), 0)
        mainView.findViewById<View>(R.id.iv_message).visibility = View.GONE
        orientation = HORIZONTAL
        // EventBus register requires the class to have at least one @Subscribe method. updateUser
        // fulfils that requirement.
        EventBus.getDefault().register(this)
        mainView.findViewById<ImageView>(R.id.iv_setting).setOnClickListener { v ->
            EventTracker.trackEvent(v.context, "db_page_click", "设置")
            SettingActivity.start(v.context)
        }

        // Unregister from the event bus when the owner is destroyed
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                unregisterEventBus()
            }
        })
    }


    /**
     * Called only from the ON_DESTROY observer.
     */
    private fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives UserInfoEvent posts while the view is registered. Its presence lets register
     * succeed.
     */
    @Subscribe
    fun updateUser(event: UserInfoEvent) {
    }
}
