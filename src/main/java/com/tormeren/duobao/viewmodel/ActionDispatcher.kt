/*
 * Turns integer action codes into repository requests, forwarding a string payload for the actions
 * that take one. Results come back only through the constructor callback, which the repository
 * receives when it is built on first dispatch.
 */
package com.tormeren.duobao.viewmodel

import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.RewardDetailInfo
import com.tormeren.duobao.repository.RewardTaskRepository

class ActionDispatcher(val callBack: (ApiResponse<RewardDetailInfo>?) -> Unit) {
    /**
     * Built without locking on first use, so dispatch is expected from a single thread; codes with
     * no branch never create it.
     */
    private val repositoryLazy = lazy(mode = LazyThreadSafetyMode.NONE) { RewardTaskRepository(callBack) }

    fun dispatch(action: Int, data: String?) {
        // Codes 7, 11 and anything outside 1 to 12 fall through and do nothing; the payload is
        // ignored for 1, 2, 8 and 12.
        when (action) {
            1 -> receiveBonus()
            2 -> moreBonus()
            3 -> receiveBonusBox(data)
            4 -> moreBonusBox(data)
            5 -> receiveVideo(data)
            6 -> moreVideo(data)
            8 -> moreSign()
            9 -> receiveOpenApp(data)
            10 -> moreOpenApp(data)
            12 -> moreUser()
        }
    }

    private fun receiveBonus() {
        getRepository().receiveBonus()
    }

    private fun moreBonus() {
        getRepository().moreBonus()
    }

    private fun receiveBonusBox(data: String?) {
        getRepository().receiveBonusBox(data)
    }

    private fun moreBonusBox(data: String?) {
        getRepository().moreBonusBox(data)
    }

    private fun receiveVideo(data: String?) {
        getRepository().receiveVideo(data)
    }

    private fun moreVideo(data: String?) {
        getRepository().moreVideo(data)
    }

    private fun moreSign() {
        getRepository().moreSign()
    }

    private fun receiveOpenApp(data: String?) {
        getRepository().receiveOpenApp(data)
    }

    private fun moreOpenApp(data: String?) {
        getRepository().moreOpenApp(data)
    }

    private fun moreUser() {
        getRepository().moreUser()
    }

    private fun getRepository() = repositoryLazy.value
}
