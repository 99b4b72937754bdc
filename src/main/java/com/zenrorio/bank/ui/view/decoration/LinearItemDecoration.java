/*
 * Reserves and paints a divider below each row but the last. getItemOffsets adds the divider's
 * height under the row, and onDraw fills that same gap using the same position test, so drawing
 * and spacing agree. Without a divider from the Builder, both methods do nothing.
 */
package com.zenrorio.bank.ui.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.bank.ui.view.decoration.divider.ColorDivider;

/**
 * Divider lines between the rows of a vertical list; none after the last row.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    private final ColorDivider divider;

    private LinearItemDecoration(Builder builder) {
        this.divider = builder.divider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (divider == null) return;
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a 1 px bottom offset and position 4 gets none; an
        // empty or one-item list gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getSize());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) return;
        int left = parent.getPaddingLeft();
        // The divider spans the list's width inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the row's margin and follows its translationY, so the line moves with
            // the row during item animations.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            divider.draw(c, left, top, right, top + divider.getSize());
        }
    }

    public static class Builder {

        private ColorDivider divider;

        public Builder(Context context) {
        }

        /**
         * A later call replaces the earlier divider.
         */
        public Builder divider(ColorDivider divider) {
            this.divider = divider;
            return this;
        }

        public LinearItemDecoration build() {
            return new LinearItemDecoration(this);
        }
    }
}
