package app.mediapicker.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    /**
     * Insets each item by the spacing on its left and bottom; items in the
     * first column get no left inset.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.bottom = spacing;

        int postion = parent.getChildLayoutPosition(view);

        // 为最左边的item设置左边距
        if (postion % spanCount == 0) {
            outRect.left = 0;
        }
    }
}
