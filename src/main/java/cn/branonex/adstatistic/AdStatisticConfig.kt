package cn.branonex.adstatistic

import android.app.Application

data class AdStatisticConfig(
    val application: Application,
    val defaultAdId: AdDefaultModel,
    val appChannel: String?,
    val cityCode: String?,
    val latitude: String?,
    val longitude: String?
) {

    data class AdDefaultModel(
        val splashId: String,
        val videoId: String,
        val infoId: String
    )

    /**
     * Each lambda is called once here, so the config keeps the values from build time. The lambdas
     * return String, so these fields are never null when built this way.
     */
    private constructor(builder: Builder) : this(
        application = builder.application,
        defaultAdId = builder.defaultAdId,
        appChannel = builder.appChannel(),
        cityCode = builder.cityCode(),
        latitude = builder.latitude(),
        longitude = builder.longitude()
    )

    companion object

    class Builder {
        /**
         * All six must be set before build(), or it throws UninitializedPropertyAccessException.
         */
        lateinit var application: Application
        lateinit var defaultAdId: AdDefaultModel
        lateinit var appChannel: () -> String
        lateinit var cityCode: () -> String
        lateinit var latitude: () -> String
        lateinit var longitude: () -> String

        fun build(): AdStatisticConfig {
            return AdStatisticConfig(this)
        }
    }
}
