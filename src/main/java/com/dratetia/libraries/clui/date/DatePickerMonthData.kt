package com.dratetia.libraries.clui.date

class DatePickerMonthData(
    /**
     * 起始时间戳
     */
    val startTime: Long,
    val timeRange: List<LongRange>,
    val timeRangeMode: Int
) {
    /**
     * Returns `true` if this object is equal to the other. Two instances are
     * equal when all of their fields are equal.
     *
     * @param o the object to compare this instance with.
     * @return `true` if the specified object is equal to this {@code
     * Object}; `false` otherwise.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is DatePickerMonthData) {
            return false
        }
        // timeRange is compared by List equality, element by element, so the element type's equals
        // decides the result.
        return startTime == o.startTime && timeRange == o.timeRange
                && timeRangeMode == o.timeRangeMode
    }

    /**
     * Built from the same three fields as equals, so equal instances give equal hashes.
     */
    override fun hashCode(): Int {
        var result = java.lang.Long.hashCode(startTime)
        result = 31 * result + timeRange.hashCode()
        result = 31 * result + timeRangeMode.hashCode()
        return result
    }

    override fun toString(): String {
        return "DatePickerMonthData(startTime=$startTime, timeRange=$timeRange, timeRangeMode=$timeRangeMode)"
    }


}
