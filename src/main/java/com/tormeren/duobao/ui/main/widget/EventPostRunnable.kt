package com.tormeren.duobao.ui.main.widget

import com.tormeren.duobao.event.TabSelectEvent
import org.greenrobot.eventbus.EventBus

/**
 * One shared instance, so every delayed post reuses it. Each run posts TabSelectEvent(1) on the
 * default EventBus.
 */
object EventPostRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(TabSelectEvent(1))
    }
}
