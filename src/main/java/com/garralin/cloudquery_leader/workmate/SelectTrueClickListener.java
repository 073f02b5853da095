/*
 * Records "true" for one appeal reason by selecting the true icon, clearing the false icon and
 * storing true in the bean, which reportToServer then sends as state 1.
 */
package com.garralin.cloudquery_leader.workmate;

import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.workmate.bean.AppealBean;

class SelectTrueClickListener implements View.OnClickListener {
    final AppealAdapter adapter;
    final ImageView iv_true;
    final ImageView iv_false;
    final AppealBean bean;

    SelectTrueClickListener(AppealAdapter adapter, ImageView iv_true, ImageView iv_false, AppealBean bean) {
        this.adapter = adapter;
        this.iv_true = iv_true;
        this.iv_false = iv_false;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        iv_true.setSelected(true);
        iv_false.setSelected(false);
        bean.setTrue(true);
    }
}
