package cn.branonex.adstatistic.model

/**
 * One stored ad event: its type ("1".."10"), the slot id it concerns, and the time in ms.
 */
data class AnalyticsEvent(val type: String, val adId: String?, val time: String)
