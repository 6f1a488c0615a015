/*
 * Decides whether an ad action that starts a download must first be confirmed by the user. It
 * either runs positiveClick at once or shows a dialog that runs it only from the positive button.
 */
package com.tormeren.duobao.utils

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.tormeren.duobao.widget.dialog.CommonDialog
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.data.OpenType
import com.dratetia.support.config.RemoteConfig

object AdDownloadConfirmer {

    fun showDownloadConfirm(
        context: FragmentActivity,
        data: AdData,
        positiveClick: () -> Unit
    ) {
        // A remote config value of "1" turns the prompt off for every ad.
        if (TextUtils.equals(RemoteConfig.getInstance().getString("cl_disable_download_tip"), "1")) {
            positiveClick()
            return
        }
        if (data !is CLAdData) {
            positiveClick()
            return
        }
        // Confirm GDT apk downloads that carry a package name, and plain downloads.
        val needsConfirm = when {
            data.openType == OpenType.GDTApk &&
                data.apkType == 8 && !data.adPackageName.isNullOrBlank() -> true
            // Any other open type skips the prompt. For example, GDTApk with apkType 8 but a blank
            // package name falls through to here and is not confirmed.
            data.openType != OpenType.Download -> false
            else -> true
        }
        if (!needsConfirm) {
            positiveClick()
            return
        }
        CommonDialog.Builder()
            .setTitle("下载提示")
            .setContent("即将开始下载来自广告的内容")
            .setPositiveButton("确认")
            .setNegativeButton("取消")
            .setPositiveCallback { positiveClick() }
            .setNegativeCallback { }
            .show(context.supportFragmentManager)
    }
}
