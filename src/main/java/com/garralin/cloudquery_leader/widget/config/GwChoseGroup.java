/*
 * Builds a labelled form row for a TaskField whose value is picked elsewhere; tapping the value
 * text only notifies the listener with the field. getView inflates the row, marks the field
 * required when f_nullable is 0, and turns the stored value into display text, translating codes
 * through the enum dictionary named by f_dicno. setValueText updates the text later, but only once
 * getView has created the text view.
 */
package com.garralin.cloudquery_leader.widget.config;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

public class GwChoseGroup {
    private Context mContext;
    private TaskField taskField;
    private OnChoseListener onChoseListener;
    private TextView tipView;
    private View needEditView;

    public GwChoseGroup(Context mContext, TaskField taskField) {
        this.mContext = mContext;
        this.taskField = taskField;
    }

    public View getView() {
        if (mContext == null)
            return null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.auto_ui_chose_layout, null);
        TextView name = view.findViewById(R.id.name);
        tipView = view.findViewById(R.id.tip);
        needEditView = view.findViewById(R.id.need_edit);
        if (taskField != null){
            name.setText(taskField.f_alias);
            if (taskField.f_nullable == 0){
                needEditView.setVisibility(View.VISIBLE);
            }else {
                needEditView.setVisibility(View.GONE);
            }
            String str = "";

            // The value is shown only when it is non-null and its string form is non-empty;
            // otherwise the text is set to empty.
            if (taskField != null && taskField.getValue() != null && !TextUtils.isEmpty(String.valueOf(taskField.getValue()))) {
                String value = String.valueOf(taskField.getValue());
                if (!TextUtils.isEmpty(value)) {
                    //判断是否是多选
                    if (value.contains("&")) {
                        String[] split = value.split("&");
                        for (String s:split) {
                            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                                // f_dicno must parse as an integer here, since Integer.valueOf is
                                // used to pick the dictionary.
                                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), s);
                                if (enumDomain != null) {
                                    str = str + enumDomain.f_name + "&";
                                }
                            }
                        }
                    } else {
                        // A single value with no dictionary is shown raw; with a dictionary it is
                        // replaced by the entry name, or left empty when no entry matches.
                        if (TextUtils.isEmpty(taskField.f_dicno)) {
                            str = taskField.getValue().toString();
                        } else {
                            EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), value);
                            if (enumDomain != null) {
                                str = enumDomain.f_name;
                            }
                        }

                    }
                }

            }
            // Removes the separator appended after the last matched name.
            if (str.endsWith("&")) {
                str = str.substring(0, str.length() - 1);
            }
            tipView.setText(!TextUtils.isEmpty(str)? str : "");
        }
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChoseListener != null){
                    onChoseListener.onChoseClick(taskField);
                }
            }
        });
        return view;
    }
    public void setOnChoseListener(OnChoseListener onChoseListener){
        this.onChoseListener = onChoseListener;
    }
    public interface OnChoseListener{
        void onChoseClick(TaskField taskField);
    }
    /**
     * Does nothing until getView has run, because tipView is assigned there.
     */
    public void setValueText(String text){
        if (tipView != null){
            tipView.setText(text);
        }
    }

}
