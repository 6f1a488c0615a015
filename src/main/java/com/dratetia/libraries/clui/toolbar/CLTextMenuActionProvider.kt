/*
 * Builds a centred TextView as the menu item's action view, styled through clTextMenuStyle. A
 * badge can be requested before that view exists. An early getOrCreateBadge sets needAttachBadge
 * and returns a badge that is not yet attached; onCreateActionView attaches that same badge once
 * the TextView is built. getTitle, setTitle and removeBadge read the lateinit textView, so they
 * need onCreateActionView to have run.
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
 * {@see CLTextMenu}
 */
class CLTextMenuActionProvider(context: Context) : CLActionProvider(context) {

    private lateinit var textView: TextView
    /**
     * Set only by a getOrCreateBadge call made before the view exists. It is never cleared, and it
     * is read only in onCreateActionView.
     */
    private var needAttachBadge = false

    private val badgeHelper = BadgeHelper(context)
    private val enabledHelper = EnabledHelper(this)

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

    override fun onCreateActionView(forItem: MenuItem, parent: ViewGroup) {
        // 去除背景
        parent.background = null

        // Create TextView
        val view = AppCompatTextView(context)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER
        view.layoutParams = lp
        textView = view


        // Set style
        val resolvedAttribute = TypedValue()
        context.theme.resolveAttribute(R.attr.clTextMenuStyle, resolvedAttribute, true)
        val styleResId = resolvedAttribute.resourceId
        // A resourceId of 0 means the theme gives no clTextMenuStyle, so both the colour and the
        // size steps are skipped.
        if (styleResId != 0) {
            val a = context.obtainStyledAttributes(styleResId, R.styleable.CLTextMenu)
            val appearanceResId =
                a.getResourceId(R.styleable.CLTextMenu_clMenuTextAppearance, 0)
            if (appearanceResId != 0) {
                val appearance = CLTextAppearance(context, appearanceResId)
                appearance.textColor?.let {
                    textView.setTextColor(it)
                }
                // A size of 0 or less leaves the TextView's default text size in place.
                if (appearance.textSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appearance.textSize)
                }
            }
            a.recycle()
        }


        // Render
        textView.setText(forItem.title)

        // Attaches the same BadgeDrawable that an earlier getOrCreateBadge already handed out, so
        // the caller's changes to it carry over.
        if (needAttachBadge) {
            badgeHelper.attach(textView)
        }

        parent.addView(textView)
    }

    fun getOrCreateBadge(): BadgeDrawable {
        // isInitialized reports whether onCreateActionView has run. For example, a call made
        // before the menu is inflated takes the else branch, and a later call attaches directly.
        return if (this::textView.isInitialized) {
            badgeHelper.attach(textView)
        } else {
            needAttachBadge = true
            badgeHelper.attach(null)
        }
    }

    fun removeBadge() {
        badgeHelper.removeBadge(textView)
    }
}
