/*
 * Exposes each coin-earning server call of a screen as a LiveData result driven by its own
 * trigger. A caller fires a trigger method, which sets Unit or an argument on a private
 * MediatorLiveData. Transformations.switchMap then asks the repository for a fresh LiveData and
 * forwards what it emits into the matching public result. Because switchMap follows only its
 * latest source, firing a trigger again drops the earlier request's stream. The trigger methods
 * set value directly, so they must be called on the main thread.
 */
package com.tormeren.duobao.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.model.main.GainRewardModel
import com.tormeren.duobao.model.main.InviteStats
import com.tormeren.duobao.model.main.LevelUpInfo
import com.tormeren.duobao.model.main.MainGainResModel
import com.tormeren.duobao.model.main.MainSignInModel
import com.tormeren.duobao.repository.DuobaoRepository

class GainCoinsViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Built on first use inside a switchMap lambda, and those lambdas run on the main thread, so
     * the unsynchronized lazy mode is enough.
     */
    private val repository by lazy(LazyThreadSafetyMode.NONE) {
        DuobaoRepository()
    }

    private val clickSignInTrigger = MediatorLiveData<Unit>()
    private val receiveVideoTrigger = MediatorLiveData<Pair<String, String>>()
    private val inviteRewardTrigger = MediatorLiveData<String?>()
    private val loadLevelUpRewardTrigger = MediatorLiveData<Unit>()
    private val loadSignInModelTrigger = MediatorLiveData<Unit>()
    private val loadBoxInfoTrigger = MediatorLiveData<Unit>()
    private val loadInviteInfoTrigger = MediatorLiveData<Unit>()
    private val loadLevelInfoTrigger = MediatorLiveData<Unit>()

    /**
     * These two triggers are public and mapped to no request. Observers watch them directly as
     * plain events, fired by triggerLoadAd and triggerLoadReward.
     */
    val loadAdTrigger = MediatorLiveData<Unit>()
    val loadRewardTrigger = MediatorLiveData<Unit>()

    val clickSignInResult: LiveData<ApiResponse<MainSignInModel>> =
        Transformations.switchMap(clickSignInTrigger) {
            repository.signIn()
        }

    val receiveVideoResult: LiveData<ApiResponse<GainRewardModel>> =
        Transformations.switchMap(receiveVideoTrigger) {
            repository.receiveVideo(it.first, it.second)
        }

    val signInModelResult: LiveData<ApiResponse<MainSignInModel>> =
        Transformations.switchMap(loadSignInModelTrigger) {
            repository.getSignInfo()
        }

    val boxInfoResult: LiveData<ApiResponse<MainGainResModel>> =
        Transformations.switchMap(loadBoxInfoTrigger) {
            repository.getVideoInfo()
        }
    val inviteInfoResult: LiveData<ApiResponse<InviteStats>> =
        Transformations.switchMap(loadInviteInfoTrigger) {
            repository.getInviteFriendsReward()
        }
    /**
     * The nullable string given to triggerInviteReward is handed to receiveReward as it is, null
     * included.
     */
    val inviteRewardResult: LiveData<SimpleResponse> =
        Transformations.switchMap(inviteRewardTrigger) {
            repository.receiveReward(it)
        }
    val levelInfoResult: LiveData<ApiResponse<LevelUpInfo>> =
        Transformations.switchMap(loadLevelInfoTrigger) {
            repository.getLevelInfo()
        }

    val levelUpRewardResult: LiveData<ApiResponse<LevelUpInfo>> =
        Transformations.switchMap(loadLevelUpRewardTrigger) {
            repository.upgradeLevel()
        }

    fun triggerClickSignIn() {
        // Setting Unit again still notifies, since LiveData dispatches every setValue. While
        // clickSignInResult is observed, each call therefore starts a new sign-in request.
        clickSignInTrigger.value = Unit
    }


    fun triggerLoadSignInModel() {
        loadSignInModelTrigger.value = Unit
    }

    fun triggerLoadBoxInfo() {
        loadBoxInfoTrigger.value = Unit
    }

    fun triggerLoadInviteInfo() {
        loadInviteInfoTrigger.value = Unit
    }
    fun triggerInviteReward(model: String?) {
        inviteRewardTrigger.value = model
    }
fun triggerLoadLevelInfo() {
        loadLevelInfoTrigger.value = Unit
    }

    fun triggerLoadLevelUpReward() {
        loadLevelUpRewardTrigger.value = Unit
    }

    fun triggerLoadAd() {
        loadAdTrigger.value = Unit
    }

    fun triggerLoadReward() {
        loadRewardTrigger.value = Unit
    }
}
