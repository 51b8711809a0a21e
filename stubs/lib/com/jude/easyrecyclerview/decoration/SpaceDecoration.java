// Stands in for EasyRecyclerView's SpaceDecoration (com.jude:easyrecyclerview): even spacing between the cells of a list or grid.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Splits the space between grid columns so each cell loses the same width. It puts space above
 * every row, and above the first row only while paddingStart is set.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private boolean paddingEdgeSide = true;
    private boolean paddingStart = true;
    private boolean paddingHeaderFooter = false;

    /** space: pixels between two cells. */
    public SpaceDecoration(int space) {
        this.space = space;
    }

    /** Whether the outer left and right edges get the space too. */
    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
        this.paddingEdgeSide = paddingEdgeSide;
    }

    /** Whether the first row of cells gets the space above it. */
    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    /** Whether whole-row items (headers, footers) get the space too. */
    public void setPaddingHeaderFooter(boolean paddingHeaderFooter) {
        this.paddingHeaderFooter = paddingHeaderFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        GridLayoutManager.SpanSizeLookup lookup = null;
        // Only a GridLayoutManager gives columns here, so any other layout manager, a
        // StaggeredGridLayoutManager included, is spaced as one column, unlike the library, which
        // also reads the spans of a staggered grid.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
            spanCount = grid.getSpanCount();
            lookup = grid.getSpanSizeLookup();
        }
        if (lookup != null && spanCount > 1 && lookup.getSpanSize(position) >= spanCount) {
            if (paddingHeaderFooter) {
                int side = paddingEdgeSide ? space : 0;
                outRect.set(side, space, side, 0);
            }
            return;
        }
        int column = lookup == null ? 0 : lookup.getSpanIndex(position, spanCount);
        int left;
        int right;
        if (paddingEdgeSide) {
            left = space - column * space / spanCount;
            right = (column + 1) * space / spanCount;
        } else {
            left = column * space / spanCount;
            right = space - (column + 1) * space / spanCount;
        }
        int top = !paddingStart && isFirstRow(position, lookup, spanCount) ? 0 : space;
        outRect.set(left, top, right, 0);
    }

    private boolean isFirstRow(int position, GridLayoutManager.SpanSizeLookup lookup, int spanCount) {
        if (lookup == null || spanCount <= 1) {
            return position == 0;
        }
        int firstCell = 0;
        while (firstCell < position && lookup.getSpanSize(firstCell) >= spanCount) {
            firstCell++;
        }
        return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(firstCell, spanCount);
    }
}
