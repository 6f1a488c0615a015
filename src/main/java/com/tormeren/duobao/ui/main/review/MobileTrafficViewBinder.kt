/*
 * Binds a list item with two side-by-side traffic panels, mobile on the left and wifi on the
 * right, filled from stats that TrafficUtils.loadTrafficAsync hands back. The first bind after
 * createHolder starts the load and highlights the left panel, then updateUI draws the result
 * according to the stats type: -1 shows the low figures with panels disabled, 0 routes taps to a
 * permission dialog, and any other value enables the checkView period switch. State is shared
 * across calls: the last created holder, a mode code 1 to 4 in type, and the highlighted side in
 * selectedSide. Mode changes go to modeChangeListener when it is set; otherwise panel taps start
 * TrafficManagerActivity with the mode code.
 */
package com.tormeren.duobao.ui.main.review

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
 * manager is used only to show the permission dialog.
 */
class MobileTrafficViewBinder(private val manager: FragmentManager) :
    ItemViewBinder<ReviewStub, MainMobileTrafficViewHolder>() {
    /**
     * Set by each createHolder call and used by every method instead of the holder passed to
     * onBindViewHolder, so only the most recently created holder is updated; every method but
     * refresh needs createHolder to have run first.
     */
    lateinit var holder: MainMobileTrafficViewHolder
    /**
     * Mode code: odd values highlight the left panel and even values the right; 1 and 2 go with
     * checkView type 1, and 3 and 4 with type 2. It stays -1 until setMode or a checkView change
     * sets it.
     */
    private var type = -1
    /**
     * Cleared on the first bind of each created holder so later binds of it do not reload;
     * refresh() is the way to load again.
     */
    private var canLoad = true
    // 1 while the left (mobile) panel is highlighted, 2 while the right (wifi) one is
    private var selectedSide = 1
    /**
     * Receives the mode code after each checkView change and after each panel tap that switches
     * modes; when it is null, panel taps open TrafficManagerActivity instead.
     */
    var modeChangeListener: ((Int) -> Unit)? = null

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): MainMobileTrafficViewHolder {
        holder =
            MainMobileTrafficViewHolder(inflater.inflate(R.layout.item_main_mobile_traffice_view, parent, false))
        // Each new holder gets its own first load in onBindViewHolder.
        canLoad = true
        return holder
    }

    /**
     * Any value outside 1 to 4 only stores the code and leaves the views unchanged.
     */
    fun setMode(mode: Int) {
        type = mode
        if (mode == 1) {
            holder.checkView.setCurrentType(1)
            setTodayData()
        } else if (mode == 2) {
            holder.checkView.setCurrentType(1)
            setMonthData()
        } else if (mode == 3) {
            holder.checkView.setCurrentType(2)
            setTodayData()
        } else if (mode == 4) {
            holder.checkView.setCurrentType(2)
            setMonthData()
        }
    }

    /**
     * Changes colours only, not the figures: the left panel gets the gradient background with
     * white text and progress, and the right panel gets a white background with dark text and
     * yellow progress.
     */
    private fun setTodayData() {
        selectedSide = 1
        holder.leftTrafficLayout.setBackgroundResource(R.drawable.shape_gradient_ff8_f23)
        holder.mobileTraffic.setTextColor(Color.WHITE)
        holder.leftProgress.setProgressColor(Color.WHITE)
        holder.leftPercent.setTextColor(Color.WHITE)
        holder.leftIntro.setTextColor(Color.WHITE)
        holder.leftUse.setTextColor(Color.WHITE)
        holder.leftMb.setTextColor(Color.WHITE)
        holder.rightTrafficLayout.setBackgroundColor(Color.WHITE)
        holder.wifiTraffic.setTextColor(Color.parseColor("#333333"))
        holder.rightProgress.setProgressColor(Color.parseColor("#FECB5D"))
        holder.rightPercent.setTextColor(Color.parseColor("#333333"))
        holder.rightIntro.setTextColor(Color.parseColor("#333333"))
        holder.rightUse.setTextColor(Color.parseColor("#333333"))
        holder.rightMb.setTextColor(Color.parseColor("#333333"))
    }

    /**
     * Mirror of setTodayData: it highlights the right panel, resets the left panel and records
     * side 2 for the checkView listener.
     */
    private fun setMonthData() {
        selectedSide = 2
        holder.rightTrafficLayout.setBackgroundResource(R.drawable.shape_gradient_ff8_f23)
        holder.wifiTraffic.setTextColor(Color.WHITE)
        holder.rightProgress.setProgressColor(Color.WHITE)
        holder.rightPercent.setTextColor(Color.WHITE)
        holder.rightUse.setTextColor(Color.WHITE)
        holder.rightIntro.setTextColor(Color.WHITE)
        holder.rightMb.setTextColor(Color.WHITE)
        holder.leftTrafficLayout.setBackgroundColor(Color.WHITE)
        holder.mobileTraffic.setTextColor(Color.parseColor("#333333"))
        holder.leftProgress.setProgressColor(Color.parseColor("#FECB5D"))
        holder.leftPercent.setTextColor(Color.parseColor("#333333"))
        holder.leftUse.setTextColor(Color.parseColor("#333333"))
        holder.leftIntro.setTextColor(Color.parseColor("#333333"))
        holder.leftMb.setTextColor(Color.parseColor("#333333"))
    }

    private fun loadAsync() {
        // The cast throws unless the item view's context is an Activity; the callback draws on
        // whatever the holder field refers to when the result arrives.
        TrafficUtils.loadTrafficAsync(
            holder.itemView.context as Activity,
            object : TrafficUtils.TrafficCallback {
                override fun onTrafficLoaded(trafficStats: TrafficStats2) {
                    updateUI(trafficStats)
                }
            })
    }

    override fun onBindViewHolder(holder: MainMobileTrafficViewHolder, item: ReviewStub) {
        // Later binds of the same holder are ignored, so scrolling it back into view does not
        // start another load.
        if (!canLoad) return
        canLoad = false
        loadAsync()
        setMode(1)
    }

    private fun updateUI(trafficStats: TrafficStats2) {
        // Clicks are enabled and checkView is hidden on every update; only the last branch shows
        // checkView again, and the -1 branch turns clicks back off.
        holder.leftTrafficLayout.setClickable(true)
        holder.rightTrafficLayout.setClickable(true)
        holder.checkView.visibility = View.GONE
        val res = holder.context.resources
        val dm = res.displayMetrics
        // Each shadow becomes a square half the screen width less 62dp; with widthPixels 1080 and
        // dpToPx(62f) giving 186, each side is (1080 - 186) / 2 = 447 pixels.
        val layoutWidth = (dm.widthPixels - DisplayUtils.dpToPx(62f)) / 2
        holder.leftShadow.layoutParams.width = layoutWidth
        holder.leftShadow.layoutParams.height = layoutWidth
        holder.rightShadow.layoutParams.width = layoutWidth
        holder.rightShadow.layoutParams.height = layoutWidth
        if (trafficStats.type == -1) {
            holder.logoIntro.visibility = View.VISIBLE
            holder.tip.visibility = View.GONE
            holder.leftTrafficLayout.setClickable(false)
            holder.rightTrafficLayout.setClickable(false)
            holder.mobileTraffic.text = trafficStats.lowMobile.value
            holder.wifiTraffic.text = trafficStats.lowWifi.value
            holder.leftPercent.text = trafficStats.lowMobile.percent.toString() + "%"
            holder.rightPercent.text = trafficStats.lowWifi.percent.toString() + "%"
            holder.leftProgress.setProgress(trafficStats.lowMobile.percent)
            holder.rightProgress.setProgress(trafficStats.lowWifi.percent)
        } else if (trafficStats.type == 0) {
            holder.tip.visibility = View.VISIBLE
            holder.logoIntro.visibility = View.VISIBLE
            holder.leftTrafficLayout.setOnClickListener {
                showPermissionDialog()
            }
            holder.rightTrafficLayout.setOnClickListener { showPermissionDialog() }
            holder.tip.setOnClickListener {
                showPermissionDialog()
            }
            holder.mobileTraffic.text = trafficStats.lowMobile.value
            holder.wifiTraffic.text = trafficStats.lowWifi.value
            holder.leftPercent.text = trafficStats.lowMobile.percent.toString() + "%"
            holder.rightPercent.text = trafficStats.lowWifi.percent.toString() + "%"
            holder.leftProgress.setProgress(trafficStats.lowMobile.percent)
            holder.rightProgress.setProgress(trafficStats.lowWifi.percent)
        } else {
            // Removes listeners left from an earlier type 0 update; in this branch the figures and
            // panel listeners are set only when checkView reports a type change.
            holder.leftTrafficLayout.setOnClickListener(null)
            holder.rightTrafficLayout.setOnClickListener(null)
            holder.checkView.visibility = View.VISIBLE
            // The checkView mode picks the period and selectedSide picks the side, so type equals
            // side for mode 1 and side + 2 for mode 2; for example, mode 2 with the right panel
            // highlighted gives 4.
            holder.checkView.setOnTypeChangeListener { mode ->
                if (mode == 1) {
                    if (selectedSide == 1) {
                        type = 1
                    } else {
                        type = 2
                    }
                } else if (mode == 2) {
                    if (selectedSide == 1) {
                        type = 3
                    } else {
                        type = 4
                    }
                }
                //统一接口
                modeChangeListener?.invoke(type)
                holder.tip.visibility = View.GONE
                holder.logoIntro.visibility = View.GONE
                // The panel listeners capture this mode, so they are registered again on every
                // checkView change to keep their target codes in step with the period.
                holder.leftTrafficLayout.setOnClickListener {
                    val firstType = if (mode == 1) 1 else 3
                    if (modeChangeListener != null) {
                        // A tap on the panel that is already selected does nothing when a listener
                        // is set.
                        if (type == firstType) return@setOnClickListener
                        type = firstType
                        setTodayData()
                        modeChangeListener!!.invoke(firstType)
                    } else {
                        TrafficManagerActivity.start(
                            it.context,
                            firstType
                        )
                    }
                }
                holder.rightTrafficLayout.setOnClickListener {
                    val secondType = if (mode == 1) 2 else 4
                    // This check runs before the listener check, so a tap on the already selected
                    // right panel does not start TrafficManagerActivity either.
                    if (type == secondType) return@setOnClickListener
                    if (modeChangeListener != null) {
                        if (type == secondType) return@setOnClickListener
                        type = secondType
                        setMonthData()
                        modeChangeListener!!.invoke(secondType)
                    } else {
                        TrafficManagerActivity.start(
                            it.context,
                            secondType
                        )
                    }
                }
                // Mode 1 shows the today figures and mode 2 the month figures on both panels.
                if (mode == 1) {
                    holder.mobileTraffic.text = trafficStats.todayMobile.value
                    holder.wifiTraffic.text = trafficStats.todayWifi.value
                    holder.leftPercent.text = trafficStats.todayMobile.percent.toString() + "%"
                    holder.rightPercent.text = trafficStats.todayWifi.percent.toString() + "%"
                    holder.leftProgress.setProgress(trafficStats.todayMobile.percent)
                    holder.rightProgress.setProgress(trafficStats.todayWifi.percent)
                } else if (mode == 2) {
                    holder.mobileTraffic.text = trafficStats.monthMobile.value
                    holder.wifiTraffic.text = trafficStats.monthWifi.value
                    holder.leftPercent.text = trafficStats.monthMobile.percent.toString() + "%"
                    holder.rightPercent.text = trafficStats.monthWifi.percent.toString() + "%"
                    holder.leftProgress.setProgress(trafficStats.monthMobile.percent)
                    holder.rightProgress.setProgress(trafficStats.monthWifi.percent)
                }
            }
        }
    }

    private fun showPermissionDialog() {
        // A new dialog fragment is created on every tap.
        PermissionDialogFragment().showDialog(manager)
    }

    /**
     * Does nothing before createHolder; otherwise it reloads and reruns updateUI without resetting
     * the mode or the highlighted panel.
     */
    fun refresh() {
        if (this::holder.isInitialized) {
            loadAsync()
        }
    }

}
