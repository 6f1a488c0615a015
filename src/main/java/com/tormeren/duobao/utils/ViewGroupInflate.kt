/*
 * Inflates a layout using this view group's context as the parent. When attachToRoot is true, the
 * view returned is the group itself.
 */
package com.tormeren.duobao.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(this.context).inflate(layoutRes, this, attachToRoot)
