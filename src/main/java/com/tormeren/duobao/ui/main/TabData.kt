/*
 * Holds one tab's title, icon, fragment class, tag and flag.
 */
package com.tormeren.duobao.ui.main

import androidx.fragment.app.Fragment

data class TabData(val title: String, val icon: Int, var fragment: Class<out Fragment>, val tag: String, val isFragment: Boolean = true)
