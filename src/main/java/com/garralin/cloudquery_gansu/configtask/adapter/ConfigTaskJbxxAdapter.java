/*
 * Binds task fields as form rows. When isMyCreate is 1, each row shows an input box typed by the
 * field's data type; otherwise the value is shown as plain text. Values are gathered in the public
 * contents map, keyed by field name, both from the stored value at bind time and from a per-row
 * text watcher on each edit. The watcher looks up its field by the holder's current adapter
 * position, so it keeps working when a holder is reused for another row.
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

public class ConfigTaskJbxxAdapter extends CommomAdapter<TaskField> {
    /**
     * 1 makes rows editable; any other value shows them read-only.
     */
    private int isMyCreate;
    /**
     * Maps field name to current text and is shared with every row's watcher.
     */
    public HashMap<String,String> contents = new HashMap<>();

    public ConfigTaskJbxxAdapter(int isMyCreate) {
        this.isMyCreate = isMyCreate;
    }

    @Override
    public void bindData(TaskField bean, ItemViewHolder holder, int i) {

        TextView textName = (TextView) holder.findView(R.id.field_aliname);
        TextView needEdit = (TextView) holder.findView(R.id.need_edit);
        TextView tv_fieldName = (TextView) holder.findView(R.id.field_name);
        LinearLayout ll_task = (LinearLayout) holder.findView(R.id.edit_task_ll);
        EditText et_task_fieldValue = (EditText) holder.findView(R.id.et_task_fieldvalue);
        View v_task_EditIcon = holder.findView(R.id.edit_iv);
        textName.setText(bean.f_alias + ":");
            // 我的创建才能修改
            if (isMyCreate == 1) {
                ll_task.setVisibility(View.VISIBLE);
                tv_fieldName.setVisibility(View.GONE);
                et_task_fieldValue.setText(bean.getValue() == null ? null : String.valueOf(bean.getValue()));

                // int types get a digit keyboard. double and decimal also restrict typing to
                // digits and '.', so a minus sign cannot be entered. Any other type gets free
                // text.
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

                // f_nullable 0 marks a required field and shows the marker.
                if (bean.f_nullable == 0) {
                    needEdit.setVisibility(View.VISIBLE);
                } else {
                    needEdit.setVisibility(View.GONE);
                }
                // A reused EditText still carries the watcher from its previous row in this tag.
                // Removing it first keeps one watcher per box, so an edit is not also written by
                // the old watcher.
                Object oldWatcher = et_task_fieldValue.getTag(R.id.et_task_fieldvalue);
                if (oldWatcher instanceof FieldTextWatcher) {
                    et_task_fieldValue.removeTextChangedListener((FieldTextWatcher) oldWatcher);
                }
                FieldTextWatcher watcher = new FieldTextWatcher(holder, contents);
                et_task_fieldValue.addTextChangedListener(watcher);
                et_task_fieldValue.setTag(R.id.et_task_fieldvalue, watcher);

                // 面积需要根据勾绘生成，不需要修改
                if(bean.f_fieldname.equals("f_tbmj") || bean.f_fieldname.equals("f_tbbh")){
                    // f_tbmj and f_tbbh are display-only here; the hint shows when no value is
                    // set.
                    et_task_fieldValue.setEnabled(false);
                    v_task_EditIcon.setVisibility(View.GONE);
                    et_task_fieldValue.setHint("勾绘地块后自动生成面积");
                }
                else{
                    et_task_fieldValue.setEnabled(true);
                    v_task_EditIcon.setVisibility(View.VISIBLE);
                }

                // When a value exists, the setText below fires the new watcher, which stores the
                // displayed text such as '12.5亩'. The put that follows replaces it with the
                // unit-free '12.5'.
                if(bean.getValue() != null) {
                    if (bean.f_fieldname.equals("f_tbmj")) {
                        et_task_fieldValue.setText(bean.getValue() + "亩");
                    } else {
                        et_task_fieldValue.setText(String.valueOf(bean.getValue()));
                    }

                    // 内容中保存不带单位的数值
                    contents.put(bean.f_fieldname, String.valueOf(bean.getValue()));
                }
            } else {
                needEdit.setVisibility(View.GONE);
                ll_task.setVisibility(View.GONE);
                tv_fieldName.setVisibility(View.VISIBLE);
                // Concatenation turns a null value into the text 'null'.
                tv_fieldName.setText(bean.getValue() + "");
            }
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_task_jbxx_recycler;
    }

    /**
     * Writes the box's text into the shared map after every change, using the field at the
     * holder's current position rather than the index from binding.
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
