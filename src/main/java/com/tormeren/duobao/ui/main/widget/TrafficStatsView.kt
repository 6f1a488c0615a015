/*
 * Shows two traffic panels side by side, mobile on the left and Wi-Fi on the right, each with a
 * value, a percent label and a circular progress bar, plus a check view that switches between two
 * data sets. setCurrentType and the panel clicks pick a combined type 1 to 4 from the highlighted
 * side (timeRange) and the check view's data set. Each restyle gives one panel a gradient with
 * white text and the other a white background. setDataToView fills the panels from a
 * TrafficStats2: types -1 and 0 show the low values, and any other type installs a check view
 * listener that fills today or month values and wires the panel clicks.
 */
package com.tormeren.duobao.ui.main.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import com.tormeren.duobao.R
import com.tormeren.duobao.model.TrafficStats2
import com.tormeren.duobao.ui.tool.TrafficManagerActivity
import com.tormeren.duobao.widget.AdProgressCircleView
import com.tormeren.duobao.widget.dialog.PermissionDialogFragment
import com.dratetia.support.clutils.utils.DisplayUtils
import android.view.View

open class TrafficStatsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Receives the combined type 1 to 4 after a check view switch or a panel click; when null,
     * panel clicks start TrafficManagerActivity instead.
     */
    var callback: ((Int) -> Unit)? = null

    /**
     * Switches between the two data sets; its listener is only installed by setDataToView for
     * stats types other than -1 and 0.
     */
    lateinit var checkView: TrafficCheckView
        private set

    /**
     * 状态提示view
     */
    lateinit var tipView: TextView
        private set
    lateinit var logoIntroView: TextView
        private set

    /**
     * 左侧内容view
     * 流量数据
     */
    lateinit var leftTraffic: ConstraintLayout
        private set
    /**
     * 左侧圈圈
     */
    lateinit var leftShadow: View
        private set
    /**
     * 左侧进度条
     */
    lateinit var leftProgress: AdProgressCircleView
        private set
    /**
     * 左侧百分比
     */
    lateinit var leftPercent: TextView
        private set
    /**
     * 左侧简介
     */
    lateinit var leftIntro: TextView
        private set
    lateinit var leftuse: TextView
        private set
    /**
     * 左侧流量大小
     */
    lateinit var trafficMobileView: TextView
        private set
    /**
     * 左侧单位
     */
    lateinit var leftMb: TextView
        private set
    /**
     * 右侧内容view
     */
    lateinit var rightTraffic: ConstraintLayout
        private set
    /**
     * 右侧圈圈
     */
    lateinit var rightShadow: View
        private set
    /**
     * 右侧进度条
     */
    lateinit var rightProgress: AdProgressCircleView
        private set
    /**
     * 右侧百分比
     */
    lateinit var rightPercent: TextView
        private set
    /**
     * 右侧简介
     */
    lateinit var rightIntro: TextView
        private set
    lateinit var rightuse: TextView
        private set
    /**
     * 右侧流量
     */
    lateinit var trafficWifiView: TextView
        private set
    /**
     * 右侧单位
     */
    lateinit var rightMb: TextView
        private set

    /**
     * All lateinit views are bound right after inflation, so they are ready before any setter or
     * setDataToView touches them.
     */
    init {
        inflate(context, R.layout.item_main_mobile_traffice, this)
        checkView = findViewById(R.id.check_view)
        tipView = findViewById(R.id.tv_tip)
        logoIntroView = findViewById(R.id.tv_logo_intro)
        leftTraffic = findViewById(R.id.left_traffic)
        leftShadow = findViewById(R.id.left_shadow)
        leftProgress = findViewById(R.id.progress_left)
        leftPercent = findViewById(R.id.left_percent_view)
        leftIntro = findViewById(R.id.left_intro)
        leftuse = findViewById(R.id.left_use)
        trafficMobileView = findViewById(R.id.traffic_mobile)
        leftMb = findViewById(R.id.left_mb)
        rightTraffic = findViewById(R.id.right_traffic)
        rightShadow = findViewById(R.id.right_shadow)
        rightProgress = findViewById(R.id.progress_right)
        rightPercent = findViewById(R.id.right_percent_view)
        rightIntro = findViewById(R.id.right_intro)
        rightuse = findViewById(R.id.right_use)
        trafficWifiView = findViewById(R.id.traffic_wifi)
        rightMb = findViewById(R.id.right_mb)
    }
    /**
     * 1-> 类型1左侧 2-> 类型1右侧 3-> 类型2左侧 4-> 类型2右侧
     */
    private var currentType = 0
    /**
     * 1-> 左侧选中 2-> 右侧选中
     */
    private var timeRange = 0

    /**
     * Odd values highlight the left panel (today style) and even values the right (month style). 1
     * and 2 put checkView in type 1, and 3 and 4 put it in type 2. Any other value is stored but
     * changes no styling. The style goes first, so the check view's type listener reads the new
     * side.
     */
    fun setCurrentType(currentType: Int) {
        this.currentType = currentType
        if (currentType == 1) {
            applyTodayStyle()
            checkView.setCurrentType(1)
        } else if (currentType == 2) {
            applyMonthStyle()
            checkView.setCurrentType(1)
        } else if (currentType == 3) {
            applyTodayStyle()
            checkView.setCurrentType(2)
        } else if (currentType == 4) {
            applyMonthStyle()
            checkView.setCurrentType(2)
        }
    }

    /**
     * Highlights the left panel and sets timeRange to 1, which steers the check view listener to
     * type 1 or 3; every color on both panels is overwritten, so earlier styling does not leak
     * through.
     */
    private fun applyTodayStyle() {
        timeRange = 1
        leftTraffic.setBackgroundResource(R.drawable.shape_gradient_ff8_f23)
        trafficMobileView.setTextColor(Color.WHITE)
        leftProgress.setProgressColor(Color.WHITE)
        leftPercent.setTextColor(Color.WHITE)
        leftIntro.setTextColor(Color.WHITE)
        leftuse.setTextColor(Color.WHITE)
        leftMb.setTextColor(Color.WHITE)

        rightTraffic.setBackgroundColor(Color.WHITE)
        trafficWifiView.setTextColor("#333333".toColorInt())
        rightProgress.setProgressColor("#FECB5D".toColorInt())
        rightPercent.setTextColor("#333333".toColorInt())
        rightIntro.setTextColor("#333333".toColorInt())
        rightuse.setTextColor("#333333".toColorInt())
        rightMb.setTextColor("#333333".toColorInt())
    }

    /**
     * Mirror of applyTodayStyle: highlights the right panel and sets timeRange to 2, steering the
     * listener to type 2 or 4.
     */
    private fun applyMonthStyle() {
        timeRange = 2
        rightTraffic.setBackgroundResource(R.drawable.shape_gradient_ff8_f23)
        trafficWifiView.setTextColor(Color.WHITE)
        rightProgress.setProgressColor(Color.WHITE)
        rightPercent.setTextColor(Color.WHITE)
        rightuse.setTextColor(Color.WHITE)
        rightIntro.setTextColor(Color.WHITE)
        rightMb.setTextColor(Color.WHITE)

        leftTraffic.setBackgroundColor(Color.WHITE)
        trafficMobileView.setTextColor("#333333".toColorInt())
        leftProgress.setProgressColor("#FECB5D".toColorInt())
        leftPercent.setTextColor("#333333".toColorInt())
        leftuse.setTextColor("#333333".toColorInt())
        leftIntro.setTextColor("#333333".toColorInt())
        leftMb.setTextColor("#333333".toColorInt())
    }

    /**
     * Resets both panels to clickable and hides the check view before branching, so each call
     * starts from the same state whatever the previous stats type was.
     */
    private fun setDataToView(stats: TrafficStats2) {
        leftTraffic.isClickable = true
        rightTraffic.isClickable = true
        checkView.visibility = View.GONE
        // Each circle is a square whose side is half of the screen width minus
        // DisplayUtils.dp(62f); for example, a 1080 px screen and a result of 186 give (1080 -
        // 186) / 2 = 447 px.
        val width = (context.resources.displayMetrics.widthPixels - DisplayUtils.dp(62f)) / 2
        leftShadow.layoutParams.width = width
        leftShadow.layoutParams.height = width
        rightShadow.layoutParams.width = width
        rightShadow.layoutParams.height = width

        // Type -1 shows the low values with both panels unclickable and the tip hidden.
        if (stats.type == -1) {
            logoIntroView.isVisible = true
            tipView.isVisible = false
            leftTraffic.isClickable = false
            rightTraffic.isClickable = false
            trafficMobileView.text = stats.lowMobile.value
            trafficWifiView.text = stats.lowWifi.value
            leftPercent.text = "${stats.lowMobile.percent}%"
            rightPercent.text = "${stats.lowWifi.percent}%"
            leftProgress.setProgress(stats.lowMobile.percent)
            rightProgress.setProgress(stats.lowWifi.percent)
        } else if (stats.type == 0) {
            tipView.isVisible = true
            logoIntroView.isVisible = true
            leftTraffic.setOnClickListener { showPermissionDialog() }
            rightTraffic.setOnClickListener { showPermissionDialog() }
            tipView.setOnClickListener { showPermissionDialog() }

            trafficMobileView.text = stats.lowMobile.value
            trafficWifiView.text = stats.lowWifi.value
            leftPercent.text = "${stats.lowMobile.percent}%"
            rightPercent.text = "${stats.lowWifi.percent}%"
            leftProgress.setProgress(stats.lowMobile.percent)
            rightProgress.setProgress(stats.lowWifi.percent)
        } else {
            // For these types the panels are filled only inside this listener, from the data set
            // the check view reports.
            checkView.visibility = View.VISIBLE
            // Combines the reported data set with the highlighted side: data set 1 gives 1 (left)
            // or 2 (right) and data set 2 gives 3 or 4, so timeRange 2 with type 2 yields 4. A
            // type other than 1 or 2 leaves currentType as it was.
            checkView.setOnTypeChangeListener { type ->
                if (type == 1) {
                    if (timeRange == 1) {
                        currentType = 1
                    } else {
                        currentType = 2
                    }
                } else if (type == 2) {
                    if (timeRange == 1) {
                        currentType = 3
                    } else {
                        currentType = 4
                    }
                }
                // The callback fires on every report, even when currentType did not change.
                callback?.invoke(currentType)
                tipView.isVisible = false
                logoIntroView.isVisible = false
                // The click handlers are replaced on each report so that they capture the current
                // data set.
                leftTraffic.setOnClickListener {
                    // Left click target: 1 for data set 1 and 3 otherwise; a repeat click on the
                    // type already selected does nothing when a callback is set.
                    val currentType = if (type == 1) {
                        1
                    } else {
                        3
                    }
                    // Copied to a local so the null check and the invoke act on the same callback.
                    val callback = callback
                    if (callback != null) {
                        if (this.currentType == currentType) {
                            return@setOnClickListener
                        }
                        this.currentType = currentType
                        applyTodayStyle()
                        callback.invoke(this.currentType)
                    } else {
                        // Without a callback the click opens TrafficManagerActivity with the
                        // target type and leaves this view's state as it was.
                        TrafficManagerActivity.start(it.context, currentType)
                    }
                }
                rightTraffic.setOnClickListener {
                    // Right click target: 2 for data set 1 and 4 otherwise; a click on the type
                    // already selected is ignored whether or not a callback is set.
                    val currentType = if (type == 1) {
                        2
                    } else {
                        4
                    }
                    if (this.currentType == currentType) {
                        return@setOnClickListener
                    }
                    val callback = callback
                    if (callback != null) {
                        if (this.currentType == currentType) {
                            return@setOnClickListener
                        }
                        this.currentType = currentType
                        applyMonthStyle()
                        callback.invoke(this.currentType)
                    } else {
                        TrafficManagerActivity.start(it.context, currentType)
                    }
                }

                // Data set 1 fills today's values and data set 2 the month's; the left panel gets
                // the mobile figures and the right the Wi-Fi figures.
                if (type == 1) {
                    trafficMobileView.text = stats.todayMobile.value
                    trafficWifiView.text = stats.todayWifi.value
                    leftPercent.text = "${stats.todayMobile.percent}%"
                    rightPercent.text = "${stats.todayWifi.percent}%"
                    leftProgress.setProgress(stats.todayMobile.percent)
                    rightProgress.setProgress(stats.todayWifi.percent)
                } else if (type == 2) {
                    trafficMobileView.text = stats.monthMobile.value
                    trafficWifiView.text = stats.monthWifi.value
                    leftPercent.text = "${stats.monthMobile.percent}%"
                    rightPercent.text = "${stats.monthWifi.percent}%"
                    leftProgress.setProgress(stats.monthMobile.percent)
                    rightProgress.setProgress(stats.monthWifi.percent)
                }
            }
        }
    }

    private fun showPermissionDialog() {
        // Showing the dialog needs a FragmentManager, so when the context is not a
        // FragmentActivity, such as a wrapped context, the click does nothing.
        if (context is androidx.fragment.app.FragmentActivity) {
            PermissionDialogFragment().showDialog((context as androidx.fragment.app.FragmentActivity).supportFragmentManager)
        }
    }
}
