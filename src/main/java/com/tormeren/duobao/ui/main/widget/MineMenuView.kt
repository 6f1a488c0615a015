/*
 * Builds a horizontal menu row with a settings icon and a message icon, and puts a numeric badge
 * on the message icon. The badge count is read from user preferences when the view is created and
 * again on each RedDotEvent posted to the default EventBus. The view registers on the bus in its
 * initializer and unregisters when the given lifecycle owner reaches ON_DESTROY, so the owner's
 * lifetime bounds how long the bus holds this view.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.graphics.Color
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
import com.tormeren.duobao.event.RedDotEvent
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.ui.list.ListInfoActivity
import com.tormeren.duobao.ui.setting.SettingActivity
import com.dratetia.support.clutils.utils.DisplayUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import q.rorbin.badgeview.QBadgeView

class MineMenuView(context: Context, lifecycleOwner: LifecycleOwner) : LinearLayout(context) {

    private val mainView: View
    private val badgeView: q.rorbin.badgeview.Badge
    private val messageIcon: ImageView


    init {
        // With attachToRoot true, inflate returns this view, so the findViewById calls on mainView
        // search this view's inflated children.
        mainView = LayoutInflater.from(context).inflate(R.layout.widget_menu_mine, this, true)
        setPadding(0, 0, DisplayUtils.dp(16f), 0)
        orientation = HORIZONTAL
        EventBus.getDefault().register(this)
        mainView.findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "设置")
            SettingActivity.start(it.context)
        }
        messageIcon = mainView.findViewById(R.id.iv_message)
        messageIcon.setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "消息")
            ListInfoActivity.startMessageList(it.context)
        }
        // The badge is bound to messageIcon and styled once here; later updates only change its
        // text or hide it.
        badgeView = QBadgeView(context).bindTarget(messageIcon)
                .setBadgeTextSize(10f, true)
                .setBadgePadding(5f, false)
                .setShowShadow(false)
                .setBadgeBackgroundColor(Color.parseColor("#F65348"))
        val notifyNumber = UserPrefs.getIntValue(context, UserPrefs.PREFS_NOTIFY_NUMBER)
        // A count of zero or below hides the badge without animation; for example, 3 shows "3" and
        // 0 hides it.
        if (notifyNumber > 0) {
            badgeView.setBadgeText(notifyNumber.toString())
        } else {
            badgeView.hide(false)
        }
        // Unregistering on the owner's ON_DESTROY keeps the bus from holding this view after the
        // screen is gone.
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                unregisterEventBus()
            }
        })
    }

    private fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Ignores the event's content and rereads the stored count, so whoever posts RedDotEvent must
     * write the preference first.
     */
    @Subscribe
    fun updateRedPoint(event: RedDotEvent) {
        val notifyNumber = UserPrefs.getIntValue(context, UserPrefs.PREFS_NOTIFY_NUMBER)
        if (notifyNumber > 0) {
            badgeView.setBadgeText(notifyNumber.toString())
        } else {
            badgeView.hide(false)
        }
    }

    @Subscribe
    fun updateUser(event: UserInfoEvent) {

    }

}
