package com.tormeren.duobao.extra.arch

import androidx.lifecycle.Observer

/**
 * An Observer that passes on non-null values only.
 */
class OffNullObserver<T>(private val block: (T) -> Unit) : Observer<T?> {
    override fun onChanged(t: T?) {
        if (t != null) block(t)
    }
}
