/*
 * Binds each TaskField to a row that shows the field's alias and either an editor or a plain
 * value. When isMyCreate is 1, every field gets an editor, and rules keyed on f_fieldname lock
 * some fields and set their hints. Otherwise only fields with f_isedit 1 get an editor, and the
 * rest show read-only text. Typed text flows through a JbxxFieldTextWatcher into the contents map
 * keyed by field name, while losing focus writes the text back into the TaskField and hands it to
 * the onMetainfoListener.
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

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.StringUtil;

import app.recycler.RecyclerViewHolder;

import java.util.HashMap;

/**
 * @desc 任务配置任务详情项适配器
 */

public class ConfigTaskJbxxAdapter extends CommomAdapter<TaskField> {

    /**
     * Field name to latest text; filled at bind with stored values and by the watcher as the user
     * types, and public so the caller can read it.
     */
    public HashMap<String, String> contents = new HashMap<>();
    /**
     * When true, the required marker is hidden and f_tbbh gets the position-based hint.
     */
    private boolean isZjd = false;

    private onMetainfoListener onMetainfoListener;

    /**
     * The value 1 selects the full editable form; any other value uses the f_isedit branch.
     */
    private int isMyCreate;

    /**
     * Suffix for area values whose alias names no unit; read at bind time, so set it before rows
     * are bound; when empty, 亩 is used.
     */
    private String unit;

    public ConfigTaskJbxxAdapter(int isMyCreate) {
        this.isMyCreate = isMyCreate;
    }

    public ConfigTaskJbxxAdapter(int isMyCreate, boolean isZjd) {
        this.isMyCreate = isMyCreate;
        this.isZjd = isZjd;
    }


    public void setOnMetainfoListener(ConfigTaskJbxxAdapter.onMetainfoListener onMetainfoListener) {
        this.onMetainfoListener = onMetainfoListener;
    }


    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_task_jbxx_recycler;
    }


    @Override
    public void bindData(TaskField data, RecyclerViewHolder holder, final int position) {
        TextView fiedAliText = (TextView) holder.getView(R.id.field_aliname);
        TextView needEditText = (TextView) holder.getView(R.id.need_edit);
        TextView fieldNameText = (TextView) holder.getView(R.id.field_name);
        LinearLayout editLayout = (LinearLayout) holder.getView(R.id.edit_task_ll);
        final EditText editFieldValue = (EditText) holder.getView(R.id.et_task_fieldvalue);
        holder.getView(R.id.edit_iv);

        fiedAliText.setText(data.f_alias + ":");

        if (isMyCreate == 1) {  //我创建的任务
            editLayout.setVisibility(View.VISIBLE);
            fieldNameText.setVisibility(View.GONE);

            // LengthFilter caps the text at f_length characters, and the hint shows half of that,
            // so f_length 100 gives 50. Zero clears the filters so a recycled editor does not keep
            // the previous row's cap.
            if (data.f_length != 0) {
                InputFilter[] filters = {new InputFilter.LengthFilter((int) data.f_length)};
                editFieldValue.setFilters(filters);
                editFieldValue.setHint("(输入文字内容不超过" + (int) data.f_length / 2 + "个字)");
            } else {
                editFieldValue.setFilters(new InputFilter[0]);
            }

            // A null value clears the text, so a recycled editor does not show the previous row's
            // value.
            editFieldValue.setText(data.getValue() != null ? (String.valueOf(data.getValue())) : null);
            // The field type picks the keyboard: decimal types also restrict input to digits and a
            // dot, integer types get a number pad, and anything else gets long text input.
            switch (data.f_fieldtype){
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

            // The required marker shows only outside isZjd mode and for fields with f_nullable 0.
            if (!isZjd && data.f_nullable == 0) {
                needEditText.setVisibility(View.VISIBLE);
            } else {
                needEditText.setVisibility(View.GONE);
            }

            setFieldWatcher(editFieldValue, new JbxxFieldTextWatcher(holder, contents));
            // On focus loss the typed text is written into this TaskField and passed to
            // onCheckMetainfo. With no listener set, the TaskField is not updated and only
            // contents holds the text.
            editFieldValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && onMetainfoListener != null) {
                        data.setValue(editFieldValue.getText().toString());
                        onMetainfoListener.onCheckMetainfo(data);
                    }
                }
            });

            // These rules replace the length hint set above. Locked fields are filled elsewhere,
            // and each branch sets enabled explicitly because the editor may come from a recycled
            // row.
            if (data.f_fieldname.equals("f_tbmj")) {  //图斑面积
                editFieldValue.setEnabled(false);
                editFieldValue.setHint("勾绘地块后自动生成面积");
            } else if (data.f_fieldname.equals("f_zdmj")) {   //宗地面积
                editFieldValue.setEnabled(true);
                editFieldValue.setHint("根据证书登记面积输入");
            } else if (data.f_fieldname.equals("f_xzqdm")) {  //行政区代码
                editFieldValue.setEnabled(false);
                editFieldValue.setHint("");
            } else if (data.f_fieldname.equals("f_jzdzb")) {   //界址点坐标
                editFieldValue.setEnabled(true);
                editFieldValue.setHint("如果有准确坐标请输入");
            } else if (data.f_fieldname.equals("f_qsdw") || data.f_fieldname.equals("f_zlwz")) {
                editFieldValue.setEnabled(false);
                editFieldValue.setHint("勾绘地块后自动生成");
            } else if (data.f_fieldname.equals("f_zdsxh")) {   //宗地顺序号
                editFieldValue.setEnabled(false);
                editFieldValue.setHint("确定宗地位置后自动生成");
            } else if (data.f_fieldname.equals("f_zdwz")) {    //宗地位置
                editFieldValue.setEnabled(true);
                editFieldValue.setHint("确定宗地位置后自动生成");
            } else if (data.f_fieldname.equals("f_tbbh")) {   //图斑编号
                editFieldValue.setEnabled(false);
                if (!isZjd) {
                    editFieldValue.setHint("提交后由后台返回核查编号");
                } else {
                    editFieldValue.setHint("确定宗地位置后自动生成");
                }
            } else if (data.f_fieldname.equals("f_ywbh")) {
                // f_ywbh is shown as plain text instead of an editor, even for the user's own
                // task.
                editLayout.setVisibility(View.GONE);
                fieldNameText.setVisibility(View.VISIBLE);
                fieldNameText.setText(data.getValue() + "");
            } else {
                editFieldValue.setEnabled(true);
            }

            if (data.getValue() != null) {
                String content = "";
                // Area fields show nothing when StringUtil.getDouble returns 0 for the value.
                // Otherwise no suffix is added if the alias already names 平方米 or 亩, and the unit,
                // or 亩, is appended if it does not.
                if (data.f_fieldname.equals("f_tbmj") || data.f_fieldname.equals("f_zdmj")) {
                    if (0 != StringUtil.getDouble(String.valueOf(data.getValue()),0)) {
                        if(data.f_alias.contains("平方米") || data.f_alias.contains("亩")){
                            content = StringUtil.getString(String.valueOf(data.getValue()), "0.0", "");
                        }else {
                            content = StringUtil.getString(String.valueOf(data.getValue()), "0.0", "") + (TextUtils.isEmpty(unit)?"亩":unit);
                        }
                    }
                } else {
                    content = String.valueOf(data.getValue());
                }
                editFieldValue.setText(content);
                // This runs after setText, so the raw value replaces whatever text, including any
                // unit suffix, the newly attached watcher just stored.
                contents.put(data.f_fieldname, data.getValue() + "");
            }
        } else {
            // Fields in tasks the user did not create never show the required marker.
            needEditText.setVisibility(View.GONE);

            // The same editor setup as above, but without the per-field lock and hint rules.
            if (data.f_isedit == 1) {   //已录入的字段可编辑
                editLayout.setVisibility(View.VISIBLE);
                fieldNameText.setVisibility(View.GONE);

                if (data.f_length != 0) {
                    InputFilter[] filters = {new InputFilter.LengthFilter((int) data.f_length)};
                    editFieldValue.setFilters(filters);
                    editFieldValue.setHint("(输入文字内容不超过" + (int) data.f_length / 2 + "个字)");
                } else {
                    editFieldValue.setFilters(new InputFilter[0]);
                }

                editFieldValue.setText(data.getValue() != null ? (String.valueOf(data.getValue())) : null);
                switch (data.f_fieldtype){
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

                setFieldWatcher(editFieldValue, new JbxxFieldTextWatcher(holder, contents));
                editFieldValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus && onMetainfoListener != null) {
                            data.setValue(editFieldValue.getText().toString());
                            onMetainfoListener.onCheckMetainfo(data);
                        }
                    }
                });

                if (data.getValue() != null) {
                    String content = "";
                    if (data.f_fieldname.equals("f_tbmj") || data.f_fieldname.equals("f_zdmj")) {
                        if (0 != StringUtil.getDouble(String.valueOf(data.getValue()),0)) {
                            if(data.f_alias.contains("平方米") || data.f_alias.contains("亩")){
                                content = StringUtil.getString(String.valueOf(data.getValue()), "0.0", "");
                            }else {
                                content = StringUtil.getString(String.valueOf(data.getValue()), "0.0", "") + (TextUtils.isEmpty(unit)?"亩":unit);
                            }
                        }
                    } else {
                        content = String.valueOf(data.getValue());
                    }
                    editFieldValue.setText(content);
                    contents.put(data.f_fieldname, data.getValue() + "");
                }

            } else {    //已录入的字段不可编辑
                // Fields with any other f_isedit value show their value as read-only text.
                editLayout.setVisibility(View.GONE);
                fieldNameText.setVisibility(View.VISIBLE);
                fieldNameText.setText(data.getValue() + "");
            }
        }


    }


    /**
     * Called with the field after its value has been refreshed from the editor on focus loss.
     */
    public interface onMetainfoListener {

        void onCheckMetainfo(TaskField taskField);

    }

    /**
     * Replaces the watcher a recycled field got at its last bind, so watchers do not pile up.
     * ConfigTaskWyxxAdapter uses it too.
     */
    static void setFieldWatcher(EditText editText, TextWatcher watcher) {
        // The watcher is stored under the id-keyed tag, separate from the view's plain tag; on a
        // first bind nothing is stored there, so the watcher is only added.
        Object oldWatcher = editText.getTag(R.id.et_task_fieldvalue);
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        editText.addTextChangedListener(watcher);
        editText.setTag(R.id.et_task_fieldvalue, watcher);
    }

    /**
     * 文本改变监听事件
     */
    private class JbxxFieldTextWatcher implements TextWatcher {

        /**
         * Kept so that the field is looked up at change time; a recycled row then writes under
         * whichever field it now shows.
         */
        private RecyclerViewHolder holder;

        public HashMap<String, String> contents;

        public JbxxFieldTextWatcher(RecyclerViewHolder holder, HashMap<String, String> contents) {
            this.holder = holder;
            this.contents = contents;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Returns without writing when either reference is missing.
            if (this.holder == null || this.contents == null) {
                return;
            }
            // Uses the holder's current adapter position rather than the one captured at bind.
            TaskField taskField = getDatas().get(this.holder.getAdapterPosition());

            contents.put(taskField.f_fieldname, s.toString());
        }
    }
}
