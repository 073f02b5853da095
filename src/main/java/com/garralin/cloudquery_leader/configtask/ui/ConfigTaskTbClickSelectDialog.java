/*
 * Shows a title-less dialog listing the plot ids in idList, each row labelled from that plot's
 * TaskField values found through tubanMap, and reports the tapped id to an OnChoiceDialogListener
 * after dismissing itself. TubanItemAdapter.getView picks each label from the task's LIST group
 * fields, then from an optional field named in f_configinfo, with the fixed fields f_tbbh, f_ywbh
 * and f_tbmc as fallbacks. setWH and setWidth size the window as a fraction of the display and
 * need the Context to be an Activity.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ConfigTaskTbClickSelectDialog extends Dialog {
    /**
     * Ids in display order; a row's position indexes this list directly.
     */
    private List<String> idList;
    /**
     * Keyed by the same ids; getView expects an entry for every id in idList.
     */
    private Map<String, ConfigTaskTuban> tubanMap;
    private ConfigTaskInfo taskInfo;
    private Context context;
    private OnChoiceDialogListener onDialogListener;

    /**
     * requestWindowFeature runs here because Android requires it before the content view is set in
     * onCreate.
     */
    public ConfigTaskTbClickSelectDialog(Context context, List<String> idList, Map tubanMap, ConfigTaskInfo taskInfo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.idList = idList;
        this.tubanMap = tubanMap;
        this.taskInfo = taskInfo;
    }

    /**
     * Receives the id of the tapped row.
     */
    public interface OnChoiceDialogListener {
        void choice(String text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_overlay);
        TextView tvTitle = (TextView) this.findViewById(R.id.dlg_logoff_btn_cancel);
        tvTitle.setText("请选择");
        ListView lv = (ListView) findViewById(R.id.lv);
        TubanItemAdapter itemAdapter = new TubanItemAdapter();
        lv.setAdapter(itemAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must be set through setOnChoiceDialogListener before any row is
                // tapped.
                dismiss();
                onDialogListener.choice(idList.get(position));
            }
        });
    }

    public void setOnChoiceDialogListener(OnChoiceDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }
    /**
     * Multiplies the display size by the given fractions; on a 1080 by 1920 display, width 0.8 and
     * height 0.5 give 864 by 960 pixels. Both boxed arguments must be non-null.
     */
    public void setWH(Double width, Double hegiht){
        Window dialogWindow = this.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        p.height = (int) (d.getHeight() * hegiht);
        p.width = (int) (d.getWidth() * width);
        dialogWindow.setAttributes(p); //设置生效
    }

    /**
     * Like setWH but leaves the window's height as it already is.
     */
    public void setWidth(Double width){
        Window dialogWindow = this.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * width);
        dialogWindow.setAttributes(p); //设置生效
    }

    /**
     * getItem and getItemId return placeholders; the click listener reads idList by position
     * instead.
     */
    private class TubanItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return idList == null ? 0 : idList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call; the passed-in view is not reused.
            view = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tvQy = view.findViewById(R.id.item_areasel_tv);
            tvQy.setMaxLines(1);
            tvQy.setEllipsize(TextUtils.TruncateAt.END);
            tvQy.setTextSize(18);
            tvQy.setText("");
            String id = idList.get(i);
            // tubanMap must contain the id, since the entry's fields are read without a null
            // check.
            ConfigTaskTuban configTaskTuban = tubanMap.get(id);
            List<TaskField> taskFields = configTaskTuban.getTaskFields();
            String showText = "";
            if (taskInfo != null) {
                // The group helper is opened per row from the task's own database file, named
                // after f_tablename under CONFIG_TASK_PATH.
                ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
                        SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
                if (helper != null && helper.checkGroupExist()) {
                    List<TaskGroupInfo> taskGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                    if (CollectionUtil.isNotEmpty(taskGroupInfos)) {
                        // First pass over even positions of the ascending LIST groups: the first
                        // group field that matches a TaskField with non-empty show text wins. A
                        // match with empty text ends the inner search but lets the outer loop
                        // continue.
                        for (int j = 0; j < taskGroupInfos.size(); j = j + 2) {
                            TaskGroupInfo taskGroupInfo = taskGroupInfos.get(j);
                            boolean isFind = false;
                            for (TaskField taskField : taskFields) {
                                if (taskField.f_fieldname.equals(taskGroupInfo.f_filedname)) {
                                    showText = taskField.getShowText();
                                    if (!TextUtils.isEmpty(showText)){
                                        isFind = true;
                                    }
                                    break;
                                }
                            }
                            if (isFind){
                                break;
                            }
                        }
                        if (taskGroupInfos.size() > 1){
                            // The odd-position pass runs whenever there are two or more groups,
                            // even after the first pass found text, and each match overwrites
                            // showText, empty text included; groups [a, b] with a showing "X" and
                            // b showing "" end with showText empty.
                            for (int j = 1; j < taskGroupInfos.size(); j = j + 2) {
                                TaskGroupInfo taskGroupInfo = taskGroupInfos.get(j);
                                boolean isFind = false;
                                for (TaskField taskField : taskFields) {
                                    if (taskField.f_fieldname.equals(taskGroupInfo.f_filedname)) {
                                        showText = taskField.getShowText();
                                        if (!TextUtils.isEmpty(showText)){
                                            isFind = true;
                                        }
                                        break;
                                    }
                                }
                                if (isFind){
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            //查询配置
            String configSql = null;
            // f_configinfo is parsed as ListShowConfigInfo JSON; a parse failure is only logged,
            // leaving configSql null and the group-based text in place.
            if (taskInfo!=null&&!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                try {
                    ListShowConfigInfo showConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                    if (showConfigInfo != null && showConfigInfo.getList() != null) {
                        configSql = showConfigInfo.getList().getFieldname();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String f_tbmc = null;
            String f_tbbh = null;
            String f_ywbh = null;
            // Collects the three fixed fields and, when a field named configSql exists, replaces
            // showText with its value as a string, so the configured field outranks the group
            // fields.
            for (TaskField taskField : taskFields) {
                if (taskField.f_fieldname.equals("f_tbmc")) {
                    f_tbmc = taskField.getValue()==null?null:(String)taskField.getValue();
                } else if (taskField.f_fieldname.equals("f_tbbh")) {
                    f_tbbh = taskField.getValue()==null?null:(String)taskField.getValue();
                } else if (taskField.f_fieldname.equals("f_ywbh")) {
                    f_ywbh = taskField.getValue()==null?null:(String)taskField.getValue();
                }
                if (!TextUtils.isEmpty(configSql) && taskField.f_fieldname.equals(configSql)) {
                    showText = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                }
            }
            // For f_remark "zjd" only f_tbbh or f_ywbh are shown, never showText.
            if (taskInfo!=null&& "zjd".equals(taskInfo.f_remark)){
                // An f_tbbh longer than 12 characters keeps only the part from index 12, so a
                // 15-character value shows its last 3 characters; exactly 12 characters stay
                // whole.
                if (f_tbbh!=null&&f_tbbh.length()>12){
                    //长度超过12位时去掉前12位
                    f_tbbh = f_tbbh.substring(12);
                }
                if (!TextUtils.isEmpty(f_tbbh)){
                    tvQy.setText(f_tbbh);
                }else {
                    if (!TextUtils.isEmpty(f_ywbh)){
                        tvQy.setText(f_ywbh);
                    }
                }
            } else if(!TextUtils.isEmpty(showText)){
                tvQy.setText(showText);
            }else {
                // With no show text, f_tbmc is preferred and f_tbbh is used when it is empty; if
                // both are empty the row stays blank.
                String tbmc = !TextUtils.isEmpty(f_tbmc)?f_tbmc:f_tbbh;
                if (!TextUtils.isEmpty(tbmc)) {
                    tvQy.setText(tbmc);
                }
            }
            return view;
        }
    }


}
