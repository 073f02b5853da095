/*
 * Opens MainActivity when a row is tapped. It passes the tapped point as "interestPoint" and the
 * activity's current group as "interestBean". The adapter reference is the only path back to the
 * activity.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.content.Intent;
import android.view.View;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;

class ItemClickListener  implements View.OnClickListener {

    final InterestPointAdapter adapter;

    final InterestBean.InterestPointBean point;

    ItemClickListener(InterestPointAdapter adapter, InterestBean.InterestPointBean point) {
        this.adapter=adapter;
        this.point=point;
    }

    @Override
    public void onClick(View v) {
        Intent toMain = new Intent(adapter.activity, MainActivity.class);
        toMain.putExtra("interestPoint", point);
        toMain.putExtra("interestBean", adapter.activity.group);
        adapter.activity.startActivity(toMain);
    }
}
