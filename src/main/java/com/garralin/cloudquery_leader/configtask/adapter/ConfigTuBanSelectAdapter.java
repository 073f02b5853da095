/*
 * Binds task feature records to selectable rows; tapping a row flips the record's chosen flag and
 * updates its checkbox icon. Without group fields, a row shows status labels, creation time or
 * location, area, and a title taken from the configured field or from the name and number fields.
 * With group fields, the first matching group field becomes the title and the others fill the area
 * line, and the fixed title fallback is skipped. The layout is fixed for the whole adapter, chosen
 * by the group list or else by mViewType.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.StringUtil;

import app.recycler.RecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.garralin.cloudquery_leader.util.ClickCallback;

/**
 * 描述：配置任务图斑选择adapter
 */
public class ConfigTuBanSelectAdapter extends CommomAdapter<ConfigTaskTuban> {
    /**
     * Called after the row's chosen flag has already been flipped.
     */
    public interface OnItemClickListener {
        void onItemClick(ConfigTaskTuban data, int position);
    }

    private OnItemClickListener onItemClickListener;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private int mViewType;
    private ConfigTaskInfo taskInfo;
    /**
     * Ordered group fields: index 0 fills the title and later entries share the area line. Null or
     * empty means no grouping.
     */
    private List<TaskGroupInfo> listGroupInfos;

    public ConfigTuBanSelectAdapter() {

    }

    /**
     * Used without grouping; viewType 0 or 1 selects the layout.
     */
    public ConfigTuBanSelectAdapter(ConfigTaskInfo taskInfo, int viewType) {
        this.mViewType = viewType;
        this.taskInfo = taskInfo;
    }

    /**
     * Enables grouping. mViewType stays 0, so the creation time is shown rather than the location.
     */
    public ConfigTuBanSelectAdapter(ConfigTaskInfo taskInfo, List<TaskGroupInfo> listGroupInfos) {
        this.listGroupInfos = listGroupInfos;
        this.taskInfo = taskInfo;
    }

    /**
     * A non-empty group list takes priority over mViewType, and the viewType argument is ignored.
     */
    @Override
    public int getLayout(int viewType) {
        if (listGroupInfos != null && listGroupInfos.size() > 0) {
            return R.layout.item_share_select_config_task_three_line_layout;
        }

        if (mViewType == 0) {
            return R.layout.item_share_select_task_prj_layout;
        } else if (mViewType == 1) {
            return R.layout.item_share_select_task_three_line_layout;
        } else {
            // With no groups set, types other than 0 and 1 return 0 here.
            return 0;
        }

    }

    @Override
    public void bindData(final ConfigTaskTuban config, RecyclerViewHolder holder, final int position) {
        View listItemLayout = holder.getView(R.id.list_item_layout);
        ImageView eLectIconIv = (ImageView) holder.getView(R.id.item_task_prj_iv);
        TextView eLectIconTv = (TextView) holder.getView(R.id.item_task_prj_tv);
        eLectIconIv.setVisibility(View.GONE);
        eLectIconTv.setVisibility(View.GONE);

        //序号
        ImageView numIconIv = (ImageView) holder.getView(R.id.item_task_num_iv);
        TextView numIconTv = (TextView) holder.getView(R.id.item_task_num_tv);
        // Same font steps as the plain list: up to three digits at 22, four at 16 and five at 13.
        String sNum = String.valueOf(position + 1);
        if (sNum.length() == 4) {
            numIconTv.setTextSize(16);
        } else if (sNum.length() == 5) {
            numIconTv.setTextSize(13);
        } else {
            numIconTv.setTextSize(22);
        }
        numIconTv.setText(sNum);

        final ImageView selectIv = (ImageView) holder.getView(R.id.select_iv_left);
        // The icon is set on bind and again on tap, so it tracks config.isChose().
        selectIv.setImageResource(config.isChose() ? R.drawable.snap_select__s : R.drawable.snap_select);

        //项目信息
        TextView prjNameTv = (TextView) holder.getView(R.id.item_task_prj_name_tv);
        TextView prjTimeTv = (TextView) holder.getView(R.id.item_task_prj_time_tv);
        TextView prjAreaTv = (TextView) holder.getView(R.id.item_task_prj_area_tv);
        TextView prjStateTv = (TextView) holder.getView(R.id.item_task_prj_state_tv);
        TextView prjQuyuTv = (TextView) holder.getView(R.id.item_task_prj_dcstate_tv);

        prjQuyuTv.setVisibility(View.VISIBLE);

        // With one group field only the title is filled, so the area line is hidden; with two or
        // more it is shown. Without grouping, its visibility is left as the layout sets it.
        if(listGroupInfos != null && listGroupInfos.size() > 0){
            if(listGroupInfos.size() == 1){
                prjAreaTv.setVisibility(View.GONE);
            }else{
                prjAreaTv.setVisibility(View.VISIBLE);
            }
        }

        //配置信息
        String fieldName = null;
        // Parsed again on each bind; a failure is printed and leaves fieldName null.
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

        String prjName = "";
        String tbmc = "";
        String tbbh = "";
        List<TaskField> listTaskFields = config.getTaskFields();
        Iterator<TaskField> iter = listTaskFields.iterator();
        while (iter.hasNext()) {
            TaskField taskField = iter.next();
            String fieldTitle = taskField.f_fieldname;
            //计算状态
            if (fieldTitle.equals("f_status")) {
                // Same status mapping as the plain list: 3 and 4 surveyed, 5 supplementary, 6
                // unfinished, and any other value not surveyed.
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
            } else if (fieldTitle.equals("f_createtime")) {
                if(mViewType != 1) {
                    // Long.parseLong throws NumberFormatException on non-numeric text, including
                    // "null" from a null value, and nothing here catches it. A value of 0 blanks
                    // the line.
                    long time = Long.parseLong(String.valueOf(taskField.getValue()));
                    if (time == 0) {
                        prjTimeTv.setText("");
                    } else {
                        String temp = sdf.format(new Date(time));
                        prjTimeTv.setText(temp);
                    }
                }
            } else if(listGroupInfos != null && listGroupInfos.size() > 0) { //按分组字段展示
                // With grouping on, every field not caught by the status and time branches lands
                // here. The name, number, area and location branches below then never run, and
                // grouping on f_status or f_createtime has no effect.
                for (int i = 0; i < listGroupInfos.size(); i++) {
                    TaskGroupInfo taskGroupInfo = listGroupInfos.get(i);
                    if (taskGroupInfo.f_filedname.equals(taskField.f_fieldname)) {
                        // Joins value and unit, so 12.5 with unit "m" gives "12.5m"; a null value
                        // prints as "null" and a null unit adds nothing. Matches at index 1 or
                        // later overwrite each other, so the last such field in the record's order
                        // wins.
                        String result = taskField.getValue() + "" + (taskField.f_unit == null ? "" : taskField.f_unit);
                        if (i == 0) {
                            prjNameTv.setText(result);
                        } else {
                            prjAreaTv.setText(result);
                        }
                    }
                }

            } else if (taskField.f_fieldname.equals("f_tbmc")) {
                tbmc = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_tbbh")) {
                tbbh = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_tbmj")) {
                // The value must be a Double. A value of 0.0 shows the placeholder label; any
                // other value, for example 3.5, shows "3.5亩".
                prjAreaTv.setText(0.0==(Double)taskField.getValue()? "未勾绘":taskField.getValue() + "亩" );
            } else if (taskField.f_fieldname.equals("f_zdwz")) {
                if (mViewType == 1) {
                    String zdwz = String.valueOf(taskField.getValue());
                    prjTimeTv.setText(zdwz);
                }
            }else if(taskField.f_fieldname.equals("f_ismycreate")){
                int i = (Integer) taskField.getValue();
            }

            // Runs for every field, so the configured title field may be one of those handled
            // above.
            if (!TextUtils.isEmpty(fieldName) && taskField.f_fieldname.equals(fieldName)) {
                prjName = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
            }
        }

        // The title fallback applies only without grouping; with grouping, the title comes from
        // the first group field alone.
        if (listGroupInfos == null || listGroupInfos.size() == 0) {
            if (!TextUtils.isEmpty(prjName)) {
                prjNameTv.setText(TextUtils.isEmpty(prjName) ? StringUtil.getString(tbmc, "") : prjName);
                // Type 1 with f_tbbh as the title field shows the full tbbh, or tbmc if tbbh is
                // empty; unlike the plain list, no prefix is cut off.
                if (mViewType == 1 && fieldName.equals("f_tbbh")) {
                    prjNameTv.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(tbmc, "") : tbbh);
                }
            } else {
                // With no configured title, other types prefer tbmc and then tbbh, while type 1
                // prefers tbbh and then tbmc.
                if (mViewType != 1) {
                    prjNameTv.setText(TextUtils.isEmpty(tbmc) ? StringUtil.getString(tbbh, "") : tbmc);
                } else {
                    prjNameTv.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(tbmc, "") : tbbh);
                }
            }
        }

        listItemLayout.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                // Flips the flag on the record itself, refreshes the icon at once and rebinds all
                // rows, then tells the listener.
                config.setChose(!config.isChose());
                selectIv.setImageResource(config.isChose() ? R.drawable.snap_select__s : R.drawable.snap_select);
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(config, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the record's own type, or 0 when the list is null; getLayout ignores it.
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only stores the type and does not call notifyDataSetChanged, so rows already shown keep
     * their old layout until the adapter is refreshed.
     */
    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }
}
