/*
 * Supplies a toolbar menu action view: a centred TextView that shows the menu item's title and is
 * styled from the theme attribute clTextActionMenuStyle. Its enabled state goes through
 * EnabledHelper and its badge through BadgeHelper. getTitle, setTitle, getOrCreateBadge and
 * removeBadge all read the lateinit textView, so onCreateActionView must run before any of them.
 */
package com.dratetia.libraries.clui.toolbar

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dratetia.libraries.clui.R
import com.dratetia.libraries.clui.badge.BadgeDrawable
import com.dratetia.libraries.clui.resources.CLTextAppearance

/**
 * {@link ActionProvider} 创建一个 {@code TextView}。
 *
 * {@see CLTextActionMenu}
 */
class CLTextActionMenuActionProvider(context: Context) : CLActionProvider(context) {

    private val badgeHelper = BadgeHelper(context)
    private val enabledHelper = EnabledHelper(this)

    /**
     * Sets the flag on the provider's actionContainer and on each of its direct children, so the
     * TextView follows the container.
     */
    fun setEnabled(enabled: Boolean) {
        enabledHelper.setEnabled(enabled)
    }

    fun isEnabled(): Boolean {
        return enabledHelper.isEnabled()
    }

    /** 返回 {@code TextView} 显示的当前文本 */
    fun getTitle(): CharSequence {
        return textView.text
    }

    /** 修改 {@code TextView} 的文本 */
    fun setTitle(value: CharSequence) {
        textView.text = value
    }

    private lateinit var textView: TextView

    override fun onCreateActionView(forItem: MenuItem, parent: ViewGroup) {
        // 去除背景
        parent.background = null

        // Create TextView
        textView = AppCompatTextView(context)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER
        textView.layoutParams = lp


        // Set style
        val resolvedAttribute = TypedValue()
        // With resolveRefs set to true, resourceId is the style the attribute points to. A value
        // of 0 means the theme sets no style, and the TextView keeps its default look.
        context.theme.resolveAttribute(R.attr.clTextActionMenuStyle, resolvedAttribute, true)
        val styleResId = resolvedAttribute.resourceId
        if (styleResId != 0) {
            val a = context.obtainStyledAttributes(styleResId, R.styleable.CLTextActionMenu)
            val appearanceResId =
                a.getResourceId(R.styleable.CLTextActionMenu_clMenuTextAppearance, 0)
            if (appearanceResId != 0) {
                val appearance = CLTextAppearance(context, appearanceResId)
                appearance.textColor?.let {
                    textView.setTextColor(it)
                }
                // A text size of 0 or less counts as unset, and the default size is kept.
                if (appearance.textSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appearance.textSize)
                }
            }
            // The TypedArray is recycled only after both the colour and the size have been read
            // from it.
            a.recycle()
        }


        // Render
        textView.setText(forItem.title)

        parent.addView(textView)
    }


    /**
     * Repeated calls return the same badge. The first call also turns off clipping above the
     * TextView.
     */
    fun getOrCreateBadge(): BadgeDrawable {
        return badgeHelper.attach(textView)
    }

    /**
     * Does nothing unless the badge is currently attached to this TextView.
     */
    fun removeBadge() {
        badgeHelper.removeBadge(textView)
    }
}
