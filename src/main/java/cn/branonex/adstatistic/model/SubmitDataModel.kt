package cn.branonex.adstatistic.model

/**
 * The upload body: app, base, plan, device and the stored events.
 */
class SubmitDataModel {
    var app: AppInfo? = null
    var base: BaseInfo? = null
    var plan: Any? = null
    var device: DeviceInfo? = null
    var event: List<AnalyticsEvent>? = null
}

data class AppInfo(val appVersion: String?)

data class BaseInfo(
    val channel: String?,
    val network: String,
    val osVersion: String?,
    val deviceName: String?,
    val appKey: String?,
    val appVersion: String?,
    val appId: String?
)

data class DeviceInfo(
    val os: String,
    val imei: String?,
    val imsi: String?,
    val mac: String?,
    val uuid: String?,
    val androidId: String?
)
