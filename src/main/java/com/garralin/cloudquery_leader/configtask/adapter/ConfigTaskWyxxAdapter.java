/*
 * Binds each TaskField to an always-editable row in the same layout as ConfigTaskJbxxAdapter. The
 * alias is wrapped and shrunk by length, and the keyboard follows the field type, with extra rules
 * for the phone field f_qlrsjh and the ID field f_sfzhm. Typed text goes into contents through a
 * WyxxFieldTextWatcher. On focus loss, a non-empty phone number that PhoneNumUtil rejects shows a
 * toast, and any other text is written into the TaskField and passed to the onMetainfoListener.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;

import app.recycler.RecyclerViewHolder;

import java.util.HashMap;

/**
 * @desc 任务配置任务详情项适配器
 */

public class ConfigTaskWyxxAdapter extends CommomAdapter<TaskField> {

    /**
     * Here it only hides the required marker.
     */
    private boolean isZjd = false;

    private onMetainfoListener onMetainfoListener;

    /**
     * Field name to latest text. Unlike ConfigTaskJbxxAdapter, bind does not seed it with stored
     * values.
     */
    public HashMap<String, String> contents = new HashMap<>();

    public ConfigTaskWyxxAdapter() {
    }

    public ConfigTaskWyxxAdapter(boolean isZjd) {
        this.isZjd = isZjd;
    }


    public void setOnMetainfoListener(ConfigTaskWyxxAdapter.onMetainfoListener onMetainfoListener) {
        this.onMetainfoListener = onMetainfoListener;
    }


    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_task_jbxx_recycler;
    }


    @Override
    public void bindData(final TaskField data, RecyclerViewHolder holder, final int position) {
        TextView fiedAliText = (TextView) holder.getView(R.id.field_aliname);
        TextView needEditText = (TextView) holder.getView(R.id.need_edit);
        TextView fieldNameText = (TextView) holder.getView(R.id.field_name);
        LinearLayout editLayout = (LinearLayout) holder.getView(R.id.edit_task_ll);
        final EditText editFieldValue = (EditText) holder.getView(R.id.et_task_fieldvalue);

        // Long aliases are split into two lines at half their length plus one, or plus two for the
        // 16 to 25 range, with a smaller font as the alias grows. For example, 41 characters
        // become 21 and 20 at size 14, and 20 characters become 12 and 8 at size 17.
        if (data.f_alias.length() > 40) {
            int line = (data.f_alias.length() / 2) + 1;
            String aliStr = data.f_alias.substring(0, line) + "\n" + data.f_alias.substring(line, data.f_alias.length());
            fiedAliText.setText(aliStr + ":");
            fiedAliText.setTextSize(14);
        } else if (data.f_alias.length() > 35) {
            int line = (data.f_alias.length() / 2) + 1;
            String aliStr = data.f_alias.substring(0, line) + "\n" + data.f_alias.substring(line, data.f_alias.length());
            fiedAliText.setText(aliStr + ":");
            fiedAliText.setTextSize(15);
        } else if (data.f_alias.length() > 25) {
            int line = (data.f_alias.length() / 2) + 1;
            String aliStr = data.f_alias.substring(0, line) + "\n" + data.f_alias.substring(line, data.f_alias.length());
            fiedAliText.setText(aliStr + ":");
            fiedAliText.setTextSize(16);
        } else if (data.f_alias.length() > 15) {
            int line = (data.f_alias.length() / 2) + 2;
            String aliStr = data.f_alias.substring(0, line) + "\n" + data.f_alias.substring(line, data.f_alias.length());
            fiedAliText.setText(aliStr + ":");
            fiedAliText.setTextSize(17);
        } else {
            fiedAliText.setText(data.f_alias + ":");
            fiedAliText.setTextSize(17);
        }

        // The hint and visibility are reset on every bind, since the row may be recycled from any
        // field.
        editFieldValue.setHint("请输入");
        editLayout.setVisibility(View.VISIBLE);
        fieldNameText.setVisibility(View.GONE);

        // Zero clears the filters so a recycled editor does not keep the previous row's length
        // cap.
        if (data.f_length != 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter((int) data.f_length)};
            editFieldValue.setFilters(filters);
        } else {
            editFieldValue.setFilters(new InputFilter[0]);
        }
        editFieldValue.setText(data.getValue() == null ? null : (String.valueOf(data.getValue())));
        // Picks the keyboard by field type; decimal types also restrict input to digits and a dot.
        switch (data.f_fieldtype) {
            case "double":
            case "decimal":
                editFieldValue.setInputType(android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editFieldValue.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                break;
            case "int4":
            case "int":
                editFieldValue.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                editFieldValue.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                break;
        }

        // Placed after the switch so the phone field gets a number pad whatever its declared type.
        if (data.f_fieldname.equals("f_qlrsjh")) {
            editFieldValue.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        }

        if (!isZjd && data.f_nullable == 0) {
            needEditText.setVisibility(View.VISIBLE);
        } else {
            needEditText.setVisibility(View.GONE);
        }

        // Placed after the switch so this is the last key listener applied: digits plus X or x.
        if(data.f_fieldname.equals("f_sfzhm")){
            editFieldValue.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        }

        // Shares the helper, so a recycled editor swaps its old watcher for this one.
        ConfigTaskJbxxAdapter.setFieldWatcher(editFieldValue, new WyxxFieldTextWatcher(holder,contents));
        editFieldValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // An empty phone field passes. An invalid non-empty one shows a toast and
                    // returns before the TaskField is updated or the listener is called.
                    if (data.f_fieldname.equals("f_qlrsjh") && editFieldValue.getText()!=null&&
                            !TextUtils.isEmpty(editFieldValue.getText().toString().trim())&&
                            !PhoneNumUtil.isMobileNO(editFieldValue.getText().toString().trim())) {
                        String msg = "请输入正确的" + data.f_alias;
                        Toast.makeText(holder.itemView.getContext(), msg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (onMetainfoListener != null) {
                        data.setValue(editFieldValue.getText().toString());
                        onMetainfoListener.onCheckMetainfo(data);
                    }
                }
            }
        });


    }


    public interface onMetainfoListener {

        void onCheckMetainfo(TaskField taskField);

    }

    /**
     * 文本改变监听事件
     */
    private class WyxxFieldTextWatcher implements TextWatcher{

        private RecyclerViewHolder holder;

        public HashMap<String, String> contents;

        public WyxxFieldTextWatcher(RecyclerViewHolder holder,HashMap<String, String> contents){
            this.holder = holder;
            this.contents  = contents;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(this.holder == null || this.contents==null){
                return;
            }
            TaskField taskField = getDatas().get(this.holder.getAdapterPosition());

            // For the phone field, text that PhoneNumUtil rejects is not stored; the TaskField's
            // last accepted value is kept instead, so contents matches what focus loss accepted.
            if(taskField.f_fieldname.equals("f_qlrsjh") && !PhoneNumUtil.isMobileNO(s.toString())){
                contents.put(taskField.f_fieldname, (String) taskField.getValue());
            }else {
                contents.put(taskField.f_fieldname, s.toString());
            }
        }
    }
}
