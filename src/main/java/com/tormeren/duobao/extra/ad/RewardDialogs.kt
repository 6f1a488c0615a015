/*
 * Builds and shows reward dialogs for a NormalRewardModel, wiring each dialog's click and close
 * callbacks to an optional AdListener. Box and info rewards follow the same steps and differ only
 * in the dialog classes they create.
 */
package com.tormeren.duobao.extra.ad

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.tormeren.duobao.model.jsbridge.NormalRewardModel
import com.tormeren.duobao.widget.servicedialog.BaseBoxAdDialog
import com.tormeren.duobao.widget.servicedialog.BaseInfoAdDialog
import com.tormeren.duobao.widget.servicedialog.BaseRewardDialog
import com.tormeren.duobao.widget.servicedialog.BoxRewardTipDialog
import com.tormeren.duobao.widget.servicedialog.NormalRewardTipDialog
import com.dratetia.support.clutils.utils.AppStateUtils

object RewardDialogs {

    fun showBoxReward(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        model: NormalRewardModel,
        listener: AdListener?,
    ) {
        // A non-blank more field selects the tip dialog; a null, empty or whitespace-only value
        // falls back to the base ad dialog.
        val mDialog: BaseRewardDialog = if (!model.more.isNullOrBlank()) {
            BoxRewardTipDialog.createDialog(model)
        } else {
            BaseBoxAdDialog.newInstance(model) as BaseRewardDialog
        }

        mDialog.setClick {
            listener?.onAdReady()
        }

        mDialog.setClose {
            listener?.onAdClosed()
        }

        // onAdClicked is reported as soon as the dialog is built, whether or not it is then shown.
        listener?.onAdClicked()
        // 弹窗由于后台，没展示的情况下 就不需要展示弹窗
        if (!AppStateUtils.isActivityInBackground(activity)) {
            mDialog.showDialog(fragmentManager)
        }
    }

    fun showInfoReward(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        model: NormalRewardModel,
        listener: AdListener?,
    ) {
        // Same choice as for box rewards: non-blank more gives the tip dialog, otherwise the base
        // info dialog.
        val mDialog: BaseRewardDialog = if (!model.more.isNullOrBlank()) {
            NormalRewardTipDialog.createDialog(model)
        } else {
            BaseInfoAdDialog.newInstance(model) as BaseRewardDialog
        }

        mDialog.setClick {
            listener?.onAdReady()
        }

        mDialog.setClose {
            listener?.onAdClosed()
        }

        listener?.onAdClicked()
        // While the activity is in the background the dialog is not shown, even though onAdClicked
        // has already been reported.
        if (!AppStateUtils.isActivityInBackground(activity)) {
            mDialog.showDialog(fragmentManager)
        }
    }
}
