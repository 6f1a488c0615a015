/*
 * Holds the views of a traffic card and fills two counters from values stored in AppStatusPrefs
 * under flowSimpleCountKey and flowTipCountKey. Tapping either of two areas opens
 * ViewInputTrafficDialogFragment, with 1 or 2 passed to newInstance. When the dialog is dismissed,
 * both stored values are read again and both counters are refreshed. After the first layout, the
 * container's on-screen bounds are posted to EventBus as a GuideTarget.
 */
package com.tormeren.duobao.ui.main.review

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.event.GuideTarget
import com.tormeren.duobao.ui.main.widget.TrafficCheckView
import com.tormeren.duobao.widget.AdProgressCircleView
import org.greenrobot.eventbus.EventBus

class MainMobileTrafficViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mobileTraffic: TextView
    val leftProgress: AdProgressCircleView
    val leftIntro: TextView
    val leftUse: TextView
    val leftMb: TextView
    val leftPercent: TextView
    val wifiTraffic: TextView
    val rightProgress: AdProgressCircleView
    val rightIntro: TextView
    val rightUse: TextView
    val rightMb: TextView
    val rightPercent: TextView
    val leftTrafficLayout: ConstraintLayout
    val rightTrafficLayout: ConstraintLayout
    val logoIntro: TextView
    val tip: TextView
    val checkView: TrafficCheckView
    val leftShadow: View
    val rightShadow: View
    val trafficContainer: View
    /**
     * Used only as a click target that opens the dialog with 1.
     */
    private val simpleTraffic: View
    /**
     * Used only as a click target that opens the dialog with 2. A local variable in init has the
     * same name, so the field is reached there as this.tipTraffic.
     */
    private val tipTraffic: View
    val countNumber: TextView
    val tipNumber: TextView

    init {
        mobileTraffic = itemView.findViewById(R.id.traffic_mobile)
        leftProgress = itemView.findViewById(R.id.progress_left)
        leftIntro = itemView.findViewById(R.id.left_intro)
        leftUse = itemView.findViewById(R.id.left_use)
        leftMb = itemView.findViewById(R.id.left_mb)
        leftPercent = itemView.findViewById(R.id.left_percent_view)
        wifiTraffic = itemView.findViewById(R.id.traffic_wifi)
        rightProgress = itemView.findViewById(R.id.progress_right)
        rightIntro = itemView.findViewById(R.id.right_intro)
        rightUse = itemView.findViewById(R.id.right_use)
        rightMb = itemView.findViewById(R.id.right_mb)
        rightPercent = itemView.findViewById(R.id.right_percent_view)
        leftTrafficLayout = itemView.findViewById(R.id.left_traffic)
        rightTrafficLayout = itemView.findViewById(R.id.right_traffic)
        logoIntro = itemView.findViewById(R.id.tv_logo_intro)
        tip = itemView.findViewById(R.id.tv_tip)
        checkView = itemView.findViewById(R.id.check_view)
        leftShadow = itemView.findViewById(R.id.left_shadow)
        rightShadow = itemView.findViewById(R.id.right_shadow)
        trafficContainer = itemView.findViewById(R.id.ll_traffic)
        simpleTraffic = itemView.findViewById(R.id.simple_traffic)
        tipTraffic = itemView.findViewById(R.id.tip_traffic)
        countNumber = itemView.findViewById(R.id.tv_count_number)
        tipNumber = itemView.findViewById(R.id.tv_tip_number)

        // Both values are read as nullable strings. A null or blank value counts as not set.
        val traffic = AppStatusPrefs.getString2(itemView.context, AppStatusPrefs.flowSimpleCountKey)
        val tipTraffic = AppStatusPrefs.getString2(itemView.context, AppStatusPrefs.flowTipCountKey)
        // An unset value shows "----". Any other value is shown as stored with "GB" appended, with
        // no number check, e.g. "5" becomes "5GB".
        if (traffic.isNullOrBlank()) {
            countNumber.text = "----"
        } else {
            countNumber.text = "${traffic}GB"
        }

        if (tipTraffic.isNullOrBlank()) {
            // When flowTipCountKey is unset, this fixed text is shown instead of an amount.
            tipNumber.text = "应用限流"
        } else {
            tipNumber.text = "${tipTraffic}GB"
        }

        simpleTraffic.setOnClickListener {
            // The view's context must be a FragmentActivity, because the cast throws otherwise.
            // The dialog needs its supportFragmentManager.
            showSimpleTrafficDialog(it.context as FragmentActivity)
        }

        this.tipTraffic.setOnClickListener {
            showTipTrafficDialog(it.context as FragmentActivity)
        }
        // Once laid out, publish the on-screen bounds of the traffic container
        trafficContainer.post {
            // getLocationOnScreen writes x to index 0 and y to index 1, in pixels. Inside post,
            // the container's width and height are its laid-out size rather than zero.
            val location = IntArray(2)
            trafficContainer.getLocationOnScreen(location)
            EventBus.getDefault()
                .post(GuideTarget(2, location[0], location[1], trafficContainer.width, trafficContainer.height))

        }

        // Each call loads a separate Typeface from the asset file, and the same font is applied to
        // both the wifi and mobile numbers.
        wifiTraffic.typeface = Typeface.createFromAsset(itemView.context.assets, "ccnumbers_regular.ttf")
        mobileTraffic.typeface = Typeface.createFromAsset(itemView.context.assets, "ccnumbers_regular.ttf")
    }

    /**
     * Opens the dialog with 2. On dismiss it re-reads both keys, not only the one the dialog
     * edits, so each counter matches what is stored.
     */
    private fun showTipTrafficDialog(activity: FragmentActivity) {
        ViewInputTrafficDialogFragment.newInstance(2).apply {
            // The callback must be set before showIn, so that it is in place when the dialog
            // closes.
            this@apply.callback =
                object : ViewInputTrafficDialogFragment.DismissCallback {
                    override fun onDismissed() {
                        val traffic =
                            AppStatusPrefs.getString2(itemView.context, AppStatusPrefs.flowSimpleCountKey)
                        val tipTraffic =
                            AppStatusPrefs.getString2(itemView.context, AppStatusPrefs.flowTipCountKey)
                        if (traffic.isNullOrBlank()) {
                            countNumber.text = "----"
                        } else {
                            countNumber.text = "${traffic}GB"
                        }

                        if (tipTraffic.isNullOrBlank()) {
                            tipNumber.text = "应用限流"
                        } else {
                            tipNumber.text = "${tipTraffic}GB"
                        }
                    }
                }
            showIn(activity.supportFragmentManager)
        }
    }


    /**
     * Same as showTipTrafficDialog except it passes 1. The formatting in both callbacks repeats
     * the code in init, so a change to the display format has to be made in all three places.
     */
    private fun showSimpleTrafficDialog(activity: FragmentActivity) {
        ViewInputTrafficDialogFragment.newInstance(1).apply {
            this@apply.callback =
                object : ViewInputTrafficDialogFragment.DismissCallback {
                    override fun onDismissed() {
                        val traffic =
                            AppStatusPrefs.getString2(itemView.context, AppStatusPrefs.flowSimpleCountKey)
                        val tipTraffic =
                            AppStatusPrefs.getString2(itemView.context, AppStatusPrefs.flowTipCountKey)

                        if (traffic.isNullOrBlank()) {
                            countNumber.text = "----"
                        } else {
                            countNumber.text = "${traffic}GB"
                        }

                        if (tipTraffic.isNullOrBlank()) {
                            tipNumber.text = "应用限流"
                        } else {
                            tipNumber.text = "${tipTraffic}GB"
                        }
                    }
                }
            showIn(activity.supportFragmentManager)
        }
    }
}
