package com.tormeren.duobao.viewmodel

import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.RewardDetailInfo
import com.tormeren.duobao.repository.RewardTaskRepository

class ActionDispatcher(val callBack: (ApiResponse<RewardDetailInfo>?) -> Unit) {
    /**
     * The repository is built on the first dispatch and reused after that. NONE mode skips
     * locking, so that first access must stay on one thread.
     */
    private val gainCoinsLazy = lazy(mode = LazyThreadSafetyMode.NONE) { RewardTaskRepository(callBack) }

    fun dispatch(action: Int, data: String?) {
        // Codes with no branch, such as 7 or 11, do nothing. data is passed on unchanged and may
        // be null.
        when (action) {
            1 -> fetchCoins()
            2 -> fetchRecords()
            3 -> submitWithdraw(data)
            4 -> cancelWithdraw(data)
            5 -> openDetail(data)
            6 -> copyText(data)
            8 -> openCoinDialog()
            9 -> shareItem(data)
            10 -> bindAccount(data)
            12 -> claimReward()
        }
    }

    private fun fetchCoins() {
        getGainRewardRepository().loadRewardInfo()
    }

    private fun fetchRecords() {
        getGainRewardRepository().loadTaskList()
    }

    private fun submitWithdraw(data: String?) {
        getGainRewardRepository().claimReward(data)
    }

    private fun cancelWithdraw(data: String?) {
        getGainRewardRepository().claimTask(data)
    }

    private fun openDetail(data: String?) {
        getGainRewardRepository().startTask(data)
    }

    private fun copyText(data: String?) {
        getGainRewardRepository().finishTask(data)
    }

    private fun openCoinDialog() {
        getGainRewardRepository().loadSignInInfo()
    }

    private fun shareItem(data: String?) {
        getGainRewardRepository().loadTaskDetail(data)
    }

    private fun bindAccount(data: String?) {
        getGainRewardRepository().submitTask(data)
    }

    private fun claimReward() {
        getGainRewardRepository().loadBanner()
    }

    private fun getGainRewardRepository() = gainCoinsLazy.value
}
