package com.dratetia.libraries.clui.date

class DatePickerDateData(
    /**
     * 起始时间戳
     */
    val startTime: Long,
    /**
     * 展示用的日期文案
     */
    val dateText: String,
    /**
     * 是否可用
     */
    val isAvailable: Boolean,
    /**
     * 是否是占位元素
     */
    val isPlaceholder: Boolean
) {
    companion object {
        /**
         * One shared instance, marked by startTime -1 and isPlaceholder true. getEmpty always
         * returns this same object.
         */
        private val EMPTY = DatePickerDateData(-1, "", false, true)
        fun getEmpty(): DatePickerDateData {
            return EMPTY
        }
    }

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
        if (o !is DatePickerDateData) {
            return false
        }
        // All four fields take part, so two placeholders are only equal if their text and
        // availability also match.
        return startTime == o.startTime && dateText == o.dateText
                && this.isAvailable == o.isAvailable && this.isPlaceholder == o.isPlaceholder
    }

    /**
     * Uses the same four fields as equals, so equal objects hash alike. Each boolean adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = java.lang.Long.hashCode(startTime)
        result = 31 * result + dateText.hashCode()
        result = 31 * result + (if (isAvailable) 1 else 0)
        result = 31 * result + (if (isPlaceholder) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DatePickerDateData(startTime=$startTime, dateText=$dateText, isAvailable=$isAvailable, isPlaceholder=$isPlaceholder)"
    }


}
