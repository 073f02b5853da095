package com.garralin.cloudquery_leader.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view inside a ScrollLayout: it tells the layout where its content stands, so the
 * layout leaves the drag to it while it can still scroll.
 */
public class ContentScrollView extends ScrollView {

    private ScrollLayout scrollLayout;

    public ContentScrollView(Context context) {
        super(context);
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setScrollChangedListener(ScrollLayout scrollLayout) {
        this.scrollLayout = scrollLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollLayout != null) {
            scrollLayout.onChildScroll(t);
        }
    }
}
