/*
 * Sets or reads the enabled flag on a provider's actionContainer and its direct children. With no
 * container, setting does nothing and reading returns false.
 */
package com.dratetia.libraries.clui.toolbar

internal class EnabledHelper(private val provider: CLActionProvider) {

    fun setEnabled(enabled: Boolean) {
        provider.actionContainer?.let {
            it.isEnabled = enabled
            for (i in 0 until it.childCount) {
                val childAt = it.getChildAt(i)
                childAt.isEnabled = enabled
            }
        }
    }

    fun isEnabled(): Boolean {
        provider.actionContainer?.let {
            return it.isEnabled
        }
        return false
    }
}
