/*
 * Binds TaskPrj rows with a selection mark, project name, formatted assign time and area. Tapping
 * a row makes that project the only selected one, or clears it if it was already selected. The
 * OnSelectListener then gets the position, and every row is redrawn.
 */
package app.ui.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskPrjBinder extends BaseRecyclerAdapter<TaskPrj> {

    /**
     * One formatter per adapter, formatting in the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private OnSelectListener selectListener;

    @Override
    public int getLayoutId() {
        return R.layout.item_snap_task_prj_layout;
    }

    @Override
    public void bindData(final TaskPrj item, final RecyclerViewHolder holder, final int position) {
        ImageView selectImg = (ImageView) holder.getView(R.id.select_img);
        RelativeLayout prjLayout = (RelativeLayout) holder.getView(R.id.ly_prj_info);
        ImageView prjImg = (ImageView) holder.getView(R.id.item_task_prj_iv);
        TextView prjNameView = (TextView) holder.getView(R.id.item_task_prj_name_tv);
        TextView timeView = (TextView) holder.getView(R.id.item_task_prj_time_tv);
        TextView areaView = (TextView) holder.getView(R.id.item_task_prj_area_tv);

        selectImg.setSelected(item.isSelect());
        //项目选择事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TaskPrj> items = getDatas();
                // Walks the whole list: the tapped row flips and every other row is cleared, so at
                // most one project stays selected. Tapping the selected row leaves none selected.
                // The listener fires after this loop, so it sees the updated flags.
                for (int i = 0; i < items.size(); i++) {
                    if (i == position) {
                        item.setSelect(!item.isSelect());
                    } else {
                        items.get(i).setSelect(false);
                    }
                }
                if (selectListener != null) {
                    selectListener.onSelect(position);
                }
                notifyDataSetChanged();
            }
        });


        prjNameView.setText(StringUtil.getString(item.getPrjName(), ""));

        long assignTime = StringUtil.getLong(item.getAssignTime(), 0L);
        // A zero assign time shows as blank rather than as the start of the epoch.
        if (assignTime == 0) {
            timeView.setText("");
        } else {
            // The value is taken as milliseconds since the epoch, as Date expects.
            timeView.setText(dateFormat.format(new Date(assignTime)));
        }
        areaView.setText(item.getArea());
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }
}
