/*
 * Holds the views created for one task field: a not-null view, the label TextView and the value
 * view, together with the TabTaskField they belong to. All four are set once by the constructor
 * and are then only read through getters, so the item groups the field with its widgets for later
 * lookup.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskField;

public class ConfigFieldItemEntity {
    private View view_notnull;
    private TextView tv_lable;
    private View view_value;
    private TabTaskField tabField;

    public ConfigFieldItemEntity(View view_notnull,
                                 TextView tv_lable, View view_value, TabTaskField tabField) {
        super();
        this.view_notnull = view_notnull;
        this.tv_lable = tv_lable;
        this.view_value = view_value;
        this.tabField = tabField;
    }

    public TextView getLableTv() {
        return tv_lable;
    }

    public View getNotNullView() {
        return view_notnull;
    }

    public TabTaskField getTabField() {
        return tabField;
    }

    public View getValueView() {
        return view_value;
    }

}
