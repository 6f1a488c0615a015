/*
 * Turns each DuobaoApi endpoint into an asynchronous Retrofit request whose outcome arrives
 * through a new MutableLiveData handed back to the caller. Each method creates its LiveData,
 * enqueues the call and returns at once, so an observer first sees no value and later gets either
 * the response body or null. onFailure stores null, and response.body() is null for non-2xx
 * replies, so callers cannot tell a transport error from an HTTP error. All methods share one
 * lazily created api instance.
 */
package com.tormeren.duobao.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.model.main.GainRewardModel
import com.tormeren.duobao.model.main.InviteStats
import com.tormeren.duobao.model.main.LevelUpInfo
import com.tormeren.duobao.model.main.MainGainResModel
import com.tormeren.duobao.model.main.MainSignInModel
import com.dratetia.support.cldata.CLData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DuobaoRepository : BaseRepository() {

    /**
     * Built from CLData on first access; Kotlin's default lazy is synchronized, so concurrent
     * first calls still get one instance.
     */
    private val api: DuobaoApi by lazy {
        CLData.get(DuobaoApi::class.java)
    }

    /**
     * Each call sends a new request and returns its own LiveData; nothing is cached, so two calls
     * mean two requests.
     */
    fun getSignInfo(): LiveData<ApiResponse<MainSignInModel>?> {
        val data = MutableLiveData<ApiResponse<MainSignInModel>?>()
        // Setting value instead of postValue needs these callbacks to run on the main thread,
        // which is where Retrofit's Android default delivers them.
        api.getSignInfo()
            .enqueue(object : Callback<ApiResponse<MainSignInModel>> {
                override fun onFailure(
                    call: Call<ApiResponse<MainSignInModel>>,
                    t: Throwable
                ) {
                    // Network errors, cancellation and body-conversion errors all arrive here and
                    // become null.
                    data.value = null
                }

                override fun onResponse(
                    call: Call<ApiResponse<MainSignInModel>>,
                    response: Response<ApiResponse<MainSignInModel>>
                ) {
                    // For a non-2xx status, body() returns null, so a server error is also
                    // observed as null.
                    data.value = response.body()
                }

            })
        return data
    }

    /**
     * Sends a new sign-in request on every call, so calling it twice sends two; the reply uses the
     * same model as getSignInfo.
     */
    fun signIn(): LiveData<ApiResponse<MainSignInModel>?> {
        val data = MutableLiveData<ApiResponse<MainSignInModel>?>()
        // This calls signIn, unlike getSignInfo, which only reads sign-in info.
        api.signIn()
            .enqueue(object : Callback<ApiResponse<MainSignInModel>> {
                override fun onFailure(
                    call: Call<ApiResponse<MainSignInModel>>,
                    t: Throwable
                ) {
                    data.value = null
                }

                override fun onResponse(
                    call: Call<ApiResponse<MainSignInModel>>,
                    response: Response<ApiResponse<MainSignInModel>>
                ) {
                    data.value = response.body()
                }

            })
        return data
    }

    /**
     * Follows the same pattern as getSignInfo and delivers a MainGainResModel or null.
     */
    fun getVideoInfo(): LiveData<ApiResponse<MainGainResModel>?> {
        val data = MutableLiveData<ApiResponse<MainGainResModel>?>()
        api.getVideoInfo()
            .enqueue(object : Callback<ApiResponse<MainGainResModel>> {
                override fun onFailure(
                    call: Call<ApiResponse<MainGainResModel>>,
                    t: Throwable
                ) {
                    data.value = null
                }

                override fun onResponse(
                    call: Call<ApiResponse<MainGainResModel>>,
                    response: Response<ApiResponse<MainGainResModel>>
                ) {
                    data.value = response.body()
                }
            })
        return data
    }

    /**
     * Both arguments are forwarded unchanged, nulls included; how a null is encoded in the request
     * depends on DuobaoApi's declaration.
     */
    fun receiveVideo(
        slotparam: String?,
        signature: String?
    ): LiveData<ApiResponse<GainRewardModel>?> {
        val data = MutableLiveData<ApiResponse<GainRewardModel>?>()
        api.receiveVideo(
            slotparam, signature
        ).enqueue(object : Callback<ApiResponse<GainRewardModel>> {

            override fun onFailure(
                call: Call<ApiResponse<GainRewardModel>>,
                t: Throwable
            ) {
                data.value = null
            }

            override fun onResponse(
                call: Call<ApiResponse<GainRewardModel>>,
                response: Response<ApiResponse<GainRewardModel>>
            ) {
                data.value = response.body()
            }
        })
        return data
    }

    /**
     * Reads invite statistics; null means the request failed or returned a non-2xx status.
     */
    fun getInviteFriendsReward(): LiveData<ApiResponse<InviteStats>?> {
        val data = MutableLiveData<ApiResponse<InviteStats>?>()
        api.getInviteFriendsReward().enqueue(object : Callback<ApiResponse<InviteStats>> {
            override fun onFailure(call: Call<ApiResponse<InviteStats>>, t: Throwable) {
                data.value = null
            }

            override fun onResponse(
                call: Call<ApiResponse<InviteStats>>,
                response: Response<ApiResponse<InviteStats>>
            ) {
                data.value = response.body()
            }

        })
        return data
    }

    /**
     * Sends null as the first argument and id as the second. The result is a bare SimpleResponse
     * rather than an ApiResponse wrapper, so observers read it directly.
     */
    fun receiveReward(id: String?): LiveData<SimpleResponse?> {
        val data = MutableLiveData<SimpleResponse?>()
        api.receiveReward(null, id).enqueue(object : Callback<SimpleResponse> {
            override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                data.value = null
            }

            override fun onResponse(
                call: Call<SimpleResponse>,
                response: Response<SimpleResponse>
            ) {
                data.value = response.body()
            }

        })
        return data
    }

    /**
     * Reads level data as LevelUpInfo, or null on any failure.
     */
    fun getLevelInfo(): LiveData<ApiResponse<LevelUpInfo>?> {
        val data = MutableLiveData<ApiResponse<LevelUpInfo>?>()
        api.getLevelInfo().enqueue(object : Callback<ApiResponse<LevelUpInfo>> {
            override fun onFailure(call: Call<ApiResponse<LevelUpInfo>>, t: Throwable) {
                data.value = null
            }

            override fun onResponse(
                call: Call<ApiResponse<LevelUpInfo>>,
                response: Response<ApiResponse<LevelUpInfo>>
            ) {
                data.value = response.body()
            }

        })
        return data
    }

    /**
     * Every call sends its own upgrade request, so two calls made before a reply send two
     * upgrades.
     */
    fun upgradeLevel(): LiveData<ApiResponse<LevelUpInfo>?> {
        val data = MutableLiveData<ApiResponse<LevelUpInfo>?>()
        // Calls upgradeLevel, which returns the same LevelUpInfo type as getLevelInfo.
        api.upgradeLevel().enqueue(object : Callback<ApiResponse<LevelUpInfo>> {
            override fun onFailure(call: Call<ApiResponse<LevelUpInfo>>, t: Throwable) {
                data.value = null
            }

            override fun onResponse(
                call: Call<ApiResponse<LevelUpInfo>>,
                response: Response<ApiResponse<LevelUpInfo>>
            ) {
                data.value = response.body()
            }

        })
        return data
    }

}
