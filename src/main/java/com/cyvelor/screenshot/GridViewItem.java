/*
 * Image view used as a grid cell whose measured height follows the width it is given.
 */
package com.cyvelor.screenshot;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GridViewItem extends AppCompatImageView {
    public GridViewItem(Context context) {
        super(context);
    }
    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public GridViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Uses the width spec for both dimensions so the item stays square.
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact 120 px width spec, both dimensions are measured against 120 px, so the
        // height spec passed in never affects the result.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
