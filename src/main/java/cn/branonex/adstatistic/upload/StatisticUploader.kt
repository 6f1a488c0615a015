/*
 * Builds one upload from all stored events plus app, base, plan and device details. It serializes
 * the model to JSON with Gson, gzips it and posts it to a URL whose sign parameter is a hash of
 * the uncompressed JSON. submit guards the whole sequence with the uploading flag, runs it on a
 * pool thread and releases the flag in finally, whether the work returns early, finishes or
 * throws. A header value from each response is stored in preferences and sent back on the next
 * request. A reply with code 0 can also replace the stored ad ids.
 */
package cn.branonex.adstatistic.upload

import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import cn.branonex.adstatistic.AdStatistic
import cn.branonex.adstatistic.db.AdEventDbUtils
import cn.branonex.adstatistic.model.AppInfo
import cn.branonex.adstatistic.model.BaseInfo
import cn.branonex.adstatistic.model.DeviceInfo
import cn.branonex.adstatistic.model.SubmitDataModel
import cn.branonex.adstatistic.utils.AdDeviceInfo
import com.dratetia.support.clutils.helper.HttpRequest as AdHttpStatistic
import cn.branonex.adstatistic.utils.AdStatisticPrefs

import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DeviceUuidFactory
import com.dratetia.support.clutils.utils.HashUtils
import com.dratetia.support.clutils.utils.NetworkUtils
import com.google.gson.Gson

import org.json.JSONObject

import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPOutputStream

/**
 * Runs on the shared AsyncTask pool. Each submit sends every stored event gzipped and removes the
 * rows it sent only when the server replies with code 0. One upload runs at a time: a submit while
 * one is running is dropped, and the rows stored meanwhile go with the next one.
 */
internal object StatisticUploader {

    val gson = Gson()

    /**
     * Set by compareAndSet in submit and cleared only in its finally block, so it stays true for
     * the whole network round trip.
     */
    private val uploading = AtomicBoolean(false)

    /**
     * 提交数据
     */
    fun submit() {
        if (!uploading.compareAndSet(false, true)) {
            return
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            try {
                //数据库大于0才发送
                val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                // Returning here still runs the finally block, so an empty database never leaves
                // the flag stuck at true.
                if (dbUtils.count() <= 0) {
                    return@execute
                }
                val model = SubmitDataModel()
                fillApp(model)
                fillBase(model)
                fillPlan(model)
                fillDevice(model)
                // fillEvent reads the events after the count check, so rows inserted between the
                // check and this call are included in the batch.
                fillEvent(model)


                //serialize to json
                val json = gson.toJson(model)
                Log.i("AdStatisticEvent", "当前提交>>$json")

                //then convert to gzip
                val bytes = json.toByteArray(charset("utf-8"))
                val out = ByteArrayOutputStream(bytes.size)
                val gzip = GZIPOutputStream(out)
                gzip.write(bytes)
                gzip.flush()
                // finish writes the gzip trailer, and out holds the complete stream only after
                // this, which is why toByteArray is called afterwards.
                gzip.finish()
                gzip.close()

                val zipBytes = out.toByteArray()

                //send request
                val request = AdHttpStatistic.post(buildUrl(json))
                request.contentType("application/octet-stream")
                request.connectTimeout(30 * 1000)
                request.readTimeout(30 * 1000)
                //cake
                val cake = AdStatisticPrefs.getCake(AdStatistic.getAppContext())
                // On the first upload there is no stored value yet, so the header is only sent
                // once a response has supplied one.
                if (!cake.isNullOrBlank()) {
                    request.header("CL-Cake", cake) //set header
                }

                //make a request
                request.send(zipBytes)
                val body = request.body()

                // Read before the body is parsed, so the stored value is updated even when parsing
                // fails or the code is not 0.
                val cakeResponse = request.header("X-CL-Cake")
                if (!cakeResponse.isNullOrBlank()) {
                    // save the cake.
                    AdStatisticPrefs.setCake(AdStatistic.getAppContext(), cakeResponse)
                }

                Log.i("AdStatisticEvent", "请求结果>>$body")
                //解析结果
                if (!TextUtils.isEmpty(body)) {
                    //提交成功后清除数据库记录
                    val jsonObj = JSONObject(body)
                    // A body without a code field yields -1 and is handled like any other failure:
                    // the rows stay for the next submit.
                    val code = jsonObj.optInt("code", -1)
                    if (code == 0) {
                        val dbBase = AdEventDbUtils.getInstance(AdStatistic.getAppContext())
                        // Passes the size of the batch that was sent, or 0 if the event list is
                        // null, rather than emptying the table. For example, with 12 events sent,
                        // clear(12) is called even if more rows arrived during the request.
                        dbBase.clear(model.event?.size ?: 0)

                        //设置广告ID
                        val data = jsonObj.optString("data")
                        if (!data.isNullOrBlank()) {
                            // data and pos are read as strings and parsed again. A malformed value
                            // throws and lands in the catch after the rows were already cleared.
                            val dataObj = JSONObject(jsonObj.optString("data"))
                            val pos = dataObj.optString("pos")
                            if (!pos.isNullOrBlank()) {
                                val posObj = JSONObject(dataObj.optString("pos"))
                                // optInt returns 0 for a missing or non-numeric key, so an absent
                                // id is saved as the string "0".
                                val video = posObj.optInt("video")
                                val splash = posObj.optInt("splash")
                                val popup = posObj.optInt("popup")
                                Log.i("AdStatisticEvent", "广告ID>>$video>>$splash>>$popup")
                                AdStatisticPrefs.saveAdIds(video.toString(), splash.toString(), popup.toString())
                            }
                        }
                    }
                }
                out.close()
            } catch (e: Exception) {
                // Any failure, including network errors and bad JSON, is only logged. Rows that
                // were not cleared remain stored for the next submit.
                Log.i("AdStatisticEvent", "Exception>>${e.message}")
            } finally {
                uploading.set(false)
            }
        }
    }


    private fun fillBase(model: SubmitDataModel) {
        val ctx = AdStatistic.getConfig().application.applicationContext
        val channel = AdDeviceInfo.getChannel(ctx)
        // Any connection that is not wifi, including no connection at all, is reported as cell.
        val network = if (NetworkUtils.isWifi(ctx)) "wifi" else "cell"
        val osVersion = AdDeviceInfo.getOsVersion()
        val deviceName = AdDeviceInfo.getModel()
        val appKey = AdStatistic.getConfig().appKey
        val appVersion = AdStatistic.getConfig().appVersion
        val appId = AdStatistic.getConfig().appId
        model.base = BaseInfo(channel, network, osVersion,
                deviceName, appKey, appVersion, appId)
    }

    private fun fillDevice(model: SubmitDataModel) {
        val context = AdStatistic.getConfig().application
        val imei = AndroidUtils.getImei(context)
        val mac = AndroidUtils.getMacAddress(context)
        val uuid = DeviceUuidFactory.getIns(context).deviceUuid.toString()
        val androidId = AndroidUtils.getAndroidId(context)
        model.device = DeviceInfo("Android", imei, null, mac, uuid, androidId)
    }

    private fun fillPlan(model: SubmitDataModel) {
        model.plan = AdStatistic.getConfig().plan
    }

    private fun fillEvent(model: SubmitDataModel) {
        val dbUtils = AdEventDbUtils.getInstance(AdStatistic.getConfig().application)
        // Takes all stored events, so a batch can hold more than the ten that trigger an upload in
        // EventRecorder.
        model.event = dbUtils.events
    }

    private fun fillApp(model: SubmitDataModel) {
        model.app = AppInfo(AdDeviceInfo.getAppVersion(AdStatistic.getConfig().application))
    }


    private fun buildUrl(body: String): String {
        // Hashes the JSON text followed by a fixed salt, so any change to the serialized model
        // changes the sign.
        val sign = HashUtils.Digest.hash(body + "<sign-salt>")
        // debugMode selects the test host. Both hosts use the same path and sign parameter.
        val domain = if (AdStatistic.debugMode) "http://owl-test.adstat.example" else "https://owl.adstat.example"
        return "$domain/track/event?sign=$sign"
    }
}
