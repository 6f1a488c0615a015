package com.dratetia.libraries.clui.date

/**
 * Told the start of the day picked in a CLDatePicker (ms).
 */
interface OnDateSelectedListener {
    fun onDateSelected(date: Long)
}
