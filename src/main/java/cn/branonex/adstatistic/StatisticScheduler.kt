package cn.branonex.adstatistic

import cn.branonex.adstatistic.event.EventRecorder
import java.util.Timer
import kotlin.concurrent.timer

/**
 * Uploads the stored ad events every half hour, so rows that never reach the count threshold are
 * sent too.
 */
internal object StatisticScheduler {

    private const val PERIOD_MS = 30 * 60 * 1000L

    private var timer: Timer? = null

    @Synchronized
    fun start() {
        if (timer == null) {
            timer = timer("ad-statistic", true, PERIOD_MS, PERIOD_MS) { EventRecorder.uploadEvents() }
        }
    }
}
