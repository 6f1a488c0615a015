/*
 * Feeds a RecyclerView where each item is one month, bound as a title plus a CLGridView of day
 * cells. A month's cells are built lazily and cached by the month's start time. Leading
 * placeholders shift day 1 into its weekday column, with Sunday first. Day TextViews are taken
 * from a pool while binding and returned in onViewRecycled. Whether a day is available depends on
 * minDate, maxDate and the month's range mode. A click marks the day as selected, clears any
 * selection in every attached month and notifies the listener.
 */
package com.dratetia.libraries.clui.date

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.util.Pools
import androidx.core.view.children
import androidx.core.view.iterator
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.libraries.clui.R
import com.dratetia.libraries.clui.grid.CLGridView
import com.dratetia.support.clutils.utils.DisplayUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DatePickerCalendarAdapter(private val onDateSelectedListener: OnDateSelectedListener) : RecyclerView.Adapter<DatePickerCalendarAdapter.MonthViewHolder>() {

    private val items = mutableListOf<DatePickerMonthData>()
    private var recyclerView: RecyclerView? = null
    private val titleFormat = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
    private val calendar = Calendar.getInstance()
    /**
     * The pool keeps at most 120 released views; once it is full, further releases are not kept.
     */
    private val viewPool = Pools.SimplePool<TextView>(120)
    /**
     * The cache is cleared only in setItems. Availability therefore reflects the minDate and
     * maxDate in effect when a month's cells were first built.
     */
    private val dayCache = mutableMapOf<Long, MutableList<DatePickerDateData>>()

    /**
     * These setters do not notify the adapter. With the 0L defaults, maxDate 0 makes every date
     * after the epoch unavailable until setMaxDate is called.
     */
    private var selectedDate: Long = 0L
    private var minDate: Long = 0L
    private var maxDate: Long = 0L

    fun setSelectedDate(date: Long) {
        this.selectedDate = date
    }

    fun setMinDate(date: Long) {
        this.minDate = date
    }

    fun setMaxDate(date: Long) {
        this.maxDate = date
    }

    class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.clui_date_picker_month_title)
        val containerView: CLGridView = itemView.findViewById(R.id.clui_date_picker_month_container)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.clui_date_picker_calendar_item, parent, false)
            .let { MonthViewHolder(it) }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Day views are appended to the grid; onViewRecycled is what removes them.
     */
    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val days = items[position]

        holder.titleView.text = titleFormat.format(Date(days.startTime))
        val dateList = getDayCells(days)
        dateList.forEach { dayCell ->
            val dateView = obtainDayView(holder.itemView.context)

            if (dayCell.isPlaceholder) {
                dateView.visibility = View.INVISIBLE
                dateView.isClickable = false
            } else {
                dateView.visibility = View.VISIBLE
                dateView.text = dayCell.dateText
                // The listener captures this cell's start time, so a reused pooled view always
                // reports its latest binding.
                dateView.setOnClickListener { view ->
                    setSelectedDate(dayCell.startTime)
                    view.isSelected = true
                    // First clears any other selected day in this month's grid.
                    for (child in holder.containerView) {
                        if (child.isSelected && child != view) {
                            child.isSelected = false
                        }
                    }
                    clearOtherSelections(holder, recyclerView)
                    onDateSelectedListener.onDateSelected(dayCell.startTime)
                }

                if (dayCell.isAvailable) {
                    dateView.isEnabled = true
                    // The highlight needs an exact millisecond match. A cell's start time keeps
                    // the time of day of its month's startTime.
                    dateView.isSelected = dayCell.startTime == selectedDate
                } else {
                    dateView.isEnabled = false
                    dateView.isSelected = false
                }
            }

            holder.containerView.addView(dateView)
        }
    }

    /**
     * Walks the item views currently attached to the RecyclerView. Holders that are not attached
     * are skipped; when rebound, they recompute their selection from `selectedDate`.
     */
    private fun clearOtherSelections(holder: MonthViewHolder, recyclerView: RecyclerView?) {
        if (recyclerView != null && holder.itemView.parent != null) {
            val container = holder.itemView.parent as ViewGroup
            container.children.forEach {
                val cacheHolder = recyclerView.getChildViewHolder(it) as? MonthViewHolder
                if (cacheHolder != null && cacheHolder != holder) {
                    cacheHolder.containerView.children.forEach { view ->
                        if (view.isSelected) {
                            view.isSelected = false
                        }
                    }
                }
            }
        }
    }

    override fun onViewRecycled(holder: MonthViewHolder) {
        super.onViewRecycled(holder)
        // The iterator removes each TextView from the grid as it returns it to the pool, so the
        // next bind starts with an empty grid.
        holder.containerView.iterator().let {
            while (it.hasNext()) {
                val view = it.next()
                if (view is TextView) {
                    viewPool.release(view)
                    it.remove()
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun setItems(data: List<DatePickerMonthData>) {
        items.clear()
        items.addAll(data)
        dayCache.clear()
        notifyDataSetChanged()
    }

    /**
     * No cache clearing is needed here: only new months are added, and their cells are built on
     * first bind.
     */
    fun appendItems(data: List<DatePickerMonthData>) {
        val positionStart = items.size
        items.addAll(data)
        notifyItemRangeInserted(positionStart, data.size)
    }

    fun getItem(position: Int): DatePickerMonthData? {
        return items.getOrNull(position)
    }

    /**
     * Example: if the month starts on a Wednesday, DAY_OF_WEEK is 4, giving 3 placeholders (Sun,
     * Mon, Tue). Days are then added until the shared `calendar` rolls into the next month, giving
     * 30 cells for a 30-day month.
     */
    private fun getDayCells(month: DatePickerMonthData): MutableList<DatePickerDateData> {
        var cache = dayCache[month.startTime]
        if (cache == null) {
            cache = mutableListOf()
            calendar.timeInMillis = month.startTime

            val firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
            for (i in 0 until firstDayOfWeek) {
                cache.add(DatePickerDateData.getEmpty())
            }
            val currentMonth = calendar.get(Calendar.MONTH)
            while (calendar.get(Calendar.MONTH) == currentMonth) {
                cache.add(
                    DatePickerDateData(
                        startTime = calendar.timeInMillis,
                        dateText = calendar.get(Calendar.DAY_OF_MONTH).toString(),
                        isAvailable = isDateSelectable(calendar.timeInMillis, month),
                        isPlaceholder = false
                    )
                )
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }

            dayCache[month.startTime] = cache
        }
        return cache
    }

    private fun isDateSelectable(time: Long, month: DatePickerMonthData): Boolean {
        // Both bounds are inclusive: a time equal to minDate or maxDate passes these checks.
        if (time < minDate) {
            return false
        }

        if (time > maxDate) {
            return false
        }

        // 1: only dates inside the ranges are selectable, 2: dates inside the ranges are excluded
        return when (month.timeRangeMode) {
            // With an empty range list, mode 1 makes no day available, since any() is false, and
            // mode 2 makes every day available, since all() is true.
            1 -> month.timeRange.any { it.contains(time) }
            2 -> month.timeRange.all { !it.contains(time) }
            else -> true
        }
    }

    private fun obtainDayView(context: Context): TextView {
        // Only newly created views get this fixed styling. Pooled views keep it, while their text,
        // visibility, selection and click listener are reset on every bind.
        return viewPool.acquire() ?: AppCompatTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundResource(R.drawable.clui_selector_data_picker_date_background)
            gravity = Gravity.CENTER
            DisplayUtils.dipToPx(10f).let { setPadding(0, it, 0, it) }
            setTextColor(ContextCompat.getColorStateList(context, R.color.clui_date_picker_date_text_color))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.cl_text_size_headline))
        }
    }
}
