/*
 * Shows the stored user avatar inside an inflated layout with 16dp of left padding, and reloads it
 * from UserPrefs whenever a UserInfoEvent is posted on the default EventBus. The view registers
 * itself on the bus while it is being built and unregisters when the given lifecycle owner reaches
 * ON_DESTROY, so that owner sets how long it keeps receiving events.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.tormeren.duobao.R
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.model.user.UserPrefs
import com.dratetia.support.clutils.utils.DisplayUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PersonImgView(context: Context, lifecycleOwner: LifecycleOwner) : FrameLayout(context) {

    private val mainView: View
    private val avatarView: SimpleDraweeView

    init {
        mainView = LayoutInflater.from(context).inflate(R.layout.widget_person_img, this, true)
        avatarView = mainView.findViewById(R.id.person_img)
        setPadding(DisplayUtils.dip2px(16f), 0, 0, 0)
        avatarView.setImageURI(UserPrefs.getStringValue(context, UserPrefs.PREFS_AVATAR))
        EventBus.getDefault().register(this)
        // Tying unregistration to the owner's destroy event keeps the default bus from holding
        // this view after its screen is gone.
        lifecycleOwner.lifecycle.addObserver(object: LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                unregisterBus()
            }
        })
    }

    private fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * The event's contents are ignored; the avatar URI is re-read from UserPrefs each time.
     */
    @Subscribe
    fun updateUser(event: UserInfoEvent) {
        avatarView.setImageURI(UserPrefs.getStringValue(context, UserPrefs.PREFS_AVATAR))
    }
}
