package com.dratetia.support.ad.api

import com.dratetia.support.cldata.CLData
import com.dratetia.support.cldata.GsonHolder
import com.google.gson.Gson
import okhttp3.OkHttpClient

/** The HTTP client and Gson shared by the ad requests and pings. */
object ApiClient {
    fun getHttpClient(): OkHttpClient = CLData.client()

    fun getGson(): Gson = GsonHolder.getGson()
}
