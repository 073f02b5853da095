/*
 * BaseAdapter over a list of strings that builds a centered TextView per row, coloring the row at
 * the selected position blue and the others dark grey. Changing the selection notifies observers
 * so the list redraws.
 */
package com.garralin.cloudquery_leader.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of texts to choose one from; the chosen row is shown in blue.
 */
public class SelectAdapter extends BaseAdapter {

    private final List<String> items;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public SelectAdapter(List<String> items) {
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /** selects the row with this text; none when no row has it */
    public void setSelectedValue(String value) {
        // For duplicate texts, indexOf picks the first matching row.
        setSelectedPosition(items.indexOf(value));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list is reported as having no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused and fully restyled, so no styling from its old row
        // remains.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // The 14 dp padding is converted to pixels, for example 42 px at a density of 3.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(getItem(position));
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(position == selectedPosition ? Color.parseColor("#2F86FA") : Color.parseColor("#333333"));
        return view;
    }
}
