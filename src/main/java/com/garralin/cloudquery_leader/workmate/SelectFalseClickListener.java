/*
 * Records "false" for one appeal reason by selecting the false icon, clearing the true icon and
 * storing false in the bean, which reportToServer then sends as state 0.
 */
package com.garralin.cloudquery_leader.workmate;

import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.workmate.bean.AppealBean;

class SelectFalseClickListener implements View.OnClickListener {
    final AppealAdapter adapter;
    final ImageView iv_false;
    final ImageView iv_true;
    final AppealBean bean;


    SelectFalseClickListener(AppealAdapter adapter, ImageView iv_false, ImageView iv_true, AppealBean bean) {
        this.adapter = adapter;
        this.iv_false = iv_false;
        this.iv_true = iv_true;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        iv_false.setSelected(true);
        iv_true.setSelected(false);
        bean.setTrue(false);
    }
}
