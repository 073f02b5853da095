/*
 * Opens the action sheet for one row's more icon and hands it a MoreActionListener built from this
 * object. Through that listener, the chosen action reaches both the adapter's activity and this
 * row's point.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;

import app.interest2.InterestActionDialog;

class MoreClickListener implements View.OnClickListener {

    final InterestPointAdapter adapter;
    final InterestBean.InterestPointBean point;

    MoreClickListener(InterestPointAdapter adapter, InterestBean.InterestPointBean data) {
        this.adapter=adapter;
        this.point=data;
    }

    @Override
    public void onClick(View v) {
        InterestActionDialog actionDialog = new InterestActionDialog(adapter.activity, R.style.ActionSheetDialogStyle);
        actionDialog.setAction(1, "");
        //设置监听
        actionDialog.setListener(new MoreActionListener(this));
        actionDialog.show();
    }
}
