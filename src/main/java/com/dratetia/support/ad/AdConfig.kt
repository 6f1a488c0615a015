/*
 * Holds the host app's context and name, plus callbacks the ad code invokes to read city, token,
 * location and the filter flag, and to handle clicks and statistics. A config can be built
 * directly or through Builder, whose build() hands every Builder property to the private
 * constructor. Providers are functions, so each call reads the host's current values rather than a
 * snapshot.
 */
package com.dratetia.support.ad

import android.app.Application
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdContainer

/**
 * 广告SDK配置
 */
data class AdConfig(
    val application: Application, // 应用上下文
    val appName: String, // 应用名称
    val cityCode: () -> String, // 获取当前城市代码
    val token: () -> String, // 获取用户token
    val latitude: () -> String, // 获取当前纬度
    val longitude: () -> String, // 获取当前经度
    val filterAllAd: () -> Boolean, // 获取是否过滤所有广告
    val clickAdView: (AdContainer, AdData) -> Unit, //点击广告时的处理
    val statistic: (String, String, String, String) -> Unit, // 广告数据统计
    val virtualAdEnabled: Boolean, // 是否启用虚拟广告
    val appId: String = "", // 应用ID，随请求上报
    val gx1Provider: () -> String? = { null },
    val gx2Provider: () -> String? = { null },
    val enabledCheck: () -> Boolean = { false }, // 为true时只在强制刷新时请求广告
) {

    // These getters are aliases for constructor values; tokenProvider returns the same token
    // function, typed with a nullable result.
    val context: Application get() = application

    val tokenProvider: () -> String? get() = token

    val cityCodeProvider: () -> String get() = cityCode

    // Invokes filterAllAd on every call, so the result can change between calls.
    fun adFilter(): Boolean = filterAllAd()

    // Arguments are positional and must follow the primary constructor's parameter order; clickAd
    // fills clickAdView.
    private constructor(builder: Builder) : this(
        builder.application,
        builder.appName,
        builder.cityCode,
        builder.token,
        builder.latitude,
        builder.longitude,
        builder.filterAllAd,
        builder.clickAd,
        builder.statistic,
        builder.virtualAdEnabled,
        builder.appId,
        builder.gx1Provider,
        builder.gx2Provider,
        builder.enabledCheck
    )

    /**
     * 构建类
     */
    class Builder {

        // Every lateinit property here must be assigned before build(), or reading it throws
        // UninitializedPropertyAccessException.
        lateinit var application: Application

        lateinit var appName: String

        lateinit var cityCode: () -> String

        lateinit var latitude: () -> String

        lateinit var longitude: () -> String

        lateinit var token: () -> String

        lateinit var filterAllAd: () -> Boolean

        lateinit var clickAd: (AdContainer, AdData) -> Unit

        lateinit var statistic: (String, String, String, String) -> Unit

        // Options with a default may be left unset.
        var virtualAdEnabled = true

        var appId = ""

        var gx1Provider: () -> String? = { null }

        var gx2Provider: () -> String? = { null }

        var enabledCheck: () -> Boolean = { false }

        // Copies the current values, so changing the Builder afterwards does not alter a config
        // already built.
        fun build(): AdConfig = AdConfig(this)
    }

}
