/*
 * Pages through the user's participation list and marks awarded entries not yet seen. Each trigger
 * refetches from the pos cursor, which searchKeyword clears and refreshKeyword keeps. handleResult
 * posts unawarded entries first, then awarded ones, and records red-dot state. The stored activity
 * counter is consumed by the first response carrying awards, and takeRedPointCount hands out a
 * badge count once.
 */
package com.tormeren.duobao.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.model.main.MineListData
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.repository.DuobaoRepository2
import com.tormeren.duobao.utils.RedDotManager
import com.dratetia.libraries.clui.multitype.Items

class MineActivitiesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = DuobaoRepository2(application)

    private var pos: String? = null
    private var moreFlag: String? = null
    private var hasRedPoint = false

    private val keywordTrigger = MutableLiveData<String>()

    val itemsLiveData = MediatorLiveData<Items>()
    /**
     * -1 means not yet set. It is filled once, from the first response carrying noAwardLists.
     */
    private var redPointCount = -1

    init {
        val result = Transformations.switchMap(keywordTrigger) {
            repository.getParticipationList(pos)
        }
        itemsLiveData.addSource(result) {
            handleResult(it)
        }
    }

    fun searchKeyword(keyword: String?) {
        pos = null
        keywordTrigger.value = keyword
    }

    fun refreshKeyword(keyword: String?) {
        keywordTrigger.value = keyword
    }

    private fun handleResult(data: MineListData?) {
        val items = Items()
        if (data != null) {
            pos = data.pos
            moreFlag = data.more
            data.noAwardLists?.let { noAwards ->
                items.addAll(noAwards)
                if (redPointCount < 0) {
                    redPointCount = noAwards.size
                }
            }
            data.awardLists?.let { awards ->
                val redDotCount = UserPrefs.getIntValue(
                    getApplication(),
                    UserPrefs.PREFS_ACTIVITY_NUMBER
                )
                // Because the stored counter is zeroed right after reading, later pages read 0 and
                // flag nothing.
                UserPrefs.setIntValue(getApplication(), UserPrefs.PREFS_ACTIVITY_NUMBER, 0)
                RedDotManager.fetchRedDot()
                // The first redDotCount awarded entries are marked as new
                awards.forEachIndexed { index, playItem ->
                    if (redDotCount > index) {
                        hasRedPoint = true
                        playItem.showRedPoint = true
                    }
                }
                items.addAll(awards)
            } ?: kotlin.run {
                Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(getApplication(), "网络连接失败，请重试", Toast.LENGTH_SHORT).show()
        }
        itemsLiveData.value = items
    }

    fun hasMore(): Boolean = "1" == moreFlag

    /**
     * When some award was flagged, this returns the first-page unawarded count and resets it to 0,
     * so a second call gets 0. It returns -1 if no response has set that count.
     */
    fun takeRedPointCount(): Int {
        if (!hasRedPoint) {
            return 0
        }
        val count = redPointCount
        redPointCount = 0
        return count
    }
}
