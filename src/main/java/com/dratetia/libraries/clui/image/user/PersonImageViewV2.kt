/*
 * A ConstraintLayout that creates its two children in code: an image drawee for the avatar and a
 * plain ImageView for a badge that setVipImgVisible shows or removes from layout. Both children
 * are added in init with no constraints set here. When the view is attached, it turns off clipping
 * on its parent so that a child reaching past its bounds still draws. setCorner replaces the
 * drawee hierarchy's rounding, so the avatar gets rounded corners rather than a circle.
 */
package com.dratetia.libraries.clui.image.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 个人头像布局
 * 包含 头像 和 vip
 */
class PersonImageViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var avatarView: SimpleDraweeView = SimpleDraweeView(context)
    private var vipImage: ImageView = ImageView(context)

    /**
     * Children draw in the order they are added, so vipImage, added second, is drawn over the
     * avatar where the two overlap.
     */
    init {
        addView(avatarView)
        addView(vipImage)
    }

    /**
     * The parent is looked up again on each attach, so if the view is moved to a new parent, that
     * parent loses clipping too. Only the direct parent is changed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // 需要加下面一行代码, 不然子view 超出当前控件大小的时候, 没法显示
        disableParentClipChildren()
    }

    /**
     * 禁用父类裁剪子View的功能。
     * 通过获取父ViewGroup，并设置其clipChildren属性为false，来实现子View不被父布局裁剪。
     */
    private fun disableParentClipChildren() {
        // 获取父容器
        val parent = parent as? ViewGroup
        // 设置父容器的clipChildren属性为false，表示子View不会被父布局裁剪
        parent?.clipChildren = false
    }


    /**
     * GONE rather than INVISIBLE, so a hidden badge takes no space in layout.
     */
    fun setVipImgVisible(visible: Boolean) {
        if (visible) {
            vipImage.visibility = View.VISIBLE
        } else {
            vipImage.visibility = View.GONE
        }
    }

    fun setCorner(radius: Float) {
        // Always starts from a fixed 5f corner radius. The radius argument is used only in the
        // setCornersRadius call below.
        val roundingParams = RoundingParams.fromCornersRadius(5f)
        // Turns circle mode off so that the corner radius below takes effect instead of a circle
        // crop.
        roundingParams.setRoundAsCircle(false)
        roundingParams.setCornersRadius(radius)
        val genericDraweeHierarchy = avatarView.hierarchy
        genericDraweeHierarchy.setRoundingParams(roundingParams)
    }

}
