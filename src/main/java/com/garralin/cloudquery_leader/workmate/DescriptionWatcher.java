/*
 * Copies the text of one row's description box into its AppealBean after every edit. checkInput
 * later requires that text to be non-empty, and reportToServer sends it as the remark.
 */
package com.garralin.cloudquery_leader.workmate;

import android.text.Editable;
import android.text.TextWatcher;

import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;

class DescriptionWatcher implements TextWatcher {
    /**
     * The adapter is used only to reach the activity's context for the toast.
     */
    final AppealAdapter adapter;

    DescriptionWatcher(AppealAdapter adapter, AppealBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    final AppealBean bean;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // At a length of exactly 200, the toast is shown as well. Every length is stored.
        if (s.length() == 200) {
            ToastUtil.showMsg(adapter.activity.mContext, "最多输入200字");
        }
        bean.setDesc(s.toString());
    }
}
