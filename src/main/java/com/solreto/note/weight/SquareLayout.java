/*
 * A RelativeLayout that measures itself as a square whose side is the width its parent gives, with
 * children measured inside that square.
 */
package com.solreto.note.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();

        // 以宽度作为边长，测量为正方形
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Width is resolved first from the parent's spec, with a minimum of 0. That width then
        // becomes an exact spec for both dimensions, so a 300 px width yields 300×300 whatever the
        // height spec was.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }



}
