/*
 * Binds each InterestBean.InterestPointBean to a row of the group detail list, showing its name,
 * its creation day and a select icon that appears only in manage mode. Each bind creates fresh
 * listeners for the more icon, the select icon and the whole row. Each listener holds this adapter
 * and that row's bean, so a recycled view always acts on the point it currently shows.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.wenld.multitypeadapter.CommonAdapter;

import app.recycler.ItemViewHolder;

import java.util.Date;

class InterestPointAdapter extends CommonAdapter<InterestBean.InterestPointBean> {

    final InterestGroupDetailActivity activity;

    InterestPointAdapter(InterestGroupDetailActivity activity, Context context, Class t, int layoutResId) {
        super(context, t, layoutResId);
        this.activity=activity;
    }

    @Override
    protected void convert(ItemViewHolder holder, InterestBean.InterestPointBean s, int position) {
        ImageView selectIv = holder.getView(R.id.select_iv);
        TextView locationTv = holder.getView(R.id.loc_name_tv);
        TextView timeTv = holder.getView(R.id.time_tv);
        ImageView more = holder.getView(R.id.more_iv);
        locationTv.setText(s.getName());
        // Visibility follows the activity's manageMode, and the selected look comes from the
        // bean's own flag, not from selectedPoints.
        selectIv.setVisibility(activity.manageMode?View.VISIBLE:View.GONE);
        selectIv.setSelected(s.isSelect());
        try {
            // getCreatTime is parsed as epoch milliseconds. If parsing fails, the error is logged
            // and the time text is cleared.
            timeTv.setText(InterestGroupDetailActivity.DATE_FORMAT.format(new Date(Long.parseLong(s.getCreatTime()))));
        } catch (Exception e) {
            e.printStackTrace();
            timeTv.setText("");
        }
        //更多图标弹出操作菜单
        more.setOnClickListener(new MoreClickListener(this,s));
        selectIv.setOnClickListener(new SelectClickListener(this,selectIv,s));

        holder.getItemView().setOnClickListener(new ItemClickListener(this,s));
    }

}
