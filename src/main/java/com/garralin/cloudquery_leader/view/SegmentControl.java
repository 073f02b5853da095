/*
 * Horizontal LinearLayout that keeps a list of TextView segments, each bound to its list index by
 * a click listener, plus a selected index. Segments come either from inflated TextView children in
 * onFinishInflate or from setText, which replaces all children. Every change of selection calls
 * refresh, which restyles every segment. Clicks pass through the clickable flag before selecting
 * and notifying the listener.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segments of which one is selected. The segments are the TextView children given in
 * the layout, or the texts given to setText. A click selects the segment and tells the listener
 * its index.
 */
public class SegmentControl extends LinearLayout {

    public interface OnSegmentControlClickListener {
        void onSegmentClick(int index);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#2F86FA");

    private final List<TextView> segments = new ArrayList<>();
    private int selectedIndex = 0;
    private boolean clickable = true;
    private OnSegmentControlClickListener listener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children that are not TextViews stay in the layout but never become segments.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                addSegment((TextView) getChildAt(i));
            }
        }
        refresh();
    }

    public void setText(String... texts) {
        // Both the views and the segment list are cleared, so segments from the layout do not
        // survive a call to setText.
        removeAllViews();
        segments.clear();
        for (String text : texts) {
            TextView view = new TextView(getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Zero width with weight 1 gives every segment an equal share of the row.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            addSegment(view);
        }
        // A selection past the new end falls back to 0: with index 2 selected and one new text,
        // the index becomes 0.
        if (selectedIndex >= segments.size()) {
            selectedIndex = 0;
        }
        refresh();
    }

    private void addSegment(final TextView view) {
        // The index is fixed when the segment is added and equals the segment's position in the
        // list.
        final int index = segments.size();
        segments.add(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With clicking turned off, a tap neither selects nor notifies.
                if (!clickable) {
                    return;
                }
                setSelectedIndex(index);
                if (listener != null) {
                    listener.onSegmentClick(index);
                }
            }
        });
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        // The index is not range-checked; a value outside the segments leaves every segment
        // unselected after refresh.
        this.selectedIndex = index;
        refresh();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void setClickable(boolean clickable) {
        // The flag is kept separately because the segments, not this layout, receive the clicks.
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    private void refresh() {
        for (int i = 0; i < segments.size(); i++) {
            TextView view = segments.get(i);
            boolean selected = i == selectedIndex;
            // A new drawable is made per segment. The selected one is filled blue with white text,
            // the others are white with blue text, and all have a 2 px blue border.
            GradientDrawable background = new GradientDrawable();
            background.setColor(selected ? SELECTED_COLOR : Color.WHITE);
            background.setStroke(2, SELECTED_COLOR);
            view.setBackground(background);
            view.setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
            view.setSelected(selected);
        }
    }
}
