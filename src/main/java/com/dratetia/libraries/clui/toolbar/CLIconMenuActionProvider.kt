/*
 * Shows a menu item's icon in an image view centred in the base provider's container, with badge
 * support. onCreateActionView wraps the item's icon and, if the theme defines clIconMenuStyle,
 * applies size, tint and tint mode from the CLIconMenu styleable. The size is capped at 32dp with
 * the aspect ratio kept, then the image is set. Badge calls hand iconImageView to BadgeHelper, and
 * isEnabled forwards to EnabledHelper.
 */
package com.dratetia.libraries.clui.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.StyleableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.DrawableUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuItemCompat
import com.dratetia.libraries.clui.R
import com.dratetia.libraries.clui.badge.BadgeDrawable
import com.dratetia.support.clutils.utils.DisplayUtils

class CLIconMenuActionProvider(context: Context) : CLActionProvider(context) {

    private lateinit var iconImageView: ImageView

    private val badgeHelper = BadgeHelper(context)

    private val enabledHelper: EnabledHelper

    var isEnabled: Boolean
        get() = enabledHelper.isEnabled()
        set(isEnabled) {
            enabledHelper.setEnabled(isEnabled)
        }

    init {
        enabledHelper = EnabledHelper(this)
    }

    override fun onCreateActionView(forItem: MenuItem, parent: ViewGroup) {
        iconImageView = AppCompatImageView(context)
        iconImageView.layoutParams = FrameLayout.LayoutParams(
            WRAP_CONTENT, WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        iconImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // An item without an icon still gets an empty image view added at wrap-content size.
        forItem.icon?.let { icon ->
            val d = DrawableCompat.wrap(icon)
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.clIconMenuStyle, typedValue, true)
            // Without the theme style the icon keeps its original size and gets no tint.
            if (typedValue.resourceId != Resources.ID_NULL) {
                val attributes = context.obtainStyledAttributes(
                    typedValue.resourceId, R.styleable.CLIconMenu
                )
                setupDrawableWithAttr(forItem, d, attributes)
                attributes.recycle()
            }
            iconImageView.setImageDrawable(d)
        }
        parent.addView(iconImageView)
    }

    /**
     * 为 MenuItem 获取一个 Badge，如果之前没有则会新建一个 Badge
     *
     */
    fun getOrCreateBadge(): BadgeDrawable {
        // Relies on iconImageView, so calling it before onCreateActionView throws on the
        // uninitialized lateinit.
        return badgeHelper.attach(iconImageView)
    }

    /**
     * 移除当前 MenuItem 上的 Badge。
     */
    fun removeBadge() {
        badgeHelper.removeBadge(iconImageView)
    }

    /**
     * 读取 CLIconMenu 布局属性
     */
    @SuppressLint("RestrictedApi")
    private fun setupDrawableWithAttr(
        item: MenuItem,
        drawable: Drawable,
        attrArray: TypedArray
    ) {
        // Cap in pixels for both width and height.
        val maxIconSize = DisplayUtils.dpToPx(MAX_ICON_SIZE)

        var iconHeight = attrArray.getDimensionPixelOffset(
            R.styleable.CLIconMenu_iconHeight, drawable.intrinsicHeight
        )
        var iconWidth = attrArray.getDimensionPixelOffset(
            R.styleable.CLIconMenu_iconWidth, drawable.intrinsicWidth
        )

        // icon tint
        val iconTintList = MenuItemCompat.getIconTintList(item)
            ?: getColorStateList(context, attrArray, R.styleable.CLIconMenu_iconTint)
        DrawableCompat.setTintList(drawable, iconTintList)
        // The attribute value is mapped to a PorterDuff mode; SRC_IN is used when the attribute is
        // missing or unrecognised.
        val iconTintMode = DrawableUtils.parseTintMode(
            attrArray.getInt(
                R.styleable.CLIconMenu_iconTintMode, PorterDuff.Mode.SRC_IN.ordinal
            ), PorterDuff.Mode.SRC_IN
        )
        DrawableCompat.setTintMode(drawable, iconTintMode)

        // 按比例缩放到最大尺寸以内
        if (iconWidth > maxIconSize) {
            iconHeight = (iconHeight * (maxIconSize.toFloat() / iconWidth)).toInt()
            iconWidth = maxIconSize
        }
        if (iconHeight > maxIconSize) {
            iconWidth = (iconWidth * (maxIconSize.toFloat() / iconHeight)).toInt()
            iconHeight = maxIconSize
        }
        // The params were created as FrameLayout.LayoutParams in onCreateActionView, so the cast
        // matches. Assigning them back requests a new layout with the new size.
        val layoutParams = iconImageView.layoutParams as FrameLayout.LayoutParams
        layoutParams.height = iconHeight
        layoutParams.width = iconWidth
        iconImageView.layoutParams = layoutParams
    }

    /**
     * Resolves a colour resource through AppCompatResources first. If there is no resource id or
     * that lookup returns null, it falls back to the TypedArray's own lookup, which yields null
     * when the attribute is absent.
     */
    private fun getColorStateList(
        context: Context, attrArray: TypedArray, @StyleableRes index: Int
    ): ColorStateList? {
        if (attrArray.hasValue(index)) {
            val resourceId = attrArray.getResourceId(index, 0)
            if (resourceId != 0) {
                val value: ColorStateList? =
                    AppCompatResources.getColorStateList(context, resourceId)
                if (value != null) {
                    return value
                }
            }
        }
        return attrArray.getColorStateList(index)
    }

    companion object {
        /**
         * In dp; converted to pixels in setupDrawableWithAttr.
         */
        private const val MAX_ICON_SIZE = 32f
    }
}
