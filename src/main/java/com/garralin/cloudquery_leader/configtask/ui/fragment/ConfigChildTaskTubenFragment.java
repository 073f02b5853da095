/*
 * Shows the child tasks of a parent configuration task and the child records linked to one parent
 * record. The constructor reads the parent record's fxmid and the database path. onCreateView then
 * binds the views, loads the child task infos and their field lists from that database, and builds
 * two adapters. Selecting a child task (the first one automatically) queries its table for rows
 * with the same fxmid and picks which field each row displays. Clicking a row marks the fragment
 * as changed and forwards the row to the registered listener.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.recycler.ItemViewHolder;

public class ConfigChildTaskTubenFragment extends BaseFragment {

    private List<ConfigTaskInfo> childInfoList = new ArrayList<>();
    /**
     * Field definitions for each child task, filled in initData and passed to the data manager
     * when that task's rows are queried; the keys are the same instances held in childInfoList.
     */
    private Map<ConfigTaskInfo, List<TaskField>> task_field = new HashMap<>();
    /**
     * Backing list of the row adapter; it is cleared and refilled in place on each task selection,
     * so the adapter keeps the same list object.
     */
    private List<ConfigTaskTuban> childTubanList = new ArrayList<>();
    private com.wenld.multitypeadapter.CommonAdapter<ConfigTaskInfo> childTaskAdapter;
    private com.wenld.multitypeadapter.CommonAdapter<ConfigTaskTuban> childTubenAdapter;
    private ConfigTaskInfo parentInfo;// father
    private ConfigTaskTuban parentTuban;// father's gallery
    private RecyclerView recyclerChildTask;
    private RecyclerView recyclerChildTuben;
    private View rootView;
    private OnKeyBoardLister onKeyBoardLister;
    private ConfigTaskInfo chosenInfo;// chosen task
    private boolean hasChild;//have child
    /**
     * Name of the field shown for each child row; it is resolved per selected task and falls back
     * to f_tbmc.
     */
    private String configFieldName;// gallery viewed field name
    private OnChildTubanClickListener onChildTubanClickListener;
    private boolean isChange;// child task gallery clicked
    private StringBuffer errorMsg = new StringBuffer();

    /**
     * Takes fxmid from the parent record's fields; if no field matches, fxmid stays null and the
     * later query compares against the text null. dbPath is the parent table's .db file under
     * CONFIG_TASK_PATH.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigChildTaskTubenFragment(ConfigTaskInfo parentInfo, ConfigTaskTuban parentTuban, boolean hasChild) {
        this.parentInfo = parentInfo;
        this.parentTuban = parentTuban;
        this.hasChild = hasChild;
        List<TaskField> fields = parentTuban.getTaskFields();
        for (TaskField field : fields) {
            if (BaseField.fxmid.equals(field.f_fieldname)) {
                fxmid = String.valueOf(field.getValue());
                break;
            }
        }
        dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + parentInfo.f_tablename + ".db";

    }

    /**
     * Leaves parentInfo, fxmid and dbPath unset; because hasChild defaults to false, initData and
     * initRecycle return at once.
     */
    public ConfigChildTaskTubenFragment() {
    }

    private String fxmid;
    private String dbPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_child_task_tuben, container, false);
        // Order matters: the views must exist before initRecycle sets their visibility, and
        // initData must fill childInfoList before initRecycle decides what to show.
        initView();
        initData();
        initRecycle();
        return rootView;
    }

    private void initData() {
        if (!hasChild) {
            return;
        }
        //get child task
        task_field.clear();
        childInfoList.clear();
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
        List<ConfigTaskInfo> infos = configTaskDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
        for (ConfigTaskInfo info : infos) {
            // Only infos whose f_parentobjid equals the parent's f_tableid are kept, so unrelated
            // tasks stored in the same database are skipped.
            if (parentInfo.f_tableid.equals(info.f_parentobjid)) {
                childInfoList.add(info);
            }
        }

        if (CollectionUtil.isNotEmpty(childInfoList)) {
            for (ConfigTaskInfo info : childInfoList) {
                List<TaskField> fields = configTaskDao.getTaskFieldsByTableName(TaskField.class, info.f_tablename);
                task_field.put(info, fields);
            }
        }
    }

    private void initRecycle() {
        if (!hasChild) {
            return;
        }

        // With no children, both lists are hidden and no adapters are created, so onLowerInfoClick
        // is never reached on this path.
        if (CollectionUtil.isNotEmpty(childInfoList)) {
            recyclerChildTask.setVisibility(View.VISIBLE);
            recyclerChildTuben.setVisibility(View.VISIBLE);

            //child info adapter
            childTaskAdapter = new com.wenld.multitypeadapter.CommonAdapter<ConfigTaskInfo>(getActivity(), ConfigTaskInfo.class, R.layout.item_text_center) {
                @Override
                protected void convert(ItemViewHolder viewHolder, final ConfigTaskInfo item, int position) {
                    // Each tab gets an equal share of the screen width and is 40 dp high; for
                    // example, a 1080 px screen with 3 child tasks gives 360 px per item.
                    viewHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / childInfoList.size(), DensityUtil.dip2px(getActivity(), 40)));
                    TextView tvTaskName = (TextView) viewHolder.getView(R.id.center_tv);
                    tvTaskName.setText(item.f_bizname);
                    // The identity comparison works because chosenInfo is always one of the
                    // instances held in childInfoList.
                    viewHolder.itemView.setSelected(item == chosenInfo);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLowerInfoClick(item);
                        }
                    });
                }
            };

            childTaskAdapter.setItems(childInfoList);
            recyclerChildTask.setAdapter(childTaskAdapter);

            //child gallery adapter
            childTubenAdapter = new com.wenld.multitypeadapter.CommonAdapter<ConfigTaskTuban>(getActivity(), ConfigTaskTuban.class, R.layout.item_child_config_tuban) {
                @Override
                protected void convert(ItemViewHolder viewHolder, final ConfigTaskTuban item, int position) {
                    TextView tvGalleryName = (TextView) viewHolder.getView(R.id.tv_name);
                    // Fallback in case a row is bound before onLowerInfoClick has resolved a name.
                    if (TextUtils.isEmpty(configFieldName)) {
                        configFieldName = "f_tbmc";
                    }
                    // A row without the configured field shows an empty label.
                    String value = "";
                    List<TaskField> fields = item.getTaskFields();
                    for (TaskField field : fields) {
                        if (configFieldName.equals(field.f_fieldname)) {
                            value = String.valueOf(field.getValue());
                            break;
                        }
                    }
                    tvGalleryName.setText(value);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any row click sets isChange, which checkChange reports; nothing in
                            // this class resets it.
                            isChange = true;
                            if (onChildTubanClickListener != null) {
                                onChildTubanClickListener.onTubanClick(chosenInfo, item);
                            }
                        }
                    });
                }
            };


            childTubenAdapter.setItems(childTubanList);
            recyclerChildTuben.setAdapter(childTubenAdapter);
            //select the first child task
            onLowerInfoClick(childInfoList.get(0));
            // A single child task needs no tab strip, so the strip is hidden.
            if (childInfoList.size() != 1) {
                recyclerChildTask.setVisibility(View.VISIBLE);
            } else {
                recyclerChildTask.setVisibility(View.GONE);
            }
        } else {
            recyclerChildTask.setVisibility(View.GONE);
            recyclerChildTuben.setVisibility(View.GONE);
        }

    }

    private void initView() {
        recyclerChildTask = (RecyclerView) rootView.findViewById(R.id.recycler_child_task);
        recyclerChildTuben = (RecyclerView) rootView.findViewById(R.id.recycler_child_tuben);
        recyclerChildTask.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyclerChildTuben.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    /**
     * show lower task info
     *
     * @param info
     */
    private void onLowerInfoClick(ConfigTaskInfo info) {
        // Clicking the already selected task does nothing, which also avoids querying the database
        // again.
        if (info == chosenInfo) {
            return;
        }
        chosenInfo = info;
        childTaskAdapter.notifyDataSetChanged();
        // quotes in the id are doubled so the value stays inside the SQL literal
        List<ConfigTaskTuban> childGalleryList = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getContext(), dbPath, info.f_tablename, task_field.get(chosenInfo))
                .selectDatas("select * from " + info.f_tablename + " where " + BaseField.fxmid + " = '" + String.valueOf(fxmid).replace("'", "''") + "'", errorMsg);
        // A null or empty query result leaves the row list empty; any query error is written into
        // errorMsg but not shown.
        childTubanList.clear();
        if (CollectionUtil.isNotEmpty(childGalleryList)) {
            childTubanList.addAll(childGalleryList);
        }

        //viewed field
        String configInfo = info.f_configinfo;
        // Reset first so the previous task's field name cannot carry over to this one.
        configFieldName = null;
        // Priority: the field named in the f_configinfo JSON, otherwise the first LIST-group field
        // in ascending order, otherwise f_tbmc. A parse failure is only logged and falls through
        // to the f_tbmc default, not to the group lookup.
        if (!TextUtils.isEmpty(configInfo)) {
            try {
                ListShowConfigInfo con = JSON.parseObject(configInfo, ListShowConfigInfo.class);
                if (con != null && con.getList() != null) {
                    configFieldName = con.getList().getFieldname();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ConfigTaskGroupHelper groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, info.f_tablename);
            if (groupHelper != null) {
                boolean flag = groupHelper.checkGroupExist();
                if (flag) {
                    List<TaskGroupInfo> infos = groupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                    if (CollectionUtil.isNotEmpty(infos)) {
                        configFieldName = infos.get(0).f_filedname;
                    }
                }
            }
        }

        if (TextUtils.isEmpty(configFieldName)) {
            configFieldName = "f_tbmc";
        }
        // Notified last so the rows rebind with both the new data and the new field name.
        childTubenAdapter.notifyDataSetChanged();//child gallery 's Adapter is refreshed
    }


    @Override
    public boolean checkChange() {
        return isChange;
    }

    /**
     * Listener for click child task gallery
     */
    public interface OnChildTubanClickListener {
        void onTubanClick(ConfigTaskInfo info, ConfigTaskTuban tuban);
    }

    public void setOnChildTubanClickListener(OnChildTubanClickListener onChildTubanClickListener) {
        this.onChildTubanClickListener = onChildTubanClickListener;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }
}
