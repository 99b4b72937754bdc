package com.zenrorio.bank.ui.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a GridLayoutManager grid. With includeEdge the same spacing is
 * also kept at the outer edges; without it only the gaps between cells get it.
 */
public class GridItemDecoration2 extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;
    private final boolean includeEdge;

    /**
     * @param horizontalSpace gap between columns, in pixels
     * @param verticalSpace   gap between rows, in pixels
     * @param includeEdge     whether the outer edges get the gaps as well
     */
    public GridItemDecoration2(int horizontalSpace, int verticalSpace, boolean includeEdge) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int column = position % spanCount;

        // Each cell gives up an equal share of the gaps, so all cells keep the same width.
        if (includeEdge) {
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
            outRect.right = (column + 1) * horizontalSpace / spanCount;
            if (position < spanCount) {
                outRect.top = verticalSpace;
            }
            outRect.bottom = verticalSpace;
        } else {
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpace;
            }
        }
    }
}
