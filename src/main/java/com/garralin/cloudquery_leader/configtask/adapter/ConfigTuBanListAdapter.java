/*
 * Binds task feature records to swipeable list rows. Each row shows a sequence number, a title, a
 * pair of survey-status labels and a time or location line. bindData walks the record's TaskField
 * list once and matches field names against the constants below and against the title field named
 * in the task's JSON list configuration. After the loop it takes the title from that field, or
 * else from the name, number and business-number fields. Row click, delete, share, selection and
 * swipe events go to the single OnItemClickListener, and updateView switches manager mode, which
 * every later bind reads.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import app.recycler.RecyclerViewHolder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.garralin.cloudquery_leader.util.ClickCallback;

/**
 * 描述：配置任务图斑列表adapter
 */
public class ConfigTuBanListAdapter extends CommomAdapter<ConfigTaskTuban> {
    /**
     * Callbacks for row events. Each receives the bound record and the position captured when the
     * row was bound, except the two swipe callbacks, which take no arguments.
     */
    public interface OnItemClickListener {
        void onSelectClick(ConfigTaskTuban data, int position);

        void onItemClick(ConfigTaskTuban data, int position);

        void onDeleteClick(ConfigTaskTuban data, int position);

        void onShareClick(ConfigTaskTuban data, int position);

        void onSwipedClose();

        void onSwipedExpand();
    }

    /**
     * Null until setOnItemClickListener is called; every handler checks it, so events before then
     * are dropped.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Field names matched against TaskField.f_fieldname while a row is bound.
     */
    private static final String YWBH = "f_ywbh";
    private static final String TBBH = "f_tbbh";
    private static final String TBMC = "f_tbmc";
    private static final String TBMJ = "f_tbmj";
    private static final String STATUS = "f_status";
    private static final String CREATETIME = "f_createtime";
    private static final String SHAPE = "f_shape";
    private static final String ZDWZ = "f_zdwz";
    /**
     * Formats the creation timestamp, read as epoch milliseconds, to minute precision.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DecimalFormat areaFormat = new DecimalFormat("#0.00");
    /**
     * Set only by the two-argument constructor. A value of 1 picks the three-line layout and swaps
     * the time line for the location field, 2 hides the share area, and any other value uses the
     * same layout as 0.
     */
    private int mViewType;
    private boolean isManager;      //是否是管理模式
    /**
     * Holds the JSON list configuration that names the title field; when it is null, titles come
     * from the fallback fields.
     */
    private ConfigTaskInfo taskInfo;

    /**
     * Leaves mViewType at 0 and taskInfo null, which gives the default layout with fallback
     * titles.
     */
    public ConfigTuBanListAdapter() {

    }

    public ConfigTuBanListAdapter(int mViewType, ConfigTaskInfo taskInfo) {
        this.mViewType = mViewType;
        this.taskInfo = taskInfo;
    }

    /**
     * The viewType argument is ignored and the layout depends only on mViewType, so every row in
     * one adapter uses the same layout.
     */
    @Override
    public int getLayout(int viewType) {
        if (mViewType == 0) {
            return R.layout.item_del_task_prj_layout;
        } else if (mViewType == 1) {
            return R.layout.item_del_task_three_line_layout;
        } else {
            return R.layout.item_del_task_prj_layout;
        }
    }

    @Override
    public void bindData(ConfigTaskTuban config, RecyclerViewHolder holder, int position) {
        // The row root must be a SwipeMenuLayout, or this cast throws ClassCastException.
        SwipeMenuLayout swipeMenu = (SwipeMenuLayout) holder.itemView;
        View listItemLayout = holder.getView(R.id.list_item_layout);

        ImageView taskIconIv = (ImageView) holder.getView(R.id.item_task_prj_iv);
        TextView taskIconTv = (TextView) holder.getView(R.id.item_task_prj_tv);
        taskIconIv.setVisibility(View.GONE);
        taskIconTv.setVisibility(View.GONE);

        //序号
        ImageView numIconIv = (ImageView) holder.getView(R.id.item_task_num_iv);
        TextView numIconTv = (TextView) holder.getView(R.id.item_task_num_tv);
        // Shrinks the font as the number grows. Positions 0 to 998 give up to three digits at size
        // 22, position 999 gives "1000" at 16, 9999 gives "10000" at 13, and six or more digits go
        // back to 22.
        String sNum = String.valueOf(position + 1);
        if (sNum.length() == 4) {
            numIconTv.setTextSize(16);
        } else if (sNum.length() == 5) {
            numIconTv.setTextSize(13);
        } else {
            numIconTv.setTextSize(22);
        }
        numIconTv.setText(sNum);

        //项目信息
        TextView prjNameTv = (TextView) holder.getView(R.id.item_task_prj_name_tv);
        TextView prjTimeTv = (TextView) holder.getView(R.id.item_task_prj_time_tv);
        TextView prjAreaTv = (TextView) holder.getView(R.id.item_task_prj_area_tv);
        TextView prjStateTv = (TextView) holder.getView(R.id.item_task_prj_state_tv);
        TextView prjQuyuTv = (TextView) holder.getView(R.id.item_task_prj_dcstate_tv);

        //点击删除
        Button btn = (Button) holder.getView(R.id.btnDelete);

        // The share area; it is hidden here for type 2 and set again after the field loop
        // according to manager mode.
        View view =  holder.getView(R.id.ly_share);
        if (mViewType == 2) {
            view.setVisibility(View.GONE);
        }

        prjQuyuTv.setVisibility(View.VISIBLE);
        //管理模式
        ImageView selectIv = (ImageView) holder.getView(R.id.iv_sel);
        selectIv.setVisibility(View.GONE);

        //配置信息
        String fieldName = null;
        // The configuration is parsed again on every bind. A parse failure is printed and leaves
        // fieldName null, so the row uses the fallback title.
        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
            try {
                ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                if (configInfo != null && configInfo.getList() != null) {
                    fieldName = configInfo.getList().getFieldname();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Collected during the field loop and combined after it, since the fields may come in any
        // order.
        String prjName = "";
        String tbmc = "";
        String tbbh = "";
        String ywbh = "";
        // getTaskFields must not return null, since nothing here guards against it.
        List<TaskField> listTaskFields = config.getTaskFields();
        Iterator<TaskField> iter = listTaskFields.iterator();
        while (iter.hasNext()) {
            TaskField taskField = iter.next();
            String fieldTitle = taskField.f_fieldname;
            //计算状态
            if (fieldTitle.equals(STATUS)) {
                // Statuses 3 and 4 both show the surveyed label and differ only in submitted or
                // not. Status 5 marks a supplementary survey, 6 unfinished, and any other value,
                // for example 0, shows not surveyed and not submitted.
                int status = (int) taskField.getValue();
                //计算状态判断
                if (status == 3) { //已调查未提交
                    prjQuyuTv.setTextColor(0xFF2AA300);
                    prjQuyuTv.setText("已调查");
                    prjStateTv.setText("未提交");
                    prjStateTv.setTextColor(0xFFFF5858);
                } else if (status == 4){
                    prjQuyuTv.setTextColor(0xFF2AA300);
                    prjQuyuTv.setText("已调查");
                    prjStateTv.setText("已提交");
                    prjStateTv.setTextColor(0xFF2AA300);
                }  else if (status == 5) {
                    prjQuyuTv.setText("补充调查");
                    prjQuyuTv.setTextColor(0xFF4287FF);
                    prjStateTv.setText("未提交");
                    prjStateTv.setTextColor(0xFFFF5858);
                } else if (status == 6) {
                    prjQuyuTv.setText("未完成");
                    prjQuyuTv.setTextColor(0xFFFF5858);
                    prjStateTv.setText("未提交");
                    prjStateTv.setTextColor(0xFFFF5858);
                } else {
                    prjQuyuTv.setText("未调查");
                    prjQuyuTv.setTextColor(0xFFFF5858);
                    prjStateTv.setText("未提交");
                    prjStateTv.setTextColor(0xFFFF5858);
                }

            } else if (taskField.f_fieldname.equals(TBMC)) {
                tbmc = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
            } else if (taskField.f_fieldname.equals(TBBH)) {
                tbbh = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
            } else if (taskField.f_fieldname.equals(YWBH)) {
                ywbh = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
            } else if (taskField.f_fieldname.equals(TBMJ)) {
                //面积
                boolean isM2 = taskField.f_alias.contains("平方米");
                double tbmj = StringUtil.getDouble(String.valueOf(taskField.getValue()), 0);
            } else if (taskField.f_fieldname.equals(CREATETIME)) {
                //创建时间
                if(mViewType != 1) {
                    // Types other than 1 show the creation time. A value that parses to 0 blanks
                    // the line; otherwise it is formatted with sdf.
                    long time =  StringUtil.getLong(String.valueOf(taskField.getValue()), 0);
                    if (time == 0) {
                        prjTimeTv.setText("");
                    } else {
                        String temp = sdf.format(new Date(time));
                        prjTimeTv.setText(temp);
                    }
                }
            } else if (taskField.f_fieldname.equals(ZDWZ)) {
                // In type 1 the time line shows the location field instead, and String.valueOf
                // turns a null value into "null".
                if (mViewType == 1) {
                    String zdwz = String.valueOf(taskField.getValue());
                    prjTimeTv.setText(zdwz);
                }
            }

            // Checked for every field, including those matched above, so the title field may also
            // be one of the constants, such as f_tbbh.
            if (!TextUtils.isEmpty(fieldName) && taskField.f_fieldname.equals(fieldName)) {
                prjName = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
            }
        }

        // prjName is non-empty here, so the title is the configured field's value and the inner
        // empty check never picks tbmc.
        if (!TextUtils.isEmpty(prjName)) {
            prjNameTv.setText(TextUtils.isEmpty(prjName)?StringUtil.getString(tbmc,""):prjName);
            // In type 1 with f_tbbh as the title field, only the part after the first 12
            // characters is shown. A 15-character number keeps its last 3, one of 12 or fewer
            // characters is shown whole, and an empty one falls back to ywbh.
            if (mViewType == 1 && fieldName.equals("f_tbbh") && tbbh != null) {//编号从第12位开始展示
                if (tbbh.length() > 12) {
                    tbbh = tbbh.substring(12);
                }

                if (TextUtils.isEmpty(tbbh)) {
                    tbbh = StringUtil.getString(ywbh, "");
                }
                prjNameTv.setText(tbbh);
            }
        } else {
            // With no configured title, other types show tbmc, or tbbh if tbmc is empty. Type 1
            // shows the shortened tbbh, or ywbh if tbbh is empty.
            if (mViewType != 1) {
                prjNameTv.setText(TextUtils.isEmpty(tbmc) ? StringUtil.getString(tbbh, "") : tbmc);
            } else {
                if (tbbh != null && tbbh.length() > 12) {
                    tbbh = tbbh.substring(12);
                }

                if (TextUtils.isEmpty(tbbh)) {
                    tbbh = StringUtil.getString(ywbh, "");
                }
                prjNameTv.setText(tbbh);
            }
        }


        // Listeners are set again on each bind, so a recycled row always reports the record and
        // position of its latest bind.
        listItemLayout.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(config, position);
                }
            }
        });

        btn.setBackgroundColor(Color.parseColor("#ff4a57"));
        btn.setText("");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu before notifying, so the swiped row is shut whatever the
                // listener does with the record.
                swipeMenu.quickClose();
                if (onItemClickListener != null) {
                    onItemClickListener.onDeleteClick(config, position);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onShareClick(config, position);
                }
            }
        });

        // Manager mode swaps sharing for the selector and disables swiping. Normal mode restores
        // sharing, except for type 2, and re-enables swiping, which recycled rows need because the
        // state carries over.
        if (isManager) {
            view.setVisibility(View.GONE);
            selectIv.setVisibility(View.VISIBLE);
            swipeMenu.setSwipeEnable(false);
        } else {
            if (mViewType == 2) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            swipeMenu.setSwipeEnable(true);
        }

        // Mirrors the record's own chosen flag; flipping it is left to the onSelectClick handler.
        selectIv.setSelected(config.isChose());
        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onSelectClick(config, position);
                }
            }
        });

        swipeMenu.setOnSwipedListener(new SwipeMenuLayout.OnSwipedListener() {
            @Override
            public void onSwipedClose() {
                if (onItemClickListener != null) {
                    onItemClickListener.onSwipedClose();
                }
            }

            @Override
            public void onSwipedExpand() {
                // handleExpand runs before the listener is told, so the layout handles its own
                // expansion first.
                swipeMenu.handleExpand();
                if (onItemClickListener != null) {
                    onItemClickListener.onSwipedExpand();
                }
            }
        });
    }

    /**
     * Returns the record's own type, or 0 when the data list is null; getLayout does not use it.
     */
    @Override
    public int getItemViewType(int position) {
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }

    public boolean isManager() {
        return isManager;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Stores the mode and rebinds every row so the controls follow it.
     */
    public void updateView(boolean isManager) {
        this.isManager = isManager;
        notifyDataSetChanged();
    }
}
