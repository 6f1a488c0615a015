/*
 * Snaps a vertical RecyclerView so that an item's top edge lines up with the list's padded top,
 * rather than using the alignment the PagerSnapHelper base would choose. findSnapView picks the
 * target once scrolling settles, findTargetSnapPosition picks the target after a fling from the
 * attached children and the velocity, and calculateDistanceToFinalSnap turns a chosen view into a
 * scroll offset. All three measure through one cached vertical OrientationHelper, so horizontal
 * offsets always stay zero.
 */
package com.dratetia.libraries.clui.date

import android.graphics.PointF
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * @description: 日期选择 RecyclerView snap helper
 */
class DatePickerSnapHelper : PagerSnapHelper() {

    /**
     * Created on first use by getOrientationHelper and then reused for later calls, whatever
     * layout manager they pass; it is always a vertical helper.
     */
    private var orientationHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray? {
        val out = IntArray(2)
        // Only the y slot is filled, and x stays 0. A view whose top sits 30px below the padded
        // top yields (0, 30), so the list scrolls up by 30px to align it.
        out[1] =
            computeDistanceToStart(layoutManager, targetView, getOrientationHelper(layoutManager))

        return out
    }

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager,
        velocityX: Int,
        velocityY: Int
    ): Int {
        val itemCount = layoutManager.itemCount
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION
        }

        // a negative value means that this point is before the snap or start
        var distanceBeforeClosestSnap = Integer.MIN_VALUE
        // a positive value means that this point is after the snap or start
        var distanceAfterClosestSnap = Integer.MAX_VALUE
        // closest value means minimum distance between the resting location
        // of an item in the list and the closest snap to our layoutManager

        var closestViewBeforeResting: View? = null
        var closestViewAfterResting: View? = null
        val childCount = layoutManager.childCount
        // Sorts the attached children by the signed distance of their top from the padded top. It
        // keeps the nearest child at or above that line (distance ≤ 0) and the nearest at or below
        // it (distance ≥ 0). A child aligned exactly (distance 0) is kept as both.
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            if (child != null) {
                val distance =
                    computeDistanceToStart(layoutManager, child, getOrientationHelper(layoutManager))
                if (distance > distanceBeforeClosestSnap && distance <= 0) {
                    distanceBeforeClosestSnap = distance
                    closestViewBeforeResting = child
                }
                if (distance >= 0 && distanceAfterClosestSnap > distance) {
                    distanceAfterClosestSnap = distance
                    closestViewAfterResting = child
                }
            }
        }

        // A positive velocity on the axis the manager scrolls counts as forward.
        val forwardDirection = isScrollingForward(layoutManager, velocityX, velocityY)
        return if (forwardDirection && closestViewAfterResting != null) {
            layoutManager.getPosition(closestViewAfterResting)
        } else if (!forwardDirection && closestViewBeforeResting != null) {
            layoutManager.getPosition(closestViewBeforeResting)
        } else {
            // With no child on the wanted side, the target is the neighbour of the child found on
            // the other side. It steps one position, with the step's sign set by the fling
            // direction and by whether the layout is reversed. A result outside 0 until itemCount
            // gives NO_POSITION.
            val itemBeforeRestingPosition =
                if (forwardDirection) closestViewBeforeResting else closestViewAfterResting
            var itemAfterRestingPosition = RecyclerView.NO_POSITION
            if (itemBeforeRestingPosition != null) {
                itemAfterRestingPosition = layoutManager.getPosition(itemBeforeRestingPosition)
                itemAfterRestingPosition += if (isReversed(layoutManager) == forwardDirection) -1 else 1
            }

            if (itemAfterRestingPosition < 0 || itemAfterRestingPosition >= itemCount) RecyclerView.NO_POSITION else itemAfterRestingPosition
        }
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager is LinearLayoutManager) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val end = layoutManager.findLastCompletelyVisibleItemPosition()
            val isEnd = end == layoutManager.itemCount - 1
            val firstChild = layoutManager.findViewByPosition(first)
            // Once the last item is fully visible, no snap target is returned, so the list can
            // rest at its end even though its top item is only partly shown.
            if (first == RecyclerView.NO_POSITION || isEnd) {
                return null
            }
            val orientationHelper = getOrientationHelper(layoutManager)
            // If less than half of the first visible item is still on screen, the next item
            // becomes the target; otherwise the first item scrolls back into view. For a 100px
            // item, a bottom edge at 40 picks the next item, and a bottom edge at 60 keeps the
            // first one.
            return if (orientationHelper.getDecoratedEnd(firstChild) < orientationHelper.getDecoratedMeasurement(
                    firstChild
                ) / 2 || orientationHelper.getDecoratedEnd(firstChild) <= 0
            ) {
                if (end == layoutManager.itemCount - 1) null else layoutManager.findViewByPosition(
                    first + 1
                )
            } else {
                firstChild
            }
        }

        // Layout managers other than LinearLayoutManager fall back to PagerSnapHelper's own
        // choice.
        return super.findSnapView(layoutManager)
    }

    private fun isScrollingForward(
        layoutManager: RecyclerView.LayoutManager,
        velocityX: Int,
        velocityY: Int
    ): Boolean {
        if (layoutManager.canScrollHorizontally()) {
            return velocityX > 0
        } else {
            return velocityY > 0
        }
    }

    private fun isReversed(layoutManager: RecyclerView.LayoutManager): Boolean {
        val lastItemPosition = layoutManager.itemCount - 1
        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            val vectorProvider = layoutManager as RecyclerView.SmoothScroller.ScrollVectorProvider
            val vectorForEnd: PointF? =
                vectorProvider.computeScrollVectorForPosition(lastItemPosition)
            // A negative component in the scroll vector toward the last item means positions grow
            // toward the start, so the layout counts as reversed.
            return if (vectorForEnd != null && (vectorForEnd.x < 0.0f || vectorForEnd.y < 0.0f)) {
                true
            } else {
                false
            }
        } else {
            return false
        }
    }

    private fun computeDistanceToStart(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View,
        helper: OrientationHelper
    ): Int {
        // A positive result means the view starts below the padded top, and a negative one means
        // it starts above it.
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding
    }

    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }

        return orientationHelper!!
    }
}
