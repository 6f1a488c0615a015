/*
 * Shows a menu item's title as a text button inside the base provider's container, styled from the
 * theme attribute clButtonMenuStyle. onCreateActionView builds an AppCompatTextView and resolves
 * that style. It then reads text appearance, background and padding from the CLButtonMenu
 * styleable and adds the button to the parent. The title and enabled properties only forward to
 * TitleHelper and EnabledHelper.
 */
package com.dratetia.libraries.clui.toolbar

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.dratetia.libraries.clui.R
import com.dratetia.libraries.clui.resources.CLTextAppearance

class CLButtonMenuActionProvider(context: Context) : CLActionProvider(context) {

    /**
     * Assigned only in onCreateActionView; it has no value before that call.
     */
    private lateinit var button: TextView

    /**
     * Built on first use from button, so reading or setting title before onCreateActionView throws
     * on the uninitialized lateinit.
     */
    private val titleHelper by lazy(LazyThreadSafetyMode.NONE) {
        TitleHelper(button)
    }

    private val enabledHelper: EnabledHelper

    var title: CharSequence
        get() = titleHelper.title
        set(value) {
            titleHelper.title = value
        }

    var isEnabled: Boolean
        get() = enabledHelper.isEnabled()
        set(isEnabled) {
            enabledHelper.setEnabled(isEnabled)
        }

    init {
        enabledHelper = EnabledHelper(this)
    }

    override fun onCreateActionView(forItem: MenuItem, parent: ViewGroup) {
        // Removes the container's actionButtonStyle background so only the button's own styled
        // background shows.
        parent.background = null
        button = AppCompatTextView(context)
        button.apply {
            layoutParams = FrameLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            text = forItem.title

            val typedValue = TypedValue()
            this@CLButtonMenuActionProvider.context.theme.resolveAttribute(
                R.attr.clButtonMenuStyle, typedValue, true
            )
            // With no clButtonMenuStyle in the theme, resourceId stays 0 and the button keeps
            // default text styling, background and padding.
            if (typedValue.resourceId != Resources.ID_NULL) {
                val attributes =
                    this@CLButtonMenuActionProvider.context.obtainStyledAttributes(
                        typedValue.resourceId, R.styleable.CLButtonMenu
                    )
                // 布局字体样式
                val textAppearanceRes =
                    attributes.getResourceId(R.styleable.CLButtonMenu_clMenuTextAppearance, 0)
                if (textAppearanceRes != 0) {
                    val textAppearance = CLTextAppearance(
                        this@CLButtonMenuActionProvider.context, textAppearanceRes
                    )
                    // Colour and size are overridden only when the appearance defines them; the
                    // size is already in pixels, hence COMPLEX_UNIT_PX.
                    textAppearance.textColor?.let { setTextColor(it) }
                    if (textAppearance.textSize > 0) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, textAppearance.textSize)
                    }
                    typeface = textAppearance.getFont(this@CLButtonMenuActionProvider.context)
                }
                // 布局背景
                attributes.getDrawable(R.styleable.CLButtonMenu_android_background)?.let {
                    background = it
                }
                // 布局内边距
                if (attributes.hasValue(R.styleable.CLButtonMenu_android_padding)) {
                    val padding = attributes.getDimensionPixelSize(
                        R.styleable.CLButtonMenu_android_padding, 0
                    )
                    setPadding(padding, padding, padding, padding)
                } else {
                    val paddingStart = attributes.getDimensionPixelOffset(
                        R.styleable.CLButtonMenu_android_paddingStart,
                        0
                    )
                    val paddingTop = attributes.getDimensionPixelOffset(
                        R.styleable.CLButtonMenu_android_paddingTop,
                        0
                    )
                    val paddingEnd = attributes.getDimensionPixelOffset(
                        R.styleable.CLButtonMenu_android_paddingEnd,
                        0
                    )
                    val paddingBottom = attributes.getDimensionPixelOffset(
                        R.styleable.CLButtonMenu_android_paddingBottom,
                        0
                    )
                    // Relative padding, so start and end follow the layout direction.
                    setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
                }

                // Recycled after the last read; the attribute array must not be used past this
                // point.
                attributes.recycle()
            }
        }
        parent.addView(button)
    }

}
