/*
 * Fills each row of a swipe-to-delete plot list from the plot's task fields, matching field names
 * to the status, name, area, creation time and ownership views. Clicks on the row, its delete
 * button and its share area are forwarded to one OnItemClickListener with the plot and its bound
 * position. Items choose their layout through getType, though only type 0 maps to a layout.
 */
package com.garralin.cloudquery_gansu.configtask.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.listener.OnViewClickListener;
import com.garralin.cloudquery_gansu.regist.adapter.ItemViewHolder;
import com.garralin.cloudquery_gansu.view.cehua.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：地块列表适配类
 */
public class ConfigTuBanListAdapter extends CommomAdapter<ConfigTaskTuban> {

    /**
     * Read at click time, so it can be set before or after binding.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Creation times are shown to the minute.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * These names are matched against each TaskField's f_fieldname during binding.
     */
    private static final String TBBH = "f_tbbh"; //地块编号

    private static final String TBMC = "f_tbmc"; //地块名称

    private static final String TBMJ = "f_tbmj"; //面积

    private static final String STATUS = "f_status";//状态

    private static final String SHAPE = "f_shape";//勾绘

    private static final String CREATETIME= "f_createtime"; //创建时间


    @Override
    public void bindData(ConfigTaskTuban tuban, ItemViewHolder holder, int i) {
        // The row's root must be a SwipeMenuLayout so the delete handler can close the menu.
        final SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
        View view = holder.findView(R.id.list_item_layout);

        ImageView img = (ImageView) holder.findView(R.id.item_task_prj_iv);
        TextView textView = (TextView) holder.findView(R.id.item_task_prj_tv);
        textView.setVisibility(View.GONE);
        TextView namedk = (TextView) holder.findView(R.id.item_task_prj_name_tv);
        TextView timedk = (TextView) holder.findView(R.id.item_task_prj_time_tv);
        TextView areadk = (TextView) holder.findView(R.id.item_task_prj_area_tv);

        TextView tv_state2 = (TextView) holder.findView(R.id.item_task_prj_state_tv);
        TextView tv_state1 = (TextView) holder.findView(R.id.item_task_prj_dcstate_tv);

        Button btnDelete = (Button) holder.findView(R.id.btnDelete);
        View ly_share = holder.findView(R.id.ly_share);

        tv_state1.setVisibility(View.VISIBLE);

        // Starts at 1 and becomes 0 only when f_ismycreate is 0. It changes just the delete
        // button's colour; the delete click below is forwarded either way.
        int delBtnIsEnable = 1;
        // Each recognised field name sets its own views; other fields are skipped.
        for(TaskField f : tuban.getTaskFields()) {
            if(f.f_fieldname.equals(ConfigTuBanListAdapter.STATUS)) {
                // The status value must be an Integer. 3 and 4 both show '已调查' and differ in the
                // submit label, 5 shows the supplementary state, 6 shows unfinished, and any other
                // value falls to '未调查'.
                int status = (Integer) f.getValue();
                if(status == 3) {
                    //已调查，未提交
                    tv_state1.setTextColor(0XFF2AA300);
                    tv_state1.setText("已调查");

                    tv_state2.setText("未提交");
                    tv_state2.setTextColor(0XFFFF5858);
                }
                else if(status == 4) {
                    //已调查，已提交
                    tv_state1.setTextColor(0XFF2AA300);
                    tv_state1.setText("已调查");

                    tv_state2.setText("已提交");
                    tv_state2.setTextColor(0XFF2AA300);
                }
                //补充调查
                else if(status == 5) {
                    tv_state1.setText("补充调查");
                    tv_state1.setTextColor(0XFF4287FF);

                    tv_state2.setText("未提交");
                    tv_state2.setTextColor(0XFFFF5858);
                }
                //未完成
                else if(status == 6) {
                    tv_state1.setText("未完成");
                    tv_state1.setTextColor(0XFFFF5858);

                    tv_state2.setText("未提交");
                    tv_state2.setTextColor(0XFFFF5858);
                }
                else {
                    //未调查
                    tv_state1.setText("未调查");
                    tv_state1.setTextColor(0XFFFF5858);

                    tv_state2.setText("未提交");
                    tv_state2.setTextColor(0XFFFF5858);
                }
            }

            //地块名称
            else if (f.f_fieldname.equals(ConfigTuBanListAdapter.TBMC)) {
                namedk.setText( String.valueOf(f.getValue()));
            }
            //地块面积
            else if (f.f_fieldname.equals(ConfigTuBanListAdapter.TBMJ)) {
                // The area value must be a Double. Exactly 0 shows '未勾绘'; otherwise a value such
                // as 12.5 shows '12.5亩'.
                if(0.00D == (double)f.getValue()) {
                    areadk.setText("未勾绘");
                }
                else {
                    areadk.setText(f.getValue()+"亩");
                }
            }

            // 创建时间
            else if(f.f_fieldname.equals(ConfigTuBanListAdapter.CREATETIME)) {
                // The value is parsed through its string form, so a Long or a numeric string both
                // work. 0 leaves the time blank, and any other value is read as epoch
                // milliseconds.
                long creattime = Long.parseLong(String.valueOf(f.getValue()));
                if (0 == creattime) {
                    timedk.setText("");
                } else {
                    timedk.setText(sdf.format(new Date(creattime)));
                }
            }
            // 是否可以删除
            else if(f.f_fieldname.equals("f_ismycreate")) {
                // Needs an Integer value for the unboxing cast.
                if((int)f.getValue() == 0) {
                    delBtnIsEnable = 0;
                }
            }
        }

        view.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (onItemClickListener != null) {
                    // Passes the index from binding, i, not a position looked up at click time.
                    onItemClickListener.onItemClick(tuban, i);
                }
            }
        });

        if(delBtnIsEnable != 0) {
            btnDelete.setBackgroundColor(Color.parseColor("#ff4a57"));
        }
        else {
            btnDelete.setBackgroundColor(ContextCompat.getColor(btnDelete.getContext(), R.color.gray_divider_color));
        }

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the swipe menu before the listener runs, so the row is not left open.
                itemView.closeMenu();
                if (onItemClickListener != null) {
                    onItemClickListener.onDeleteClick(tuban, i);
                }
            }
        });

        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onShareClick(tuban, i);
            }

            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        // Only view type 0 has a layout; any other type returns 0.
        return viewType == 0 ? R.layout.item_del_task_prj_layout :
                    0 ;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's getType decides its view type; with no list, this falls back to 0.
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each callback receives the plot and the position it was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(ConfigTaskTuban imgInfo, int viewPos);
        void onDeleteClick(ConfigTaskTuban tuban, int viewPos);
        void onShareClick(ConfigTaskTuban tuban, int viewPos);
    }
}
