/*
 * Binds leader statistics work beans into list rows, each showing the bean's name, and reports a
 * tap on a row to the listener given at construction as that row's position. The CommomAdapter
 * base supplies the data and holders. This class only fills each row and names its layout.
 */
package app.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsWorkBean;

import app.recycler.RecyclerViewHolder;

public class StatisticsTypeAdapter extends CommomAdapter<LeaderStatisticsWorkBean> {

    private Context context;

    public interface OnItemClickListener2{
        public void onItemClick(int index);
    }

    private OnItemClickListener2 listener;

    public StatisticsTypeAdapter(Context context, OnItemClickListener2 listener){
        this.context = context;
        this.listener = listener;
    }
    @Override
    public void bindData(LeaderStatisticsWorkBean bean, RecyclerViewHolder holder, int position) {
        TextView textView = (TextView) holder.getView(R.id.tv_name);
        ImageView ivOfCheck = (ImageView) holder.getView(R.id.iv_choice);
        textView.setText(bean.getName());

        // The position is captured at each bind. If the listener is null, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=listener){
                    listener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getLayout(int itemType) {
        // Every item type uses the same row layout.
        return R.layout.item_select_statistics_type;
    }
}
