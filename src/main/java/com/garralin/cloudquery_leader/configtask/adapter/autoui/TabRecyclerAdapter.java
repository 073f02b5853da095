/*
 * Binds a list of TabTaskField rows into a RecyclerView and picks one of four layouts from each
 * row's group control type: a radio grid filled from an enum dictionary, a signature image, a
 * tap-to-choose row that shows resolved enum names, or an editable or read-only text field.
 * getItemViewType returns the control type, getLayout maps it to a layout, and bindData branches
 * on the same type so that the view ids it looks up exist. Text typed into edit fields is copied
 * into the shared contents map through one watcher per EditText. On focus loss the text is checked
 * against an optional regex, then written back to the TaskField and reported. Radio, signature and
 * choose clicks are passed to the optional OnUiActionListener.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import app.recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base64.Base64Codec;

public class TabRecyclerAdapter extends CommomAdapter<TabTaskField> {
    /**
     * Maps f_fieldname to the latest raw text typed into an edit field. Every FieldTextWatcher
     * writes into this same map, so entries outlive view recycling, and nothing in this adapter
     * clears them.
     */
    public HashMap<String, String> contents = new HashMap<>();
    private onMetainfoListener onMetainfoListener;
    private OnUiActionListener actionListener;

    /**
     * Takes the regex first and the text second. String.matches must match the whole text, so
     * "\\d+" accepts "123" but rejects "12a".
     */
    private boolean Regex(String regex, String pattern) {
        return pattern.matches(regex);
    }

    @Override
    public void bindData(TabTaskField data, RecyclerViewHolder holder, int position) {
        final TaskField taskField = data.taskField;
        final TaskGroupInfo groupInfo = data.groupInfo;
        // Each branch has to agree with getLayout's mapping, because it reads view ids that exist
        // only in that layout.
        if (groupInfo.f_controltype == AutoUICommom.RADIO_TYPE) { //点击单选按钮
            TextView needEdit = holder.getView(R.id.need_edit);
            TextView name = holder.getView(R.id.name);
            RecyclerView radioItem = holder.getView(R.id.radio_item);
            if (taskField != null) {
                name.setText(taskField.f_alias);
                // An f_nullable of 0 marks a required field and shows the need_edit marker.
                needEdit.setVisibility(taskField.f_nullable == 0 ? View.VISIBLE : View.GONE);
            }
            String f_dicno = taskField.f_dicno;
            if (!TextUtils.isEmpty(f_dicno)) {
                try {
                    // f_dicno is parsed as an integer dictionary number. A non-numeric value
                    // throws NumberFormatException, which the catch below handles.
                    List<com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain> list = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt(f_dicno));
                    if (CollectionUtil.isNotEmpty(list)) {
                        // Keys are the option ids as strings, kept in dictionary order.
                        Map<String, String> enumMaps = new LinkedHashMap<>();
                        for (int i = 0, size = list.size(); i < size; i++) {
                            EnumDomain domain = list.get(i);
                            enumMaps.put(String.valueOf(domain.f_id), domain.f_name);
                        }
                        // There is one grid column per distinct option, so all options sit in a
                        // single row. For example, three domains give a 3-column grid.
                        radioItem.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), enumMaps.size()));
                        RadioAdapter radioAdapter = new RadioAdapter(taskField);
                        radioItem.setAdapter(radioAdapter);
                        List<RadioBean> radioBeans = new ArrayList<RadioBean>();
                        // Options follow the order returned by getEnumDomains.
                        // A duplicate f_id keeps only the last name.
                        for (String key : enumMaps.keySet()) {
                            String value = enumMaps.get(key);
                            // An option is checked when its display name, not its id, equals the
                            // field's current value. For example, a value of "Yes" checks the
                            // option named "Yes", and a null value checks none.
                            radioBeans.add(new RadioBean(key, value, value.equals(taskField.getValue())));
                        }
                        radioAdapter.setDatas(radioBeans);
                        // The listener is set again on each bind, and the task passed back comes
                        // from the RadioAdapter built for this field.
                        radioAdapter.setOnRadioClickListener(new RadioAdapter.OnRadioClickListener() {
                            @Override
                            public void onClick(TaskField task, RadioBean bean, int position) {
                                if (actionListener != null) {
                                    actionListener.onRadioClick(task, bean);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Dropping the adapter keeps a recycled row from still showing options from an
                    // earlier binding.
                    radioItem.setAdapter(null);
                    e.printStackTrace();
                }
            }
        } else if (groupInfo.f_controltype == AutoUICommom.SIGN_TYPE) { //签名
            final RelativeLayout sign_p = holder.getView(R.id.sign_p);
            TextView needEdit = holder.getView(R.id.need_edit);
            final TextView sign_alian_name = holder.getView(R.id.sign_alian_name);
            RelativeLayout sign_view = holder.getView(R.id.sign_view);
            final ImageView sign_img = holder.getView(R.id.sign_img);
            ImageView sign_icon = holder.getView(R.id.sign_icon);
            needEdit.setVisibility((taskField != null && taskField.f_nullable == 0) ? View.VISIBLE : View.GONE);
            // A non-null value is cast straight to String, so a signature value has to be stored
            // as a string.
            final Object attr = taskField.getValue();
            // The image is cleared first so that a recycled view does not keep another row's
            // signature when this field has none.
            sign_img.setImageBitmap(null);
            if (attr != null) {
                String imgSign = (String) attr;
                if (!TextUtils.isEmpty(imgSign)) {
                    // The stored value is Base64 image data decoded into the signature bitmap.
                    // Empty values leave the image cleared.
                    sign_img.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(imgSign), 0, Base64Codec.decode(imgSign).length));
                }
            }
            sign_alian_name.setText(taskField.f_alias);
            // A tap only hands the field to the listener. The image shown here changes on the next
            // bind.
            sign_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onSignClick(taskField);
                    }
                }
            });
        } else if (groupInfo.f_controltype == AutoUICommom.MULTI_ONE_LEVEL
                || groupInfo.f_controltype == AutoUICommom.SING_ONE_LEVEL
                || groupInfo.f_controltype == AutoUICommom.SING_TWO_LEVEL
                || groupInfo.f_controltype == AutoUICommom.MULTI_TWO_LEVEL
                || groupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE
                || groupInfo.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                || groupInfo.f_controltype == AutoUICommom.TIME_TYPE
                || groupInfo.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                || groupInfo.f_controltype == AutoUICommom.DATE_TYPE) {
            TextView needEdit = holder.getView(R.id.need_edit);
            TextView name1 = holder.getView(R.id.name);
            TextView tip = holder.getView(R.id.tip);

            // The label, the tip and the click handler are all set only when a field is present.
            if (taskField != null) {
                name1.setText(taskField.f_alias);
                needEdit.setVisibility(taskField.f_nullable == 0 ? View.VISIBLE : View.GONE);
                if (taskField.getValue() != null && !TextUtils.isEmpty(String.valueOf(taskField.getValue()))) {
                    String value = "";
                    String chose = String.valueOf(taskField.getValue());
                    if (!TextUtils.isEmpty(chose)) {
                        String name_value = "";
                        // Multi-value selections are stored as codes joined by "&". Each code is
                        // resolved to its dictionary name, and the names are joined again with
                        // "&". For example, "1&3" with names A and C becomes "A&C" once the
                        // trailing separator is removed. Codes with no entry are dropped, and
                        // without f_dicno nothing is resolved, so the tip is left blank.
                        if (chose.contains("&")) {
                            String[] v = chose.split("&");
                            for (String va : v) {
                                if (!TextUtils.isEmpty(taskField.f_dicno)) {
                                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), va);
                                    if (enumDomain != null) {
                                        name_value = name_value + enumDomain.f_name + "&";
                                    }
                                }
                            }
                        } else {
                            // Without a dictionary, a single value is shown as stored, for example
                            // a date or time string.
                            if (TextUtils.isEmpty(taskField.f_dicno)) {
                                name_value = taskField.getValue().toString();
                            } else {
                                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), chose);
                                if (enumDomain != null) {
                                    name_value = enumDomain.f_name;
                                } else {
                                    name_value = "";
                                }
                            }
                        }
                        // This removes the separator added after the last resolved name.
                        if (name_value.endsWith("&")) {
                            name_value = name_value.substring(0, name_value.length() - 1);
                        }
                        value = name_value;
                    }
                    tip.setText(!TextUtils.isEmpty(value) ? value : "");
                } else {
                    tip.setText("");
                }
                // Tapping the tip asks the listener to open the chooser for this field.
                tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onChoseClick(taskField);
                        }
                    }
                });
            }
        } else {
            // Fallback layout for EDITE_TYPE, TEXT_TYPE and any other unlisted type. Only the
            // first two fill in the value area.
            final TextView field_aliname = holder.getView(R.id.field_aliname);
            final TextView need_edit = holder.getView(R.id.need_edit);
            final TextView field_name = holder.getView(R.id.field_name);
            final LinearLayout edit_task_ll = holder.getView(R.id.edit_task_ll);
            final EditText et_task_fieldvalue = holder.getView(R.id.et_task_fieldvalue);
            field_aliname.setText(taskField.f_alias + ":");
            if (groupInfo.f_controltype == AutoUICommom.EDITE_TYPE) {
                edit_task_ll.setVisibility(View.VISIBLE);
                field_name.setVisibility(View.GONE);
                et_task_fieldvalue.setHint(groupInfo.f_tip);
                // An f_code of "0" makes the field read-only, though it is still shown and still
                // watched.
                if (groupInfo.f_code.equals("0")) {
                    et_task_fieldvalue.setEnabled(false);
                } else {
                    et_task_fieldvalue.setEnabled(true);
                }
                if (taskField.f_length != 0) {
                    // For decimal fields with a precision of zero or more, the setFilters call
                    // below keeps this length filter and adds a digit filter to it.
                    et_task_fieldvalue.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) taskField.f_length)});
                } else {
                    et_task_fieldvalue.setFilters(new InputFilter[0]);
                }
                // If the EditText carries a watcher from an earlier bind, that watcher is still
                // attached here, so these setText calls pass through it.
                et_task_fieldvalue.setText(taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
                // A decimal value of exactly 0.0 is shown as empty text so that the hint appears
                // in its place.
                if (taskField.isDecimal() && String.valueOf(taskField.getValue()).equals("0.0")) {
                    et_task_fieldvalue.setText("");
                }
                // f_fieldtype chooses the keyboard and the filters. The codes "3" and "7" are
                // treated like decimal, and "8" is treated like int.
                switch (taskField.f_fieldtype) {
                    case "decimal":
                    case "double":
                    case "3":
                    case "7":
                        et_task_fieldvalue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // Only digits and a dot can be typed, so a minus sign is not available.
                        et_task_fieldvalue.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
                        // f_precision falls back to -1 when it is missing or not a number. In that
                        // case only the length filter set above applies. For example, precision
                        // "2" with length 10 gets both the length filter and a two-digit decimal
                        // filter.
                        int decimalDigits = StringUtil.getInt(taskField.f_precision, -1);
                        if (decimalDigits >= 0) {
                            if (taskField.f_length != 0) {
                                et_task_fieldvalue.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) taskField.f_length), new DecimalDigitsInputFilter(decimalDigits)});
                            } else {
                                et_task_fieldvalue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(decimalDigits)});
                            }
                        }
                        break;
                    case "int":
                    case "int4":
                    case "8":
                        et_task_fieldvalue.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    default:
                        et_task_fieldvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
                        break;
                }
                // The watcher is stored in the view tag under the EditText's own id so a later
                // bind can detach it. Without this, each bind would stack another watcher on a
                // recycled view.
                Object oldWatcher = et_task_fieldvalue.getTag(R.id.et_task_fieldvalue);
                if (oldWatcher instanceof TextWatcher) {
                    et_task_fieldvalue.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                FieldTextWatcher fieldTextWatcher = new FieldTextWatcher(holder, contents);
                et_task_fieldvalue.addTextChangedListener(fieldTextWatcher);
                et_task_fieldvalue.setTag(R.id.et_task_fieldvalue, fieldTextWatcher);
                // This replaces any focus listener from an earlier bind, because a view holds only
                // one.
                et_task_fieldvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focused) {
                        if (!focused) {
                            if (et_task_fieldvalue.getText() != null
                                    && !TextUtils.isEmpty(et_task_fieldvalue.getText().toString().trim())
                                    && !TextUtils.isEmpty(groupInfo.f_regexp)) {
                                // On blur, non-empty trimmed text must fully match f_regexp. On a
                                // mismatch, a toast names the field and the text is cleared, which
                                // the watcher records as "" in contents. The value is then neither
                                // written back nor reported.
                                if (!Regex(groupInfo.f_regexp, et_task_fieldvalue.getText().toString().trim())) {
                                    String toast = "请输入正确的" + taskField.f_alias;
                                    Toast.makeText(holder.itemView.getContext(), toast, Toast.LENGTH_SHORT).show();
                                    et_task_fieldvalue.setText(null);
                                    return;
                                }
                            }
                            // The write-back to the TaskField only happens when a metainfo
                            // listener is set. Without one, only contents holds the edit. The
                            // untrimmed text is what gets stored.
                            if (onMetainfoListener != null) {
                                taskField.setValue(et_task_fieldvalue.getText().toString());
                                onMetainfoListener.onCheckMetainfo(taskField);
                            }
                        }
                    }
                });
            } else if (groupInfo.f_controltype == AutoUICommom.TEXT_TYPE) {
                // TEXT_TYPE shows the value read-only and hides the edit box. Other types reaching
                // this branch change neither view.
                edit_task_ll.setVisibility(View.GONE);
                field_name.setVisibility(View.VISIBLE);
                field_name.setText(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()));
            }
            if (taskField.f_nullable == 0) {
                need_edit.setVisibility(View.VISIBLE);
            } else {
                need_edit.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Using the control type as the view type means holders are reused only among rows of the
        // same control type, and it is the value getLayout receives.
        return datas.get(position).groupInfo.f_controltype;
    }

    @Override
    public int getLayout(int viewType) {
        // Any type not listed, EDITE_TYPE and TEXT_TYPE included, falls through to the generic
        // field layout. The list of choose types must match the one in bindData.
        if (viewType == AutoUICommom.RADIO_TYPE) {
            return R.layout.gw_radiogroup;
        }

        if (viewType == AutoUICommom.SIGN_TYPE) { //签名
            return R.layout.gw_sign_layout;
        }
        if (viewType == AutoUICommom.MULTI_ONE_LEVEL
                || viewType == AutoUICommom.SING_ONE_LEVEL
                || viewType == AutoUICommom.SING_TWO_LEVEL
                || viewType == AutoUICommom.MULTI_TWO_LEVEL
                || viewType == AutoUICommom.BOTTOM_DIGLOG_TYPE
                || viewType == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                || viewType == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                || viewType == AutoUICommom.TIME_TYPE
                || viewType == AutoUICommom.DATE_TYPE) {
            return R.layout.auto_ui_chose_layout;
        }

        return R.layout.item_config_task_jbxx_recycler;
    }


    /**
     * Copies every text change of one row's EditText into the shared contents map, keyed by the
     * field's name.
     */
    private class FieldTextWatcher implements TextWatcher {
        public HashMap<String, String> valueMap;
        private RecyclerViewHolder holder;

        public FieldTextWatcher(RecyclerViewHolder holder, HashMap<String, String> map) {
            this.holder = holder;
            this.valueMap = map;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (holder == null || valueMap == null) {
                return;
            }
            // The row is found from the holder's current adapter position rather than the position
            // at bind time, so the key follows whichever row the holder shows now.
            TabTaskField data = getDatas().get(holder.getAdapterPosition());
            final TaskField taskField = data.taskField;
            // Later text for the same field name overwrites the earlier entry.
            valueMap.put(taskField.f_fieldname, editable.toString());
        }
    }

    /**
     * Called after an edit field loses focus with valid text, once that text has been written into
     * the TaskField.
     */
    public interface onMetainfoListener {
        void onCheckMetainfo(TaskField taskField);
    }

    public void setOnMetainfoListener(onMetainfoListener onMetainfoListener) {
        this.onMetainfoListener = onMetainfoListener;
    }

    /**
     * Each callback receives the row's TaskField. onRadioClick also receives the option that was
     * tapped.
     */
    public interface OnUiActionListener {
        void onChoseClick(TaskField taskField);

        void onSignClick(TaskField taskField);

        void onRadioClick(TaskField taskField, RadioBean radioBean);
    }

    /**
     * A null listener is allowed, because every click handler checks for null before calling it.
     */
    public void setOnUiActionListener(OnUiActionListener listener) {
        actionListener = listener;
    }

}
