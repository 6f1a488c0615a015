/*
 * Keeps ad statistics state in the private preferences file statistic_agent_v: a one-shot
 * activation flag, a cake string and three ad ids. Most members read the file through
 * AdStatistic.instance.application, while the cake accessors take a Context.
 */
package cn.branonex.adstatistic.utils

import android.content.Context
import android.util.Log
import cn.branonex.adstatistic.AdStatistic

/**
 * SharedPreferences 工具类：管理激活标识、cake 参数和广告位 id
 */
object AdStatisticPrefs {
    

    /**
     * 检查当前 App 是否为激活状态，并自动重置为非激活
     * @return true 表示上一次是激活状态（未设置时也视为激活）；false 表示之前已激活过
     */
    fun consumeActivation(): Boolean {
        val sp = AdStatistic.instance.application.getSharedPreferences("statistic_agent_v", Context.MODE_PRIVATE)
        // The default of true makes the first call on a fresh install report activation, and
        // clearActivation then stores false, so every later call returns false.
        val wasActivated = sp.getBoolean("statistic_agent_activation", true)
        if (wasActivated) {
            clearActivation(AdStatistic.instance.application)
            return true
        }
        return false
    }

    /**
     * 清除激活标记，将状态设置为非激活
     */
    private fun clearActivation(context: Context): Boolean {
        // commit writes synchronously, so the false flag is stored before consumeActivation
        // returns.
        return context.getSharedPreferences("statistic_agent_v", Context.MODE_PRIVATE).edit().putBoolean("statistic_agent_activation", false).commit()
    }


    /**
     * 保存 cake 参数
     * @param context 上下文
     * @param cake cake 值
     */
    fun setCake(context: Context, cake: String) {
        // apply saves asynchronously and its result is not reported.
        context.getSharedPreferences("statistic_agent_v", Context.MODE_PRIVATE).edit().putString("cake", cake).apply()
    }

    /**
     * 获取 cake 参数
     */
    fun getCake(context: Context): String {
        // Returns an empty string when no cake was saved.
        return context.getSharedPreferences("statistic_agent_v", Context.MODE_PRIVATE).getString("cake", "") ?: ""
    }

    fun saveAdIds(videoId: String?, splashId: String?, infoId: String?): Boolean {
        val sp = AdStatistic.instance.application.getSharedPreferences("statistic_agent_v", Context.MODE_PRIVATE)
        val edit = sp.edit()
        // Null or blank ids are skipped, so a value stored earlier under that key stays; with all
        // three blank, commit saves nothing new.
        if (!videoId.isNullOrBlank()) edit.putString("video_id", videoId)
        if (!splashId.isNullOrBlank()) edit.putString("splash_id", splashId)
        if (!infoId.isNullOrBlank()) edit.putString("info_id", infoId)
        return edit.commit()
    }

    /**
     * Each read goes to preferences and logs the value; an unsaved id yields an empty string, as
     * with splashId and infoId.
     */
    val videoId: String get() {
        val videoId = AdStatistic.instance.application.getSharedPreferences("statistic_agent_v", Context.MODE_PRIVATE).getString("video_id", "") ?: ""
        Log.i("AdStatisticEvent", "VideoId" + videoId)
        return videoId
    }

    val splashId: String get() {
        val splashId = AdStatistic.instance.application.getSharedPreferences("statistic_agent_v", Context.MODE_PRIVATE).getString("splash_id", "") ?: ""
        Log.i("AdStatisticEvent", "SplashId" + splashId)
        return splashId
    }

    val infoId: String get() {
        val infoId = AdStatistic.instance.application.getSharedPreferences("statistic_agent_v", Context.MODE_PRIVATE).getString("info_id", "") ?: ""
        Log.i("AdStatisticEvent", "InfoId" + infoId)
        return infoId
    }
}
