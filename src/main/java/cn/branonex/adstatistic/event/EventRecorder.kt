/*
 * Records analytics events by type on a background thread and decides when to start an upload.
 * record hands the type to TypeRecordTask on the shared AsyncTask pool. That task inserts a row
 * into the event database, stamped with the current time in milliseconds as a string. It then
 * calls dispatchType, which either uploads at once or waits until enough rows have built up. The
 * sending itself is left to StatisticUploader, which drops a request while another upload is still
 * running.
 */
package cn.branonex.adstatistic.event

import android.os.AsyncTask
import android.util.Log
import cn.branonex.adstatistic.AdStatistic
import cn.branonex.adstatistic.db.AdEventDbUtils
import cn.branonex.adstatistic.model.AnalyticsEvent
import cn.branonex.adstatistic.upload.StatisticUploader
import cn.branonex.adstatistic.utils.AdStatisticPrefs

object EventRecorder {

    /** 获取广告ID video */
    fun getAdChannel(): String? {
        return AdStatisticPrefs.videoId
    }

    /** 获取广告ID info */
    fun getAdCode(): String? {
        return AdStatisticPrefs.infoId
    }

    /** 获取广告ID splash */
    fun getAdVersion(): String? {
        return AdStatisticPrefs.splashId
    }

    //record
    fun record(type: String) {
        // Returns at once, and the insert and any upload happen on a pool thread, so two calls
        // made one after the other may be stored in either order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(TypeRecordTask(type))
    }

    /**
     * Types 3–5 attach the stored video id, 6–7 (splash show/click) the splash id and 8–9 (info ad
     * show/click) the info id. Types 1, 2 and 10 attach none, and an unknown type inserts nothing
     * but is still dispatched.
     */
    internal class TypeRecordTask(private val type: String) : Runnable {
        override fun run() {
            when (type) {
                "1" -> {
                    // Type 1 is stored only when consumeActivation returns true. dispatchType
                    // still runs afterwards and starts an upload even when nothing was inserted.
                    if (AdStatisticPrefs.consumeActivation()) {
                        val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                        dbUtils.insert(AnalyticsEvent(type, null, System.currentTimeMillis().toString()))
                    }
                }
                "2" -> {
                    val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                    dbUtils.insert(AnalyticsEvent(type, null, System.currentTimeMillis().toString()))
                }
                "3", "4", "5" -> {
                    val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                    dbUtils.insert(AnalyticsEvent(type, getAdChannel(), System.currentTimeMillis().toString()))
                }
                "6", "7" -> {
                    val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                    dbUtils.insert(AnalyticsEvent(type, getAdVersion(), System.currentTimeMillis().toString()))
                }
                "8", "9" -> {
                    val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                    dbUtils.insert(AnalyticsEvent(type, getAdCode(), System.currentTimeMillis().toString()))
                }
                "10" -> {
                    val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                    dbUtils.insert(AnalyticsEvent(type, null, System.currentTimeMillis().toString()))
                }
            }
            // Runs after the insert, so the count seen by dispatchType already includes this
            // event.
            dispatchType(type)
        }
    }


    private fun dispatchType(type: String) {
        Log.i("AdStatisticEvent", "当前type>>$type")
        when (type) {
            //1、2、10 直接提交
            "1", "2", "10" -> {
                uploadEvents()
            }
            //数据库个数>=10 提交
            else -> {
                val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                // With this threshold, nine stored events of types 3–9 just wait, and the tenth
                // triggers a submit. Unknown types also fall into this branch, so they can trigger
                // an upload without having added a row.
                if (dbUtils.count() >= 10) {
                    uploadEvents()
                }
            }
        }
    }


    fun uploadEvents() {
        StatisticUploader.submit()
    }
}
