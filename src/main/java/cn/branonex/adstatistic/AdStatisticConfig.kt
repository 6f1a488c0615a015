/*
 * Carries the settings the ad-statistics code is started with: the application, default ad ids,
 * channel, city, coordinates and optional server identifiers. A Builder collects them as mutable
 * properties and build() turns them into this immutable value. Every lateinit property must be set
 * before build(), or reading it throws.
 */
package cn.branonex.adstatistic

import android.app.Application

data class AdStatisticConfig(
    val application: Application,
    val defaultAdId: AdDefaultModel,
    val appChannel: String?,
    val cityCode: String?,
    val latitude: String?,
    val longitude: String?,
    /** The app's key, version and id at the ad-stat server, and its plan, sent with each upload. */
    val appKey: String? = null,
    val appVersion: String? = null,
    val appId: String? = null,
    val plan: Any? = null
) {

    data class AdDefaultModel(
        val splashId: String,
        val videoId: String,
        val infoId: String
    )

    /**
     * Channel, city and coordinates are supplied to the Builder as functions and are called once
     * here. The config keeps the values returned at build time, and later changes to their sources
     * are not seen.
     */
    private constructor(builder: Builder) : this(
        application = builder.application,
        defaultAdId = builder.defaultAdId,
        appChannel = builder.appChannel(),
        cityCode = builder.cityCode(),
        latitude = builder.latitude(),
        longitude = builder.longitude(),
        appKey = builder.appKey,
        appVersion = builder.appVersion,
        appId = builder.appId,
        plan = builder.plan
    )

    companion object

    class Builder {
        lateinit var application: Application
        lateinit var defaultAdId: AdDefaultModel
        lateinit var appChannel: () -> String
        lateinit var cityCode: () -> String
        lateinit var latitude: () -> String
        lateinit var longitude: () -> String
        /**
         * Optional fields; if left unset they stay null in the built config.
         */
        var appKey: String? = null
        var appVersion: String? = null
        var appId: String? = null
        var plan: Any? = null

        fun build(): AdStatisticConfig {
            return AdStatisticConfig(this)
        }
    }
}
