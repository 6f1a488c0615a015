package com.dratetia.libraries.clui.grid

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.dratetia.libraries.clui.R

open class CLGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ViewGroup(context, attrs, defStyleAttr) {
    var numColumns = 0
    var verticalSpace = 0
    var horizontalSpace = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CLGridView)
        // With no attribute set, the grid has 4 columns and no spacing.
        numColumns = typedArray.getInt(R.styleable.CLGridView_numColumns, 4)
        verticalSpace = typedArray.getDimensionPixelSize(R.styleable.CLGridView_verticalSpace, 0)
        horizontalSpace = typedArray.getDimensionPixelSize(R.styleable.CLGridView_horizontalSpace, 0)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val paddingH =
            paddingLeft + paddingRight // left and right padding
        val parentWidth =
            MeasureSpec.getSize(widthMeasureSpec) - paddingH // width available to the children
        val childCount = childCount // number of child
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i) //the child at index i
            // Every child gets the same exact width, and integer division drops the remainder. For
            // 400px, 4 columns and a 10px space, the width is (400-30)/4 = 92. The raw 0 height
            // spec is UNSPECIFIED.
            child.measure(
                MeasureSpec.makeMeasureSpec(
                    (parentWidth - horizontalSpace * (numColumns - 1)) / numColumns,
                    MeasureSpec.EXACTLY
                ), 0
            ) // measure the child
            // Only the last child's height is kept, so every row is assumed to be that tall.
            height = child.measuredHeight // remember the child's measured height
        }
        var heightMeasureSpec = heightMeasureSpec
        // An EXACTLY height from the parent is kept as given.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(
                heightMeasureSpec
            ) == MeasureSpec.UNSPECIFIED
        ) {
            val paddingV = paddingTop + paddingBottom // top and bottom padding
            // There are (count-1)/numColumns extra rows after the first. For 9 children in 4
            // columns of height 50 with an 8px space: 58*2+50 = 166, plus padding. With no
            // children, only the padding is left.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                (height + verticalSpace) * ((if (this.childCount > 0) this.childCount - 1 else 0) / numColumns) + height + paddingV,
                MeasureSpec.EXACTLY
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount //number of child
        for (index in 0 until childCount) { //loop thorough all the child
            val childView = getChildAt(index) //the view at index
            // caculate the left, top, right, bottom the i-th child view
            val width = childView.measuredWidth
            // The column is index % numColumns and the row is index / numColumns. Index 5 in 4
            // columns lands at column 1, row 1.
            val left = (index % numColumns) * (width + horizontalSpace) + paddingLeft
            val top = (index / numColumns) * (childView.measuredHeight + verticalSpace) + paddingTop
            val right = left + width
            val bottom = top + childView.measuredHeight
            childView.layout(left, top, right, bottom) // assign the four value to the child
        }
    }
}
