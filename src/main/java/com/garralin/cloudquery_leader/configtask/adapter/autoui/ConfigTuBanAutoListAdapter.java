/*
 * Binds task records into swipeable list rows that show a sequence number, a creation time, two
 * status labels derived from the status field, and up to two values picked by the configured group
 * fields. bindData walks each record's fields once. It sets the status and time labels when it
 * meets their fields, routes group-field values to the two text lines, then wires click, delete,
 * share, select and swipe callbacks to the one shared OnItemClickListener. The isManager flag,
 * changed through updateView, switches every row between a share-and-swipe mode and a selection
 * mode.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.garralin.cloudquery_leader.util.ClickCallback;

public class ConfigTuBanAutoListAdapter extends CommomAdapter<ConfigTaskTuban> {
    private OnItemClickListener onItemClickListener;
    private boolean isManager;
    /**
     * Formats creation times as date plus hour and minute; one instance is reused for every row.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DecimalFormat areaFormat = new DecimalFormat("#0.00");
    /**
     * Ordered group field definitions; an entry's index decides which text line shows its value,
     * even indexes the first line and odd indexes the second.
     */
    private List<TaskGroupInfo> groupInfos;

    public ConfigTuBanAutoListAdapter(List<TaskGroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }

    @Override
    public void bindData(ConfigTaskTuban task, RecyclerViewHolder holder, int position) {
        final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        View ll = holder.getView(R.id.list_item_layout);
        TextView tv_num = (TextView) holder.getView(R.id.item_tuban_num_tv);
        // Shrinks the number as it gets longer: 4 digits use size 16, 5 digits size 13, and any
        // other length 22. For position 999 the text is "1000", so size 16.
        tv_num.setTextSize(String.valueOf(position + 1).length() == 4 ? 16 : String.valueOf(position + 1).length() == 5 ? 13 : 22);
        tv_num.setText(String.valueOf(position + 1));

        TextView tv_two = (TextView) holder.getView(R.id.item_tuban_first_tv);
        TextView tv_three = (TextView) holder.getView(R.id.item_tuban_two_tv);
        TextView tv_top = (TextView) holder.getView(R.id.item_tuban_time_tv);
        TextView tv_first = (TextView) holder.getView(R.id.item_tuban_state_tv);
        TextView tv_sec = (TextView) holder.getView(R.id.item_tuban_dcstate_tv);
        // The second status label is made visible on every bind, so a reused row never keeps an
        // earlier hidden state.
        tv_sec.setVisibility(View.VISIBLE);

        Button button = (Button) holder.getView(R.id.btnDelete);
        final View lyShare = holder.getView(R.id.ly_share);

        ImageView selectView = (ImageView) holder.getView(R.id.iv_sel);
        // Hidden by default and shown again further down only in manager mode.
        selectView.setVisibility(View.GONE);
        // With a single group field the second line is hidden; with none, or a null list, its
        // visibility is left as the reused view had it.
        if (groupInfos != null && groupInfos.size() > 0) {
            if (groupInfos.size() == 1) {
                tv_three.setVisibility(View.GONE);
            } else {
                tv_three.setVisibility(View.VISIBLE);
            }
        }
        // These flags let the first non-empty value win for each line: a line keeps being
        // overwritten while its text is still empty and stops changing once a value with text
        // lands.
        boolean firstEmpty = true;
        boolean secondEmpty = true;

        for (TaskField f : task.getTaskFields()) {
            if (f.f_fieldname.equals("f_status")) {
                // Each status code maps to a pair of labels, tv_sec for the investigation state
                // and tv_first for the submission state. Codes 3 and 4 share the investigation
                // label and differ only in the submission label, and any unlisted code falls to
                // the default pair.
                int status = (int) f.getValue();
                switch (status) {
                    case 3: //已调查
                        tv_sec.setTextColor(Color.parseColor("#2AA300"));
                        tv_sec.setText("已调查");
                        tv_first.setText("未提交");
                        tv_first.setTextColor(Color.parseColor("#FF5858"));
                        break;
                    case 4: //已调查
                        tv_sec.setTextColor(Color.parseColor("#2AA300"));
                        tv_sec.setText("已调查");
                        tv_first.setText("已提交");
                        tv_first.setTextColor(Color.parseColor("#2AA300"));
                        break;
                    case 5:
                        tv_sec.setText("补充调查");
                        tv_sec.setTextColor(Color.parseColor("#4287FF"));
                        tv_first.setText("未提交");
                        tv_first.setTextColor(Color.parseColor("#FF5858"));
                        break;
                    case 6: //未完成
                        tv_sec.setText("未完成");
                        tv_sec.setTextColor(Color.parseColor("#FF5858"));
                        tv_first.setText("未提交");
                        tv_first.setTextColor(Color.parseColor("#FF5858"));
                        break;
                    case 7: //打回
                        tv_sec.setText("未完成");
                        tv_sec.setTextColor(Color.parseColor("#FF5858"));
                        tv_first.setText("打回");
                        tv_first.setTextColor(Color.parseColor("#FF5858"));
                        break;
                    case 8: //已调查
                        tv_sec.setText("已调查");
                        tv_sec.setTextColor(Color.parseColor("#2AA300"));
                        tv_first.setText("已提报");
                        tv_first.setTextColor(Color.parseColor("#990A5D"));
                        break;
                    default:
                        tv_sec.setText("未调查");
                        tv_sec.setTextColor(Color.parseColor("#FF5858"));
                        tv_first.setText("未提交");
                        tv_first.setTextColor(Color.parseColor("#FF5858"));
                        break;
                }
            } else if (f.f_fieldname.equals("f_createtime")) {
                // A value that yields 0 clears the time label; otherwise Date reads it as
                // milliseconds since the epoch.
                long time = StringUtil.getLong(String.valueOf(f.getValue()), 0);
                if (time == 0) {
                    tv_top.setText("");
                } else {
                    tv_top.setText(sdf.format(new Date(time)));
                }
            }
            // This runs for every field, including status and creation time, so those fields can
            // also fill a text line if a group entry names them.
            if (groupInfos != null && groupInfos.size() > 0) {
                for (int i = 0; i < groupInfos.size(); i++) {
                    if (groupInfos.get(i).f_filedname.equals(f.f_fieldname)) {
                        String value = f.getShowText();
                        // Example: with groups [a, b, c], a field named c matches index 2 and goes
                        // to the first line, but only while that line is still empty; a field
                        // named b goes to the second line.
                        if (i % 2 == 0) {
                            if (firstEmpty) {
                                tv_two.setText(value);
                                firstEmpty = TextUtils.isEmpty(value);
                            }
                        } else {
                            if (secondEmpty) {
                                tv_three.setText(value);
                                secondEmpty = TextUtils.isEmpty(value);
                            }
                        }
                    }
                }
            }

        }
        // Callbacks capture this bind's record and position and check the listener at click time,
        // so a listener set after binding still receives events.
        ll.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(task, position);
                }
            }
        });

        // The delete button shows only its red background; its text is cleared.
        button.setBackgroundColor(Color.parseColor("#ff4a57"));
        button.setText("");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the listener runs, so the row is back at rest whatever
                // the listener does with the item.
                swipeMenuLayout.closeMenu();
                if (onItemClickListener != null) {
                    onItemClickListener.onDeleteClick(task, position);
                }
            }
        });
        lyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onShareClick(task, position);
                }
            }
        });
        // Manager mode hides sharing, shows the selection icon and disables swiping, so delete is
        // reachable only outside it.
        if (isManager) {
            lyShare.setVisibility(View.GONE);
            selectView.setVisibility(View.VISIBLE);
            swipeMenuLayout.setSwipeEnable(false);
        } else {
            lyShare.setVisibility(View.VISIBLE);
            swipeMenuLayout.setSwipeEnable(true);
        }
        // The icon mirrors the record's isChose flag; the adapter never changes that flag itself
        // and leaves it to onSelectClick.
        selectView.setSelected(task.isChose());
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onSelectClick(task, position);
                }
            }
        });
        swipeMenuLayout.setOnSwipedListener(new SwipeMenuLayout.OnSwipedListener() {
            @Override
            public void onSwipedClose() {
                if (onItemClickListener != null) {
                    onItemClickListener.onSwipedClose();
                }
            }

            @Override
            public void onSwipedExpand() {
                // handleExpand is called on the row before the listener hears about the expansion.
                swipeMenuLayout.handleExpand();
                if (onItemClickListener != null) {
                    onItemClickListener.onSwipedExpand();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the record's own type when data is present; getLayout below ignores the type and
        // returns one layout for every row.
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_del_tuban_three_line_layout;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Stores the mode and rebinds every row, which is how the switch reaches rows already on
     * screen.
     */
    public void updateView(boolean isManager) {
        this.isManager = isManager;
        notifyDataSetChanged();
    }

    public boolean isManager() {
        return isManager;
    }

    /**
     * Receives every row interaction; record and position are the values captured when the row was
     * last bound.
     */
    public interface OnItemClickListener {

        void onItemClick(ConfigTaskTuban record, int position);

        void onSelectClick(ConfigTaskTuban record, int position);

        void onShareClick(ConfigTaskTuban record, int position);

        void onDeleteClick(ConfigTaskTuban record, int position);

        void onSwipedExpand();

        void onSwipedClose();
    }
}
