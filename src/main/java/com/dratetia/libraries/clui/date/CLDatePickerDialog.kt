/*
 * Shows a CLDatePicker in a dialog pinned to the bottom of the screen and reports the confirmed
 * date, in epoch milliseconds, to `listener`. The arguments Bundle supplies the title, the start
 * and end bounds, a list of TimeRange values with an include/exclude flag, and a preselected date.
 * These are applied in onActivityCreated, after onViewCreated has bound the views, and the picker
 * is refreshed once at the end. Each pick in the picker is stored in `selectedDate` and relabels
 * the confirm button. Tapping confirm forwards that value and dismisses the dialog.
 */
package com.dratetia.libraries.clui.date

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dratetia.libraries.clui.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CLDatePickerDialog : DialogFragment() {

    companion object {
        const val PARAM_TITLE = "title"
        const val PARAM_START_TIME = "startTime"
        const val PARAM_END_TIME = "endTime"
        const val PARAM_TIME_RANGE = "timeRange"
        const val PARAM_IS_INCLUDE = "isInclude"
        const val PARAM_SELECTED_DATE = "selectedDate"

        const val DEFAULT_TITLE = "请选择日期"
    }

    private lateinit var titleTextView: TextView
    private lateinit var confirmTextView: TextView
    private lateinit var datePicker: CLDatePicker

    var listener: OnDateConfirmedListener? = null
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * -1L means no date has been picked; updateConfirmButton disables the button for that value.
     */
    private var selectedDate = -1L

    interface OnDateConfirmedListener {
        fun onDateConfirmed(date: Long)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.clui_dialog_date_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleTextView = view.findViewById(R.id.clui_dialog_date_picker_title)
        datePicker = view.findViewById(R.id.clui_dialog_date_picker)
        confirmTextView = view.findViewById(R.id.clui_dialog_date_picker_confirm)

        // Every date the picker reports replaces `selectedDate` and refreshes the confirm button's
        // enabled state and label.
        datePicker.onDateSelectedListener = object : OnDateSelectedListener {
            override fun onDateSelected(date: Long) {
                selectedDate = date
                updateConfirmButton()
            }
        }
        confirmTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onDateConfirmed(selectedDate)
                // Unlike dismiss(), dismissAllowingStateLoss() does not throw when the host's
                // state has already been saved.
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.clui_dialogTipsTheme)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The default title is used only when the key is absent or its value is null.
        titleTextView.text = arguments?.getString(PARAM_TITLE, DEFAULT_TITLE)

        // -1 marks an unset bound, so only values above -1 reach the picker. A start of 0 (the
        // epoch) is still applied.
        val startTime = arguments?.getLong(PARAM_START_TIME, -1L) ?: -1L
        if (startTime > -1L) {
            datePicker.startTime = startTime
        }
        val endTime = arguments?.getLong(PARAM_END_TIME, -1L) ?: -1L
        if (endTime > -1L) {
            datePicker.endTime = endTime
        }

        val timeRanges = arguments?.getParcelableArrayList<TimeRange>(PARAM_TIME_RANGE)
        if (!timeRanges.isNullOrEmpty()) {
            val isInclude = arguments?.getBoolean(PARAM_IS_INCLUDE, false) ?: false
            // Each TimeRange becomes a LongRange, which includes both ends. The mode defaults to
            // exclusion (2) when PARAM_IS_INCLUDE is missing.
            val longRanges = ArrayList<LongRange>(timeRanges.size).apply {
                timeRanges.forEach {
                    add(LongRange(it.start, it.end))
                }
            }
            // 1: only dates inside the ranges are selectable, 2: dates inside the ranges are excluded
            datePicker.setRange(longRanges, if (!isInclude) 2 else 1)
        }

        // This local shadows the field; it only preselects a date in the picker.
        val selectedDate = arguments?.getLong(PARAM_SELECTED_DATE, -1L) ?: -1L
        if (selectedDate > -1L) {
            datePicker.setSelectedDate(selectedDate)
        }

        // The picker is refreshed once, after all bounds, ranges and the selection have been set.
        datePicker.refresh()
    }

    override fun onStart() {
        super.onStart()

        val metrics = DisplayMetrics().also { requireActivity().windowManager.defaultDisplay.getMetrics(it) }
        // The window exists by onStart, so its attributes can be changed here to anchor it at the
        // bottom at full width.
        requireDialog().window?.let {
            val params = it.attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
    }

    private fun updateConfirmButton() {
        if (selectedDate == -1L) {
            confirmTextView.isEnabled = false
            confirmTextView.text = "请选择日期"
        } else {
            confirmTextView.isEnabled = true
            // The label embeds the chosen date formatted as yyyy-MM-dd in the default locale.
            confirmTextView.text = "确定(${dateFormat.format(Date(selectedDate))})"
        }
    }

    /**
     * The parcel holds `start` then `end`, and the Parcel constructor reads them back in that same
     * order.
     */
    data class TimeRange(val start: Long, val end: Long) : Parcelable {

        constructor(source: Parcel) : this(
            source.readLong(),
            source.readLong()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(start)
            dest.writeLong(end)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TimeRange> = object : Parcelable.Creator<TimeRange> {
                override fun createFromParcel(source: Parcel): TimeRange = TimeRange(source)
                override fun newArray(size: Int): Array<TimeRange?> = arrayOfNulls(size)
            }
        }
    }
}
