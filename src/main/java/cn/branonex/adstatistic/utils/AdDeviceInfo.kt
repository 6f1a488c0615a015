package cn.branonex.adstatistic.utils

import android.content.Context
import android.os.Build
import cn.branonex.adstatistic.AdStatistic

/**
 * Device and app facts for the upload's base and app parts.
 */
object AdDeviceInfo {

    /** The channel the app gave in its AdStatisticConfig. */
    fun getChannel(context: Context): String? = AdStatistic.getConfig().appChannel

    fun getOsVersion(): String = Build.VERSION.RELEASE

    fun getModel(): String = Build.MODEL

    fun getAppVersion(context: Context): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }
}
