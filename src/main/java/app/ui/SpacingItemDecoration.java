/*
 * Gives every RecyclerView item a 2-pixel gap below it and no other offset.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a small bottom spacing under every item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public SpacingItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The values are raw pixels, not dp, so the gap looks smaller on denser screens.
        outRect.set(0, 0, 0, 2);
    }
}
