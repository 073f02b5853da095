/*
 * Renders TaskPrj projects as rows showing a name, an assign time, a surveyed-of-total count and a
 * colored state label. Each row has two tap targets: the whole row reports onItemClick and the
 * info layout reports onItemProInfoClick, both by position.
 */
package com.garralin.cloudquery_gansu.dailytask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskPrjAdapter extends RecyclerView.Adapter<TaskPrjAdapter.PrjViewHolder> {

    private List<TaskPrj> prjList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Formats assign times as a date plus hours and minutes. Each adapter instance has its own
     * formatter.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public TaskPrjAdapter(List<TaskPrj> prjList) {
        this.prjList = prjList;
    }


    @Override
    public int getItemCount() {
        return prjList == null ? 0 : prjList.size();
    }

    @Override
    public void onBindViewHolder(PrjViewHolder holder, final int position) {

        TaskPrj prj = prjList.get(position);
        holder.name.setText(StringUtil.getString(prj.getPrjName(),""));
        // 0 is passed as the default. A time of 0 leaves the time text empty, while any other
        // value is formatted as epoch milliseconds.
        long time = StringUtil.getLong(prj.getAssignTime(),0);
        if(time == 0){
            holder.time.setText("");
        }else{
            holder.time.setText(sdf.format(new Date(time)));
        }

        // The area text is set but the view is hidden on the next line, so it does not show in
        // these rows.
        holder.area.setText(prj.getArea());

        holder.area.setVisibility(View.GONE);
        // The surveyed count is the total minus the not-surveyed count. For example, getTbNum 10
        // and getTbNumWdc 3 show (已调查7/全部10).
        holder.num.setText("(已调查"+(prj.getTbNum()-prj.getTbNumWdc())+"/全部"+prj.getTbNum()+")");
        holder.num.setVisibility(View.VISIBLE);

        holder.state.setText(TaskPrj.getStateStr(prj.getState()));

        // States 1 and 2 each get their own color, and every other value gets a third color. Every
        // branch sets a color, so recycled rows never keep a stale one.
        switch (prj.getState()){
            case 1:
                holder.state.setTextColor(0xFF4287FF);
                break;
            case 2:
                holder.state.setTextColor(0xFF2AA300);
                break;
            default:
                holder.state.setTextColor(0xFFFF5858);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

        // infoLayout has its own listener, so a tap handled there goes to onItemProInfoClick
        // rather than to the row's listener.
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemProInfoClick(position);
                }
            }
        });
    }

    @Override
    public PrjViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_task_prj_layout,parent,false);
        return new PrjViewHolder(view);
    }

    class PrjViewHolder extends RecyclerView.ViewHolder{

        View infoLayout;
        ImageView icon;
        TextView name, time, num, area, state;

        public PrjViewHolder(View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(R.id.ly_prj_info);
            icon = itemView.findViewById(R.id.item_task_prj_iv);
            name = itemView.findViewById(R.id.item_task_prj_name_tv);
            time = itemView.findViewById(R.id.item_task_prj_time_tv);
            area = itemView.findViewById(R.id.item_task_prj_area_tv);
            num = itemView.findViewById(R.id.item_task_prj_num_tv);
            state = itemView.findViewById(R.id.item_task_prj_state_tv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Both callbacks pass only the position, so callers index their own list.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
        void onItemProInfoClick(int position);
    }

}
