/*
 * Keeps a mixed reward video wrapper for one activity, built only on first access.
 */
package com.dratetia.support.ad.business.wrapper

import android.app.Activity

class RewardVideoHolder(private val activity: Activity) {

    private val videoWrapper: MixedRewardVideoPlayWrapper by lazy {
        MixedRewardVideoPlayWrapper(activity)
    }
}
