/*
 * Wraps five list requests of DuobaoApi as LiveData. Each public method makes a fresh
 * MutableLiveData, enqueues an asynchronous call with a private callback bound to that holder, and
 * returns the holder at once, still empty. Each callback later writes either the data field of the
 * ApiResponse body or null, so observers get one value per request and must treat null as "no
 * result".
 */
package com.tormeren.duobao.repository

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.NormalListInfo
import com.tormeren.duobao.model.main.CoinListDetailModel
import com.tormeren.duobao.model.main.MainListDataModel
import com.tormeren.duobao.model.main.MineListData
import com.tormeren.duobao.model.mine.MessageListInfo
import com.tormeren.duobao.model.mine.WithdrawResultModel
import com.dratetia.support.cldata.CLData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DuobaoRepository2(
    application: Application
) : BaseRepository() {

    /**
     * Built once per repository and shared by all requests, so several calls can be in flight on
     * it at the same time.
     */
    private val api: DuobaoApi = CLData.create(DuobaoApi::class.java)

    /**
     * Both arguments are passed to the API unchanged, nulls included.
     */
    fun getPastList(pos: String?, baseActivityId: String?): LiveData<MainListDataModel> {
        val data = MutableLiveData<MainListDataModel>()
        api.getPastList(pos, baseActivityId).enqueue(PastListCallback(data))
        return data
    }

    fun getParticipationList(pos: String?): LiveData<MineListData?> {
        val data = MutableLiveData<MineListData?>()
        api.getUserParticipationList(pos)
            .enqueue(ParticipationListCallback(data))
        return data
    }


    fun getCoinLog(pos: String?): LiveData<CoinListDetailModel> {
        val data = MutableLiveData<CoinListDetailModel>()
        // The position is sent with a fixed "1" as the second argument, so callers cannot choose
        // that value.
        api.getLogList(pos, "1")
            .enqueue(CoinLogCallback(data))
        return data
    }

    fun getWithdrawLog(pos: String?, type: String?): LiveData<NormalListInfo<WithdrawResultModel>> {
        val data = MutableLiveData<NormalListInfo<WithdrawResultModel>>()
        // The API takes type first, then a fixed "3", then the position, which is not the order of
        // this method's own parameters.
        api.getWithdrawLog(type, "3", pos)
            .enqueue(WithdrawLogCallback(data))
        return data
    }

    fun getMessageList(pos: String?): LiveData<MessageListInfo?> {
        val data = MutableLiveData<MessageListInfo?>()
        api.getMessageList(pos)
            .enqueue(MessageListCallback(data))
        return data
    }


    /**
     * Writes through data.value, which LiveData accepts only on the main thread, so the call's
     * callbacks must be delivered there.
     */
    private class PastListCallback(private val data: MutableLiveData<MainListDataModel>) :
        Callback<ApiResponse<MainListDataModel>> {
        override fun onResponse(
            call: Call<ApiResponse<MainListDataModel>>,
            response: Response<ApiResponse<MainListDataModel>>
        ) {
            // Retrofit's body() is null for an unsuccessful HTTP status, so a server error also
            // arrives here as null, the same as a network failure.
            data.value = response.body()?.data
        }

        override fun onFailure(call: Call<ApiResponse<MainListDataModel>>, t: Throwable) {
            // The throwable is dropped, so observers cannot tell a failure from a reply without
            // data.
            data.value = null
        }
    }

    /**
     * The response type is nullable at both levels, and the holder's declared non-null value type
     * still receives null through the platform setter.
     */
    private class CoinLogCallback(private val data: MutableLiveData<CoinListDetailModel>) :
        Callback<ApiResponse<CoinListDetailModel?>?> {
        override fun onResponse(
            call: Call<ApiResponse<CoinListDetailModel?>?>, response: Response<ApiResponse<CoinListDetailModel?>?>
        ) {
            data.value = response.body()?.data
        }

        override fun onFailure(call: Call<ApiResponse<CoinListDetailModel?>?>, t: Throwable) {
            data.value = null
        }
    }

    private class WithdrawLogCallback(private val data: MutableLiveData<NormalListInfo<WithdrawResultModel>>) :
        Callback<ApiResponse<NormalListInfo<WithdrawResultModel>?>?> {
        override fun onResponse(
            call: Call<ApiResponse<NormalListInfo<WithdrawResultModel>?>?>, response: Response<ApiResponse<NormalListInfo<WithdrawResultModel>?>?>
        ) {
            data.value = response.body()?.data
        }

        override fun onFailure(call: Call<ApiResponse<NormalListInfo<WithdrawResultModel>?>?>, t: Throwable) {
            data.value = null
        }
    }

    private class MessageListCallback(private val data: MutableLiveData<MessageListInfo?>) :
        Callback<ApiResponse<MessageListInfo?>?> {
        override fun onResponse(
            call: Call<ApiResponse<MessageListInfo?>?>, response: Response<ApiResponse<MessageListInfo?>?>
        ) {
            data.value = response.body()?.data
        }

        override fun onFailure(call: Call<ApiResponse<MessageListInfo?>?>, t: Throwable) {
            data.value = null
        }
    }

    private class ParticipationListCallback(private val data: MutableLiveData<MineListData?>) :
        Callback<ApiResponse<MineListData?>?> {
        override fun onResponse(
            call: Call<ApiResponse<MineListData?>?>,
            response: Response<ApiResponse<MineListData?>?>
        ) {
            data.value = response.body()?.data
        }

        override fun onFailure(call: Call<ApiResponse<MineListData?>?>, t: Throwable) {
            data.value = null
        }
    }
}
