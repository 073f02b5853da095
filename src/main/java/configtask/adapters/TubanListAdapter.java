/*
 * Renders configured task records (ConfigTaskTuban) as swipeable three-line rows. Each row shows a
 * 1-based sequence number, two text lines chosen by the task groups passed to the constructor, a
 * creation time, and two status labels derived from the f_status field. Clicks on the row, on the
 * delete button, on the select icon, and on swipe open/close are forwarded to a
 * TubanActionListener with the item and its bound position. The manager flag, set through
 * updateView, switches every row between a swipe-to-delete mode and a selection mode with a
 * visible select icon.
 */
package configtask.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import app.recycler.RecyclerViewHolder;
import com.garralin.cloudquery_leader.util.ClickCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TubanListAdapter extends CommomAdapter<ConfigTaskTuban> {
    /**
     * Each group's f_filedname names a task field to show; groups at even indexes feed the first
     * line and odd indexes the second.
     */
    private List<TaskGroupInfo> taskGroups;
    private boolean manager;
    private TubanActionListener listener;

    /**
     * A single formatter shared by every bind renders creation times as date plus hours and
     * minutes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    public interface TubanActionListener {
        void onItemClick(ConfigTaskTuban phase, int position);

        void onDeleteClick(ConfigTaskTuban phase, int position);
        void onSelectClick(ConfigTaskTuban phase, int position);
        void onSwipedExpand();
        void onSwipedClose();
    }

    public TubanListAdapter(List<TaskGroupInfo> taskGroups){
        this.taskGroups = taskGroups;
    }

    public void setListener(TubanActionListener listener) {
        this.listener = listener;
    }
    /**
     * Every view property set here is set on every path or reset first, because rows are recycled
     * and would otherwise keep state from an earlier item.
     */
    @Override
    public void bindData(ConfigTaskTuban tuban, RecyclerViewHolder holder, int pos) {
        SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.itemView;
        View rootView = holder.getView(R.id.list_item_layout);
        //图斑序号
        TextView numTv = (TextView) holder.getView(R.id.item_tuban_num_tv);
        // The number's digit count sets the font size: position 999 gives "1000", four digits,
        // size 16; "10000" gives size 13; any other length, such as "10" or "100000", gives size
        // 22.
        String num = String.valueOf(pos + 1);
        if(num.length()==4){
            numTv.setTextSize(16);
        } else if(num.length()==5){
            numTv.setTextSize(13);
        } else {
            numTv.setTextSize(22);
        }
        numTv.setText(num);

        TextView firstTv = (TextView) holder.getView(R.id.item_tuban_first_tv);
        TextView twoTv = (TextView) holder.getView(R.id.item_tuban_two_tv);
        //时间
        TextView timeTv = (TextView) holder.getView(R.id.item_tuban_time_tv);
        //巡检状态
        TextView stateTv = (TextView) holder.getView(R.id.item_tuban_state_tv);
        TextView dcStateTv = (TextView) holder.getView(R.id.item_tuban_dcstate_tv);
        // Reset on each bind because the view is recycled.
        dcStateTv.setVisibility(View.VISIBLE);
        //删除按钮
        Button deleteBtn = (Button) holder.getView(R.id.btnDelete);
        //选中
        ImageView selectImg = (ImageView) holder.getView(R.id.iv_sel);
        // Hidden by default and shown again only in manager mode further down.
        selectImg.setVisibility(View.GONE);

        // With exactly one task group only the first line is used, so the second line is hidden.
        if(taskGroups != null && taskGroups.size() > 0){
            if(taskGroups.size() == 1){
                twoTv.setVisibility(View.GONE);
            } else {
                twoTv.setVisibility(View.VISIBLE);
            }
        }

        // Each flag stays true until its line has received a non-empty value, so the first
        // non-empty matching field wins. For groups [A, B, C], an empty A leaves the first line
        // open and a later "x" for C fills it and closes it.
        boolean isFirst = true;
        boolean isSecond = true;
        //绑定数据
        for(TaskField field : tuban.getTaskFields()){
            String fieldName = field.f_fieldname;
            // Status code 3, 4, 5, 6, 7 or 8 each picks its own pair of texts and colours for the
            // two state views; any other code falls to the last branch.
            if(fieldName.equals("f_status")){
                int status = (Integer) field.getValue();
                if(status == 3) {
                    dcStateTv.setTextColor(0xFF2AA300);
                    dcStateTv.setText("已调查");
                    stateTv.setText("未提交");
                    stateTv.setTextColor(0xFFFF5858);
                } else if(status == 4) {
                    dcStateTv.setTextColor(0xFF2AA300);
                    dcStateTv.setText("已调查");
                    stateTv.setText("已提交");
                    stateTv.setTextColor(0xFF2AA300);
                } else if(status == 5) {
                    dcStateTv.setText("补充调查");
                    dcStateTv.setTextColor(0xFF4287FF);
                    stateTv.setText("未提交");
                    stateTv.setTextColor(0xFFFF5858);
                } else if(status == 6) {
                    dcStateTv.setText("未完成");
                    dcStateTv.setTextColor(0xFFFF5858);
                    stateTv.setText("未提交");
                    stateTv.setTextColor(0xFFFF5858);
                } else if(status == 7) {
                    dcStateTv.setText("未完成");
                    dcStateTv.setTextColor(0xFFFF5858);
                    stateTv.setText("打回");
                    stateTv.setTextColor(0xFFFF5858);
                } else if(status == 8){
                    dcStateTv.setText("已调查");
                    dcStateTv.setTextColor(0xFF2AA300);
                    stateTv.setText("已提报");
                    stateTv.setTextColor(0xFF990A5D);
                } else {
                    dcStateTv.setText("未调查");
                    dcStateTv.setTextColor(0xFFFF5858);
                    stateTv.setText("未提交");
                    stateTv.setTextColor(0xFFFF5858);
                }
            } else if(field.f_fieldname.equals("f_createtime")){
                // When the parsed value is 0 the time view is blanked; otherwise it is used as
                // epoch milliseconds for the formatter.
                long time = StringUtil.getLong(String.valueOf(field.getValue()), 0);
                if (time == 0) {
                    timeTv.setText("");
                } else {
                    timeTv.setText(dateFormat.format(new Date(time)));
                }
            }
            // This check runs for every field, status and time fields included, so any field named
            // by a task group fills a line, and lines fill in the order of the item's fields, not
            // the order of the groups.
            if(taskGroups != null && taskGroups.size() > 0){
                for(int i = 0; i < taskGroups.size(); i++){
                    if(taskGroups.get(i).f_filedname.equals(field.f_fieldname)){
                        String value = field.getShowText();
                        if(i % 2 == 0){
                            if(isFirst){
                                firstTv.setText(value);
                                isFirst = TextUtils.isEmpty(value);
                            }
                        } else {
                            if(isSecond){
                                twoTv.setText(value);
                                isSecond = TextUtils.isEmpty(value);
                            }
                        }
                    }
                }
            }
        }

        //点击整条
        rootView.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                if(listener != null){
                    listener.onItemClick(tuban, pos);
                }
            }
        });

        deleteBtn.setBackgroundColor(Color.parseColor("#ff4a57"));
        deleteBtn.setText("");
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before the listener runs, so it is not left open on the
                // row that was acted on.
                swipeLayout.closeMenu();
                //删除按钮
                if(listener != null){
                    listener.onDeleteClick(tuban, pos);
                }
            }
        });

        // In manager mode rows are picked through the select icon and swiping is turned off;
        // outside it swiping is on and the icon stays hidden.
        if(manager){
            selectImg.setVisibility(View.VISIBLE);
            swipeLayout.setSwipeEnable(false);
        } else {
            swipeLayout.setSwipeEnable(true);
        }
        // The selected look comes from the item's chose flag; the adapter does not toggle it, so
        // onSelectClick has to update the item and refresh.
        selectImg.setSelected(tuban.isChose() ? true : false);

        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSelectClick(tuban, pos);
                }
            }
        });

        swipeLayout.setOnSwipedListener(new SwipeMenuLayout.OnSwipedListener() {

            //关闭滑动
            @Override
            public void onSwipedClose() {
                if (listener != null){
                    listener.onSwipedClose();
                }
            }
            //展开滑动按钮
            @Override
            public void onSwipedExpand() {
                // The row expands its own menu before telling the listener.
                swipeLayout.expandMenu();
                if (listener != null){
                    listener.onSwipedExpand();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's type is passed through as the view type, but getLayout ignores it, so every
        // type uses the same row layout.
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_patrol_del_tuban_three_line_layout;
    }

    public boolean isManager() {
        return manager;
    }

    /**
     * Changing the mode rebinds every row so the select icon and swipe setting change together
     * across the whole list.
     */
    public void updateView(boolean isManager) {
        this.manager = isManager;
        notifyDataSetChanged();
    }
}
