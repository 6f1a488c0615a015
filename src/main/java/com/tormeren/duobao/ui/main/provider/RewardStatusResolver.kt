package com.tormeren.duobao.ui.main.provider

object RewardStatusResolver {

    /**
     * Maps an item's status, play flag and reward status to the display state used by
     * [MainItemProvider]: -1 / 0 continue (grey / blue button), 1 join now, 2 button replaced
     * by its text view, 3 button hidden, 4 no reward, 5 reward can be claimed, 6 reward claimed.
     */
    fun resolveStatus(
        playerStatus: String?,
        isPlay: String?,
        rewardStatus: String?
    ): Int {
        // A missing status is treated as "join now".
        if (playerStatus == null) {
            return 1
        }
        // Unknown status or play values fall back to 1. Both "2" and "3" map to 2.
        return when (playerStatus) {
            "1" -> when (isPlay) {
                "1" -> 0
                "0" -> 1
                "2" -> -1
                else -> 1
            }
            "2" -> 2
            "3" -> 2
            "4" -> if (isPlay == "1") {
                // Reward status matters only for played items. Unknown values show as no reward.
                when (rewardStatus) {
                    "0" -> 4
                    "1" -> 5
                    "2" -> 6
                    else -> 4
                }
            } else {
                3
            }
            else -> 1
        }
    }
}
