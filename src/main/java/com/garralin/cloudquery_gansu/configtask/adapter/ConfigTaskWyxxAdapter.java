/*
 * Binds task fields as always-editable form rows, with the input type chosen from the field's data
 * type and a required marker for non-nullable fields. Long field aliases are split over two lines
 * and shrunk by length. Edits reach the public contents map through one text watcher per row,
 * which finds its field from the holder's current adapter position. Unlike ConfigTaskJbxxAdapter,
 * binding does not copy stored values into contents.
 */
package com.garralin.cloudquery_gansu.configtask.adapter;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.regist.adapter.ItemViewHolder;

import java.util.HashMap;

public class ConfigTaskWyxxAdapter extends CommomAdapter<TaskField> {
    /**
     * Maps field name to entered text and is shared by every row's watcher.
     */
    public HashMap<String,String> contents = new HashMap<>();

    @Override
    public void bindData(TaskField bean, ItemViewHolder holder, int i) {

        TextView textName = (TextView) holder.findView(R.id.field_aliname);
        TextView needEdit = (TextView) holder.findView(R.id.need_edit);
        TextView tv_fieldName = (TextView) holder.findView(R.id.field_name);
        LinearLayout ll_task = (LinearLayout) holder.findView(R.id.edit_task_ll);
        EditText et_task_fieldValue = (EditText) holder.findView(R.id.et_task_fieldvalue);


        // Aliases longer than 15 characters are cut near the middle, and the text size drops as
        // they grow: over 40 gives 12, over 35 gives 13, over 25 gives 14. For example, a
        // 42-character alias gives cent 22, so 22 characters, a line break, then the other 20.
        if (bean.f_alias.length() > 40) {
            int cent = (bean.f_alias.length() / 2) + 1;
            String s1 = bean.f_alias.substring(0, cent);
            String s2 = bean.f_alias.substring(cent, bean.f_alias.length());
            textName.setText(s1 + "\n" + s2 + ":");
            textName.setTextSize(12);
        } else if (bean.f_alias.length() > 35) {
            int cent = (bean.f_alias.length() / 2) + 1;
            String s1 = bean.f_alias.substring(0, cent);
            String s2 = bean.f_alias.substring(cent, bean.f_alias.length());
            textName.setText(s1 + "\n" + s2 + ":");
            textName.setTextSize(13);
        } else if (bean.f_alias.length() > 25) {
            int cent = (bean.f_alias.length() / 2) + 1;
            String s1 = bean.f_alias.substring(0, cent);
            String s2 = bean.f_alias.substring(cent, bean.f_alias.length());
            textName.setText(s1 + "\n" + s2 + ":");
            textName.setTextSize(14);
        } else if (bean.f_alias.length() > 15) {
            // This band cuts two past the middle: 20 characters give cent 12, a 12 and 8 split,
            // and the size is not set here.
            int cent = (bean.f_alias.length() / 2) + 2;
            String s1 = bean.f_alias.substring(0, cent);
            String s2 = bean.f_alias.substring(cent, bean.f_alias.length());
            textName.setText(s1 + "\n" + s2 + ":");
        } else {
            textName.setText(bean.f_alias + ":");
            // Up to 15 characters stay on one line at size 15.
            textName.setTextSize(15);
        }


        ll_task.setVisibility(View.VISIBLE);
        tv_fieldName.setVisibility(View.GONE);
        // A null value clears the box rather than showing 'null'.
        et_task_fieldValue.setText(bean.getValue() == null ? null : String.valueOf(bean.getValue()));
        // int types get a digit keyboard, double and decimal also limit typing to digits and '.',
        // and anything else is plain text.
        switch (bean.f_fieldtype) {
            case "int4":
            case "int":
                et_task_fieldValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "double":
            case "decimal":
                et_task_fieldValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_task_fieldValue.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                break;
            default:
                et_task_fieldValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                break;
        }

        if (bean.f_nullable == 0) {
            needEdit.setVisibility(View.VISIBLE);
        } else {
            needEdit.setVisibility(View.GONE);
        }
        // Drops the watcher a reused box kept from its former row before adding one for this row,
        // so each box updates contents once per edit. The tag keeps the new watcher for the next
        // rebinding.
        Object oldWatcher = et_task_fieldValue.getTag(R.id.et_task_fieldvalue);
        if (oldWatcher instanceof FieldTextWatcher) {
            et_task_fieldValue.removeTextChangedListener((FieldTextWatcher) oldWatcher);
        }
        FieldTextWatcher watcher = new FieldTextWatcher(holder, contents);
        et_task_fieldValue.addTextChangedListener(watcher);
        et_task_fieldValue.setTag(R.id.et_task_fieldvalue, watcher);
    }

    @Override
    public int getItemCount() {

        return super.getItemCount();
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_task_jbxx_recycler;
    }

    /**
     * Copies the box's text into contents after each change, keyed by the field at the holder's
     * current position.
     */
    private class FieldTextWatcher implements TextWatcher {
        public HashMap<String,String> values;

        private ItemViewHolder holder;

        public FieldTextWatcher(ItemViewHolder holder, HashMap<String,String> values) {
            this.holder = holder;
            this.values = values;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null && values != null) {
                TaskField bean = getDatas().get(holder.getAdapterPosition());
                values.put(bean.f_fieldname,s.toString());
            }
        }
    }
}
