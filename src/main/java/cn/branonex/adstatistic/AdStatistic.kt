/*
 * Holds the one ad-statistics configuration and hands out its application and context. init stores
 * the config, starts the statistics scheduler and seeds the stored ad ids from the config
 * defaults. Every accessor throws NullPointerException until init has run.
 */
package cn.branonex.adstatistic

import android.app.Application
import android.content.Context
import cn.branonex.adstatistic.utils.AdStatisticPrefs

object AdStatistic {

    private var config: AdStatisticConfig? = null
    var debugMode: Boolean = false

    val instance: AdStatistic
        get() = this

    val application: Application
        get() = config?.application ?: throw NullPointerException("you should init AdStatistic!")

    fun getConfig(): AdStatisticConfig {
        return config ?: throw NullPointerException("you should init AdStatistic!")
    }

    fun getAppContext(): Context = application.applicationContext

    fun init(config: AdStatisticConfig) {
        AdStatistic.config = config
        StatisticScheduler.start()
        // If even one stored id is blank, all three are overwritten with the defaults, so a partly
        // filled set is fully replaced.
        if (AdStatisticPrefs.infoId.isBlank()
            || AdStatisticPrefs.videoId.isBlank()
            || AdStatisticPrefs.splashId.isBlank()
        ) {
            AdStatisticPrefs.saveAdIds(
                config.defaultAdId.videoId,
                config.defaultAdId.splashId,
                config.defaultAdId.infoId
            )
        }
    }

}
