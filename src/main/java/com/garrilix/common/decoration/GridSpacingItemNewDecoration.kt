/*
 * Splits each gap between neighbouring cells so every column keeps the same width.
 */
package com.garrilix.common.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Even gaps in a grid of [spanCount] columns (items may span several): [hSpace] between columns, [vSpace] between rows. */
class GridSpacingItemNewDecoration(
    private val spanCount: Int,
    private val hSpace: Int,
    private val vSpace: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val lp = view.layoutParams as? GridLayoutManager.LayoutParams
        // Without grid params, the position modulo spanCount gives the column and the span is 1.
        val column = lp?.spanIndex ?: (position % spanCount)
        val lastColumn = column + (lp?.spanSize ?: 1) - 1
        // False when the layout manager isn't a GridLayoutManager, since null never equals 0.
        val firstRow = (parent.layoutManager as? GridLayoutManager)?.spanSizeLookup?.getSpanGroupIndex(position, spanCount) == 0
        if (includeEdge) {
            // With spanCount 3 and hSpace 30, columns 0, 1 and 2 get left 30, 20, 10 and right 10,
            // 20, 30, so every inner gap and both edges are 30.
            outRect.left = hSpace - column * hSpace / spanCount
            outRect.right = (lastColumn + 1) * hSpace / spanCount
            if (firstRow) outRect.top = vSpace
            outRect.bottom = vSpace
        } else {
            // The same example without edges gives left 0, 10, 20 and right 20, 10, 0, so inner
            // gaps are 30 and the edges are 0.
            outRect.left = column * hSpace / spanCount
            outRect.right = hSpace - (lastColumn + 1) * hSpace / spanCount
            if (!firstRow) outRect.top = vSpace
        }
    }
}
