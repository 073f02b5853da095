/*
 * Makes an expandable list measure itself tall enough for every visible group and child row,
 * instead of scrolling inside a bounded height, by replacing the height constraint it is given
 * before measuring.
 */
package com.garralin.cloudquery_leader.workmate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

//自动展开的ExpaandanbleListView
public class AutoExpandableListView extends ExpandableListView {
    public AutoExpandableListView(Context context) {
        super(context);
    }

    public AutoExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting MAX_VALUE right by two keeps the size within the bits a MeasureSpec reserves
        // for size beside its mode bits; AT_MOST with so large a bound lets the list take the full
        // height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
