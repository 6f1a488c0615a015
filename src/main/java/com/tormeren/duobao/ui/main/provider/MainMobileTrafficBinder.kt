/*
 * Shows a list card comparing mobile and wifi traffic, filled from an asynchronous load.
 * inflateViewHolder stores the latest holder, bindItem starts the first load, and the callback
 * runs bindTrafficData, which picks one of three layouts by the stats' type. In the full layout, a
 * check view switches between today and month figures. Taps on the left or right card set
 * selectedState, recolour the cards and report the state to typeChangeListener, or open
 * TrafficManagerActivity when no listener is set. refresh and onTypeSelected let the host reload
 * data or push a state in from outside, and both read the stored holder.
 */
package com.tormeren.duobao.ui.main.provider

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.tormeren.duobao.R
import com.tormeren.duobao.model.TrafficStats2
import com.tormeren.duobao.ui.tool.TrafficManagerActivity
import com.tormeren.duobao.utils.TrafficUtils
import com.tormeren.duobao.utils.context
import com.tormeren.duobao.widget.dialog.PermissionDialogFragment
import com.dratetia.libraries.clui.multitype.ItemViewBinder
import com.dratetia.support.clutils.utils.DisplayUtils

/**
 * One instance serves one item: holder, initialized and selectedState are plain fields, so binding
 * a second item would overwrite holder, and the load runs only for the first bind.
 */
open class MainMobileTrafficBinder(manager: FragmentManager) :
    ItemViewBinder<ProviderStub, MainMobileTrafficViewHolder>() {
    /**
     * Guards the load so only the first bindItem call fetches stats; later rebinds keep whatever
     * bindTrafficData last drew, and refresh is the way to fetch again.
     */
    private var initialized = false
    /**
     * Set by inflateViewHolder and read by every view update; loadTrafficData, bindTrafficData and
     * onTypeSelected throw if they run before inflation, which refresh avoids by checking
     * isInitialized.
     */
    lateinit var holder: MainMobileTrafficViewHolder
    /**
     * Kept only to show the permission dialog.
     */
    private val fragmentManager: FragmentManager
    /**
     * Receives the 1 to 4 state when a card or the check view changes it; when null, card taps
     * open TrafficManagerActivity instead.
     */
    var typeChangeListener: ((state: Int) -> Unit)? = null
    /**
     * Starts at -1, which matches no card, so the first tap on either card always goes through.
     */
    private var selectedState: Int = -1 //1：今日卡流量 2：今日wifi流量 3：本月卡流量 4：本月wifi流量
    /**
     * Together with the check view's selected type this picks selectedState; only applyTodayTheme
     * and applyMonthTheme change it, so it starts on the left card.
     */
    private var rangeType = 1 //1：卡流量卡片选中 2：wifi流量卡片选中

    init {
        fragmentManager = manager
    }

    /**
     * The item argument is unused; only the first call loads data, so rebinding after scrolling
     * does not refetch.
     */
    protected override fun bindItem(holder: MainMobileTrafficViewHolder, item: ProviderStub) {
        if (!initialized) {
            initialized = true
            loadTrafficData()
        }
    }

    private fun loadTrafficData() {
        // The context is cast to Activity, so the item must be inflated with an Activity context
        // or the cast throws. The callback writes straight into the stored holder.
        TrafficUtils.loadTrafficAsync(holder.itemView.context as Activity, object : TrafficUtils.TrafficCallback {
            override fun onTrafficLoaded(stats: TrafficStats2) {
                bindTrafficData(stats)
            }
        })
    }

    protected override fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MainMobileTrafficViewHolder {
        val view = inflater.inflate(R.layout.item_main_mobile_traffice, parent, false)
        // Only the newest holder is kept; any earlier one stops receiving updates.
        holder = MainMobileTrafficViewHolder(view)
        return holder
    }

    private fun bindTrafficData(data: TrafficStats2) {
        // Both cards start clickable and the check view hidden; the -1 branch turns clicks off
        // again and the last branch shows the check view.
        holder.leftTrafficLayout.isClickable = true
        holder.rightTrafficLayout.isClickable = true
        holder.checkView.visibility = View.GONE
        val displayMetrics = holder.context.resources.displayMetrics
        // Each card shadow is a square, half of the screen width left after 62dp; on a 1080px
        // screen at density 3, (1080 - 186) / 2 gives 447px.
        val pxValue = (displayMetrics.widthPixels - DisplayUtils.dp2px(62f)) / 2
        holder.leftShadowView.layoutParams.width = pxValue
        holder.leftShadowView.layoutParams.height = pxValue
        holder.rightShadowView.layoutParams.width = pxValue
        holder.rightShadowView.layoutParams.height = pxValue
        when {
            // Type -1 shows the low figures with the tip but no intro, and with clicks off, so the
            // cards only display.
            data.type == -1 -> {
                holder.tipView.visibility = View.VISIBLE
                holder.logoIntroView.visibility = View.GONE
                holder.leftTrafficLayout.isClickable = false
                holder.rightTrafficLayout.isClickable = false
                holder.mobileTrafficView.text = data.lowMobile.value
                holder.wifiTrafficView.text = data.lowWifi.value
                holder.leftPercentView.text = "${data.lowMobile.percent}%"
                holder.rightPercentView.text = "${data.lowWifi.percent}%"
                holder.leftProgressView.setProgress(data.lowMobile.percent)
                holder.rightProgressView.setProgress(data.lowWifi.percent)
            }

            // Type 0 shows the same low figures but makes both cards and the intro open the
            // permission dialog.
            data.type == 0 -> {
                holder.tipView.visibility = View.VISIBLE
                holder.logoIntroView.visibility = View.VISIBLE
                holder.leftTrafficLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showPermissionDialog()
                    }
                })
                holder.rightTrafficLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showPermissionDialog()
                    }
                })
                holder.logoIntroView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showPermissionDialog()
                    }
                })
                holder.mobileTrafficView.text = data.lowMobile.value
                holder.wifiTrafficView.text = data.lowWifi.value
                holder.leftPercentView.text = "${data.lowMobile.percent}%"
                holder.rightPercentView.text = "${data.lowWifi.percent}%"
                holder.leftProgressView.setProgress(data.lowMobile.percent)
                holder.rightProgressView.setProgress(data.lowWifi.percent)
            }

            else -> {
                // Any other type clears earlier click listeners and hands control to the check
                // view; figures and card listeners are set only when its type change callback
                // runs.
                holder.leftTrafficLayout.setOnClickListener(null)
                holder.rightTrafficLayout.setOnClickListener(null)
                holder.checkView.visibility = View.VISIBLE
                // selectedType 1 means today and 2 month; with rangeType 1 for the left card and 2
                // for the right, today plus right gives state 2, and month plus left gives 3.
                // Other values keep the old state but still notify the listener.
                holder.checkView.setOnTypeChangeListener { selectedType: Int ->
                    if (selectedType == 1) {
                        if (rangeType == 1) {
                            selectedState = 1
                        } else {
                            selectedState = 2
                        }
                    } else if (selectedType == 2) {
                        if (rangeType == 1) {
                            selectedState = 3
                        } else {
                            selectedState = 4
                        }
                    }
                    // The listener is told on every switch, even when selectedState is unchanged.
                    typeChangeListener?.invoke(selectedState)
                    holder.tipView.visibility = View.GONE
                    holder.logoIntroView.visibility = View.GONE
                    // Listeners are rebuilt on each switch so they capture the current
                    // selectedType.
                    holder.leftTrafficLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The left card maps to 1 for today and 3 for month.
                            val type = if (selectedType == 1) 1 else 3
                            typeChangeListener?.let {
                                // The return leaves onClick, so a tap on the already selected card
                                // neither recolours nor notifies.
                                if (selectedState == type) {
                                    return
                                }
                                selectedState = type
                                applyTodayTheme()
                                it.invoke(selectedState)
                            } ?: run {
                                // Without a listener, the tap opens TrafficManagerActivity with
                                // the state and leaves selectedState unchanged.
                                TrafficManagerActivity.start(v.context, type)
                            }
                        }
                    })
                    holder.rightTrafficLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The right card maps to 2 for today and 4 for month.
                            val type = if (selectedType == 1) 2 else 4
                            // This check runs before the listener test, so a tap on the selected
                            // right card does nothing even when no listener is set.
                            if (selectedState == type) {
                                return
                            }
                            typeChangeListener?.let {
                                if (selectedState == type) {
                                    return
                                }
                                selectedState = type
                                applyMonthTheme()
                                it.invoke(selectedState)
                            } ?: run {
                                TrafficManagerActivity.start(v.context, type)
                            }
                        }
                    })
                    // Other selectedType values leave the previous figures on screen.
                    if (selectedType == 1) {
                        holder.mobileTrafficView.text = data.todayMobile.value
                        holder.wifiTrafficView.text = data.todayWifi.value
                        holder.leftPercentView.text = "${data.todayMobile.percent}%"
                        holder.rightPercentView.text = "${data.todayWifi.percent}%"
                        holder.leftProgressView.setProgress(data.todayMobile.percent)
                        holder.rightProgressView.setProgress(data.todayWifi.percent)
                    } else if (selectedType == 2) {
                        holder.mobileTrafficView.text = data.monthMobile.value
                        holder.wifiTrafficView.text = data.monthWifi.value
                        holder.leftPercentView.text = "${data.monthMobile.percent}%"
                        holder.rightPercentView.text = "${data.monthWifi.percent}%"
                        holder.leftProgressView.setProgress(data.monthMobile.percent)
                        holder.rightProgressView.setProgress(data.monthWifi.percent)
                    }
                }
            }
        }
    }

    private fun showPermissionDialog() {
        val dialog = PermissionDialogFragment()
        dialog.showDialog(fragmentManager)
    }

    // 选中左侧卡流量卡片
    private fun applyTodayTheme() {
        // Marks the left card as the current range for the next check view switch, then gives it
        // the gradient and white text while the right card returns to white with dark text.
        rangeType = 1
        holder.leftTrafficLayout.setBackgroundResource(R.drawable.shape_gradient_ff8_f23)
        holder.mobileTrafficView.setTextColor(Color.WHITE)
        holder.leftProgressView.setProgressColor(Color.WHITE)
        holder.leftPercentView.setTextColor(Color.WHITE)
        holder.leftIntroView.setTextColor(Color.WHITE)
        holder.leftUseView.setTextColor(Color.WHITE)
        holder.leftMbView.setTextColor(Color.WHITE)
        holder.rightTrafficLayout.setBackgroundColor(Color.WHITE)
        holder.wifiTrafficView.setTextColor(Color.parseColor("#333333"))
        holder.rightProgressView.setProgressColor(Color.parseColor("#FECB5D"))
        holder.rightPercentView.setTextColor(Color.parseColor("#333333"))
        holder.rightUseView.setTextColor(Color.parseColor("#333333"))
        holder.rightIntroView.setTextColor(Color.parseColor("#333333"))
        holder.rightMbView.setTextColor(Color.parseColor("#333333"))
    }

    // 选中右侧wifi流量卡片
    private fun applyMonthTheme() {
        // Mirrors applyTodayTheme for the right card, setting rangeType to 2.
        rangeType = 2
        holder.rightTrafficLayout.setBackgroundResource(R.drawable.shape_gradient_ff8_f23)
        holder.wifiTrafficView.setTextColor(Color.WHITE)
        holder.rightProgressView.setProgressColor(Color.WHITE)
        holder.rightPercentView.setTextColor(Color.WHITE)
        holder.rightUseView.setTextColor(Color.WHITE)
        holder.rightIntroView.setTextColor(Color.WHITE)
        holder.rightMbView.setTextColor(Color.WHITE)
        holder.leftTrafficLayout.setBackgroundColor(Color.WHITE)
        holder.mobileTrafficView.setTextColor(Color.parseColor("#333333"))
        holder.leftProgressView.setProgressColor(Color.parseColor("#FECB5D"))
        holder.leftPercentView.setTextColor(Color.parseColor("#333333"))
        holder.leftUseView.setTextColor(Color.parseColor("#333333"))
        holder.leftIntroView.setTextColor(Color.parseColor("#333333"))
        holder.leftMbView.setTextColor(Color.parseColor("#333333"))
    }

    fun refresh() {
        // Skips the reload when no holder exists yet, since loadTrafficData reads it; the
        // initialized flag is not consulted.
        if (::holder.isInitialized) {
            loadTrafficData()
        }
    }

    /**
     * Brings the check view and card highlight in line with an outside state. The holder must
     * already be inflated, or the lateinit access throws. States outside 1 to 4 are stored but
     * change no view. The state also goes to typeChangeListener, so the host loads its list.
     */
    fun onTypeSelected(state: Int) {
        // Unlike card taps, this does not skip a state equal to the current one.
        selectedState = state
        typeChangeListener?.invoke(state)
        when {
            state == 1 -> {
                // States 1 and 2 put the check view on today and 3 and 4 on month; odd states use
                // the left card theme, even ones the right.
                holder.checkView.setCurrentType(1)
                applyTodayTheme()
            }

            state == 2 -> {
                holder.checkView.setCurrentType(1)
                applyMonthTheme()
            }

            state == 3 -> {
                holder.checkView.setCurrentType(2)
                applyTodayTheme()
            }

            state == 4 -> {
                holder.checkView.setCurrentType(2)
                applyMonthTheme()
            }
        }
    }
}
