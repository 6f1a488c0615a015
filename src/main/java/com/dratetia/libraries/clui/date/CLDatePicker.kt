/*
 * A vertical date picker that lists one DatePickerMonthData per month in a RecyclerView. The list
 * is built from startTime through endTime, and range either whitelists or blacklists days
 * depending on rangeMode. Callers set startTime, endTime and the range first, then call refresh.
 * buildMonths then fills the adapter, clamps the selection through setSelectedDate and
 * constrainDate, and notifies the listener. When endTime is unbounded, the scroll listener appends
 * twelve more months each time the last month becomes visible. A single Calendar instance is
 * shared by every date calculation, and each user overwrites its time before reading it.
 */
package com.dratetia.libraries.clui.date

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.libraries.clui.R
import com.dratetia.libraries.clui.grid.CLGridView
import com.dratetia.support.clutils.utils.DisplayUtils
import java.util.Calendar

/**
 * 日期选择器
 *
 */
class CLDatePicker : LinearLayout {

    /**
     * The mode constants are private, so callers of setRange pass the raw values 1 or 2. Any other
     * value makes constrainDate skip both mode branches and apply only the startTime and endTime
     * check.
     */
    companion object {
        // 只能选择 range 内的日期
        private const val MODE_AVAILABLE = 1

        // 不能选择 range 内的日期
        private const val MODE_DISABLE = 2
    }

    /**
     * This uses the default time zone, so every truncation below snaps to local midnight.
     */
    private val calendar = Calendar.getInstance()
    private val dateContainer: RecyclerView
    private val range = arrayListOf<LongRange>()
    private var rangeMode = MODE_DISABLE

    // 最小可选日期
    var startTime: Long = 0L
        set(value) {
            // Values snap to local midnight, so 14:30 on a given day becomes 00:00 of that day.
            field = truncateToDay(value)
        }

    // 最大可选日期
    var endTime: Long = Long.MAX_VALUE
        set(value) {
            // The initializer bypasses this setter, so the default stays exactly Long.MAX_VALUE.
            // buildMonths and the scroll listener read that value as having no upper limit.
            field = truncateToDay(value)
        }

    // 已经选中的日期
    private var selectedDate: Long = -1L

    // 日期选中监听
    var onDateSelectedListener: OnDateSelectedListener? = null

    private val adapter: DatePickerCalendarAdapter = DatePickerCalendarAdapter(
            object : OnDateSelectedListener {
                override fun onDateSelected(date: Long) {
                    // The pick is stored before it is forwarded, so getSelectedDate already
                    // returns it inside the outer listener.
                    selectedDate = date
                    onDateSelectedListener?.onDateSelected(selectedDate)
                }
            }
    )

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Passing this as the root attaches the inflated layout, which is why findViewById can
        // find the RecyclerView on the next line.
        inflate(context, R.layout.clui_date_picker_view, this)
        dateContainer = findViewById(R.id.clui_date_picker_date_container)

        orientation = LinearLayout.VERTICAL

        // 初始化开始时间
        startTime = System.currentTimeMillis()

        // Only the first item is measured, so the size follows the first month rather than the
        // tallest.
        val layoutManager = object : LinearLayoutManager(context) {
            override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
                if (state.itemCount > 0) {
                    val view = recycler.getViewForPosition(0)

                    val horizontalPadding = paddingLeft + paddingRight
                    val verticalPadding = paddingTop + paddingBottom
                    measureChildWithMargins(view, horizontalPadding, verticalPadding)

                    val width = horizontalPadding + view.measuredWidth

                    val height: Int
                    // A single month keeps its own height. With more months, the height adds 20dp
                    // and the month title height. When the grid holds at most 35 cells (five
                    // weeks), one day cell's height is also added.
                    if (state.itemCount == 1) {
                        height = view.measuredHeight
                    } else {
                        val gridView = view.findViewById<CLGridView>(R.id.clui_date_picker_month_container)
                        val monthTitle = view.findViewById<View>(R.id.clui_date_picker_month_title)
                        if (gridView == null || monthTitle == null) {
                            height = view.measuredHeight
                        } else {
                            if (gridView.childCount > 5 * 7) {
                                height = view.measuredHeight + DisplayUtils.dip2px(20f) + monthTitle.measuredHeight
                            } else {
                                val dayView = gridView.getChildAt(0)
                                height = view.measuredHeight + DisplayUtils.dip2px(20f) + dayView.measuredHeight + monthTitle.measuredHeight
                            }
                        }
                    }

                    setMeasuredDimension(
                        RecyclerView.LayoutManager.chooseSize(widthSpec, width, minimumWidth),
                        RecyclerView.LayoutManager.chooseSize(heightSpec, height, minimumHeight))
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec)
                }
            }

            override fun isAutoMeasureEnabled(): Boolean {
                // 关闭自动测量，尺寸由上面重写的 onMeasure 计算
                return false
            }
        }
        dateContainer.layoutManager = layoutManager
        dateContainer.adapter = adapter
        dateContainer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (endTime == Long.MAX_VALUE) {
                    // Once the last month is visible, twelve months following its start are
                    // appended. For example, a list ending in December gains January through
                    // December of the next year.
                    if (layoutManager.findLastVisibleItemPosition() == adapter.itemCount - 1) {
                        val last: DatePickerMonthData? = adapter.getItem(adapter.itemCount - 1)
                        last?.let {
                            calendar.timeInMillis = it.startTime
                            val items = ArrayList<DatePickerMonthData>()
                            for (i in 0..11) {
                                calendar.add(Calendar.MONTH, 1)
                                items.add(DatePickerMonthData(calendar.timeInMillis, range, rangeMode))
                            }
                            adapter.appendItems(items)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }
        })
        DatePickerSnapHelper().attachToRecyclerView(dateContainer)

        // Outside the layout preview, the list stays empty until refresh is called.
        if (isInEditMode) {
            buildMonths()
        }
    }

    fun refresh() {
        // This rebuilds the whole list, so changes to startTime, endTime or the range appear only
        // after it runs.
        buildMonths()
    }

    fun setRange(range: List<LongRange>, rangeMode: Int) {
        // Bounds are truncated to midnight. Because setSelectedDate also truncates, all
        // comparisons are made per day.
        this.range.clear()
        for (o in range) {
            this.range.add(
                    LongRange(truncateToDay(o.first), truncateToDay(o.last))
            )
        }
        this.rangeMode = rangeMode
    }

    fun setSelectedDate(date: Long) {
        // The -1L sentinel skips truncation, and any other date is truncated and then constrained.
        // The result may be -1L when no allowed day exists.
        selectedDate = constrainDate(if (date == -1L) date else truncateToDay(date))
        selectedDate = if (selectedDate == -1L) {
            selectedDate
        } else {
            truncateToDay(selectedDate)
        }
    }

    fun getSelectedDate(): Long {
        return selectedDate
    }

    /**
     * With no ranges, a date outside the bounds falls back to startTime. In MODE_AVAILABLE, a date
     * outside every range moves to the first day of the first range. In MODE_DISABLE, a date
     * inside any range moves to the day after the first range ends; for example, range 5–7 March
     * with date 6 March gives 8 March. After either mode, a result outside startTime to endTime
     * becomes -1.
     */
    private fun constrainDate(date: Long): Long {
        if (this.range.isEmpty()) {
            return if (startTime > date || endTime < date) {
                startTime
            } else {
                date
            }
        }

        var newDate = date
        when (rangeMode) {
            MODE_AVAILABLE -> {
                for (o in range) {
                    if (o.contains(newDate)) {
                        return newDate
                    }
                }
                val schedule = range.getOrNull(0)
                newDate = schedule?.first ?: -1L
            }
            MODE_DISABLE -> {
                var results = true
                for (o in range) {
                    if (o.contains(newDate)) {
                        results = false
                        break
                    }
                }
                if (!results) {
                    val schedule = range.getOrNull(0)
                    // A disabled date moves to the day after the first range ends. The -1L default
                    // is only the sentinel, since range is non-empty here.
                    newDate = schedule?.let {
                        calendar.timeInMillis = it.last
                        calendar.add(Calendar.DAY_OF_MONTH, 1)
                        calendar.timeInMillis
                    } ?: -1L
                }
            }
        }

        // This bounds check runs only when ranges exist; the empty-range case has already returned
        // above.
        return if (this.startTime > newDate || this.endTime < newDate) {
            -1
        } else {
            newDate
        }
    }

    private fun truncateToDay(date: Long): Long {
        // This overwrites the shared calendar, so no caller may rely on that calendar's earlier
        // value.
        calendar.timeInMillis = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    private fun buildMonths() {
        // Months start on day 1 of startTime's month. The unbounded case adds twelve months after
        // it, giving thirteen in total.
        calendar.timeInMillis = startTime
        // 拿到 startTime 的 月份
        calendar[Calendar.DAY_OF_MONTH] = 1

        val items = ArrayList<DatePickerMonthData>()
        items.add(DatePickerMonthData(calendar.timeInMillis, range, rangeMode))
        // Months are listed while their first day is not after endTime. Example: startTime 10 March
        // and endTime 15 May give March, April and May.
        if (endTime < Long.MAX_VALUE) {
            calendar.add(Calendar.MONTH, 1)

            while (calendar.timeInMillis <= endTime) {
                items.add(DatePickerMonthData(calendar.timeInMillis, range, rangeMode))
                calendar.add(Calendar.MONTH, 1)
            }
        } else {
            for (i in 0..11) {
                calendar.add(Calendar.MONTH, 1)
                items.add(DatePickerMonthData(calendar.timeInMillis, range, rangeMode))
            }
        }

        adapter.setMinDate(startTime)
        adapter.setMaxDate(endTime)
        // With no selection, today is chosen and then clamped by constrainDate.
        setSelectedDate(if (selectedDate == -1L) System.currentTimeMillis() else selectedDate)
        adapter.setSelectedDate(selectedDate)

        adapter.setItems(items)

        // The listener fires on every rebuild, not only on taps, and it may receive -1L.
        onDateSelectedListener?.onDateSelected(selectedDate)
    }

}
