/*
 * Adds gaps between the cells of a RecyclerView grid whose adapter position 0 is a header.
 */
package solvevio.zuiyouwallpaper.ui.localvideo;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	private int spacing;

	public SpaceItemDecoration(final int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(final Rect outRect
            ,final View view
            , final RecyclerView parent
            ,final RecyclerView.State state) {
		int index = parent.getChildAdapterPosition(view);
		if (index == 0) {
			// the header gets no spacing
			outRect.right = 0;
			outRect.bottom = 0;
		}
		else {
            // Odd positions also get a left gap: with spacing 10, position 1 gets left, right and
            // bottom of 10, while position 2 gets only right and bottom of 10.
            if (1 == index % 2) {
                outRect.left = spacing;
            }
			outRect.right = spacing;
			outRect.bottom = spacing;
		}
	}
}
