/*
 * A fixed-width tile showing either a plain text option or a coin draw item, with a selection
 * check mark and, for draw items, an optional coloured tag and enabled state. Construction
 * inflates the layout and caches its child views; callers then bind one kind of content and toggle
 * selection with setSelect. Clicks pass the bound value and this view back to the caller's
 * callback.
 */
package com.tormeren.duobao.ui.mine.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormeren.duobao.R
import com.tormeren.duobao.model.mine.CoinDrawItem
import com.dratetia.support.clutils.utils.DisplayUtils

class InfoTagView(context: Context) : FrameLayout(context) {
    private var screenWidth: Int = 0
    private lateinit var mainView: View
    private lateinit var textView: CheckedTextView
    private lateinit var textSub: CheckedTextView
    private lateinit var subLayout: LinearLayout

    private lateinit var llContent: LinearLayout
    private lateinit var ivSelect: ImageView
    private lateinit var tvTag: TextView
    private lateinit var ivCoin: ImageView

    init {
        initViews()
    }

    private fun initViews() {
        // Read once at construction, so a later change in screen width does not resize tiles bound
        // afterwards.
        screenWidth = context.resources.displayMetrics.widthPixels
        // With attachToRoot true, inflate returns this FrameLayout, so the lookups below search
        // the inflated children.
        mainView = LayoutInflater.from(context).inflate(R.layout.widget_tag_cash_view, this, true)
        textView = mainView.findViewById(R.id.tv_content)
        llContent = mainView.findViewById(R.id.ll_content)
        ivSelect = mainView.findViewById(R.id.iv_select)
        textSub = mainView.findViewById(R.id.tv_sub)
        subLayout = mainView.findViewById(R.id.sub_layout)
        tvTag = mainView.findViewById(R.id.tv_tag)
        ivCoin = mainView.findViewById(R.id.iv_coin)
    }

    /**
     * Plain text mode: it never touches the tag, the sub line or the enabled state, so those keep
     * their layout defaults.
     */
    fun bindContent(content: String, onClick: (String, InfoTagView) -> Unit) {
        // Three tiles per row share the width minus dp2px(26f): if that is 78 on a 1080px
        // screen, each is 334px.
        layoutParams = ViewGroup.LayoutParams((screenWidth - DisplayUtils.dp2px(26f)) / 3, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.text = content
        setPadding(DisplayUtils.dp2px(6f), DisplayUtils.dp2px(10f), 0, 0)
        setOnClickListener {
            onClick(content, this)
        }
    }

    fun bindItem(content: CoinDrawItem, onClick: (CoinDrawItem, InfoTagView) -> Unit) {
        // A colour string that Color.parseColor cannot read throws here; it is caught and printed,
        // and the tag stays visible with whatever was set before the throw.
        content.tag?.let {
            try {
                tvTag.visibility = View.VISIBLE
                tvTag.setTextColor(Color.parseColor(it.textColor))
                tvTag.text = it.text
                val radius = DisplayUtils.dp2px(3f).toFloat()

                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(Color.parseColor(it.bgColor))
                gradientDrawable.cornerRadius = radius
                // The array holds x,y pairs from top-left clockwise, so only the top-right and
                // bottom-left corners get a 9px rounding.
                gradientDrawable.cornerRadii = floatArrayOf(0f, 0f, 9f, 9f, 0f, 0f, 9f, 9f)

                tvTag.background = gradientDrawable
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } ?: {
            // Runs only when tag is null, because the let block always yields Unit, which is
            // non-null.
            tvTag.visibility = View.GONE
        }()

        subLayout.visibility = View.VISIBLE

        layoutParams = ViewGroup.LayoutParams((screenWidth - DisplayUtils.dp2px(26f)) / 3, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.text = content.amount
        textSub.text = content.requireCoin
        setPadding(DisplayUtils.dp2px(6f), DisplayUtils.dp2px(10f), 0, 0)
        setOnClickListener {
            onClick(content, this)
        }

        // Only the exact string "1" counts as valid; any other value disables the texts, the coin
        // icon and the tile, and a disabled view does not fire its click listener on a tap.
        textSub.isEnabled = content.isValid == "1"
        textView.isEnabled = content.isValid == "1"
        ivCoin.isEnabled = content.isValid == "1"
        isEnabled = content.isValid == "1"
    }

    /**
     * Selection is separate from the enabled state, so a disabled tile can still be shown as
     * selected.
     */
    fun setSelect(selected: Boolean) {
        if (selected) {
            llContent.isSelected = true
            ivSelect.visibility = View.VISIBLE
        } else {
            llContent.isSelected = false
            ivSelect.visibility = View.GONE
        }
    }
}
