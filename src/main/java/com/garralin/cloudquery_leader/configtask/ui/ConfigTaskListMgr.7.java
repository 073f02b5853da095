package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

import app.recycler.ItemViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigTaskListMgr extends BaseLayout
{
    private View popView;
    PopupWindow popupShareWindow;

    ConfigTaskInfo taskInfo;
    private Map<String, String> tuBanKeyValue;
    boolean hasCloud;
    boolean hasShape;
    StringBuffer strErr;

    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private AddBroadcastReceiver mAddBroadcastReceiver;
    private ConfigNewMsgReceiver configTaskNewMsgReceiver;

    private ConfigTaskDataManager dataManager;

    private FilterBean mFilterBean;

    private PopupWindow areaPopupWindow;
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private com.wenld.multitypeadapter.CommonAdapter<RegionEntity> areaSysAdapter;//行政区适配器
    private AreaFilterExpandAdapter expandAdapter;
    private TextView tv_filter_area;//行政区过滤
    private List<TaskField> taskFields;
    private GwEditText configTaskListEtKey;
    private ConfigTaskListPresenter presenter;
    private RegionEntity chosenRegion;//当前选择的行政区
    /**
     * Opens a full-screen share popup for one tuban. It first derives tuBanKeyValue, hasShape and
     * hasCloud from the tuban's fields, then wires the entries.
     */
    private void showSharePopupWindow(View anchor, ConfigTaskTuban tuban)
    {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_workmates = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_workmates = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);
        // Reset on every call so the flags never carry over from an earlier tuban.
        hasCloud = false;
        hasShape = false;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
        List<TaskField> list = tuban.getTaskFields();
        // Cleared first so keys missing from this tuban do not keep values from the previously
        // shared one.
        tuBanKeyValue.clear();
        for (TaskField field : list)
        {
            if (field.f_fieldname.equals("f_id"))
            {
                // Field values for these keys must be Strings, or the cast throws.
                tuBanKeyValue.put("f_id", field.getValue() == null ? null : (String) field.getValue());
            }
            else if (field.f_fieldname.equals("f_shape"))
            {
                tuBanKeyValue.put("f_shape", field.getValue() == null ? null : (String) field.getValue());
            }
            else if (field.f_fieldname.equals("f_shape1"))
            {
                tuBanKeyValue.put("f_shape1", field.getValue() == null ? null : (String) field.getValue());
            }
            else if (field.f_fieldname.equals("f_requestid"))
            {
                tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
            }
            else if (field.f_fieldname.equals("f_tbmc"))
            {
                // Unlike the other keys, a null value is stored here as the text "null".
                tuBanKeyValue.put("f_tbmc", String.valueOf(field.getValue()));
            }
        }
        // hasShape is true when either f_shape or f_shape1 holds non-empty text.
        if ((tuBanKeyValue.get("f_shape") != null && !tuBanKeyValue.get("f_shape").equals("")) || (tuBanKeyValue.get("f_shape1") != null && !tuBanKeyValue.get("f_shape1").equals("")))
        {
            hasShape = true;
        }
        // The cloud record is looked up only when a shape and a request id are both present.
        // hasCloud stays false if the lookup fails or no service has state 1.
        if (hasShape && !TextUtils.isEmpty(tuBanKeyValue.get("f_requestid")))
        {
            CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
            cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
            CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
            if (cloudDbManager.getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr))
            {
                if (CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices()))
                {
                    for (CloudService service : cloudServiceRoot.getCloudServices())
                    {
                        // One matching service is enough, so the loop stops at the first one.
                        if (service.state == 1)
                        {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }

        }
        ly_share_archive.setSelected(false);
        ListShareClickListener listShareClickListener = new ListShareClickListener(this, ly_share_archive, ly_refresh, ly_template, tuban, recyclerView, btn_confirm);
        ly_share_archive.setOnClickListener(listShareClickListener);
        ly_share_workmates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo, tuban);
            }
        });
        // Tapping anywhere on the popup's own background closes it.
        popView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupShareWindow.dismiss();
            }
        });
        // Full-screen and focusable so outside taps and the back key reach the popup, and the soft
        // keyboard resizes it.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }


    /**
     * Shows the area filter popup. Selection state lives on the RegionEntity objects in
     * regionFilterList, so it persists between openings.
     */
    private void showSysAreaPopWindow(View anchor)
    {
        // The region list is loaded only when it is empty and a chosen region with a code exists.
        // If it is still empty, the empty tips are shown below.
        if (CollectionUtil.isEmpty(regionFilterList))
        {
            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()))
            {
                getSysFilterAreaData();
            }
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = contentView.findViewById(R.id.elv_area_sys);
        View view_empty_tips = contentView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = contentView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = contentView.findViewById(R.id.tv_area_sel_request);
        Button btnSelectAll = contentView.findViewById(R.id.btn_select_all);
        Button btn_confirm = contentView.findViewById(R.id.btn_confirm);
        // The region request entry is hidden for the "dcwy" remark and for tasks that do not
        // configure a work area.
        if ("dcwy".equals(taskInfo.f_remark) || !taskInfo.configWorkArea())
        {
            tv_area_sel_request.setVisibility(View.GONE);
        }
        areaPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        if (CollectionUtil.isEmpty(regionFilterList))
        {
            view_empty_tips.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        }
        else
        {
            view_empty_tips.setVisibility(View.GONE);
            // Only the first entry is checked. If it has children, the whole list is shown as
            // expandable groups; otherwise it is a flat list. Entries are assumed to share the
            // same depth.
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList()))
            {
                //VIEW显示切换
                recyclerView.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);
                (areaSysAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys)
                {
                    @Override
                    protected void convert(ItemViewHolder holder, RegionEntity entity, int position)
                    {
                        View view = holder.itemView;
                        TextView regionTv = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView chosenIv = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        regionTv.setText(String.valueOf(entity.getName()));
                        chosenIv.setSelected(entity.isChosen());
                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Toggling a row refreshes the whole list; no parent or child
                                // state is involved in the flat list.
                                entity.setChosen(!entity.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).setItems(regionFilterList);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(areaSysAdapter);
            }
            else
            {
                //VIEW显示切换
                recyclerView.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);
                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener()
                {
                    @Override
                    public void onGroupChosen(int groupPos)
                    {
                        // Guards against a stale position from the adapter after the list has
                        // changed size.
                        if (groupPos < regionFilterList.size())
                        {
                            // Toggling a group pushes its new state down to all of its children,
                            // so a partial child selection is overwritten.
                            regionFilterList.get(groupPos).setChosen(!regionFilterList.get(groupPos).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPos).getRegionEntityList()))
                            {
                                for (RegionEntity item : regionFilterList.get(groupPos).getRegionEntityList())
                                {
                                    item.setChosen(regionFilterList.get(groupPos).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onGroupExpand(int groupPos)
                    {
                        if (groupPos < regionFilterList.size())
                        {
                            if (elv_area_sys.isGroupExpanded(groupPos))
                            {
                                elv_area_sys.collapseGroup(groupPos);
                            }
                            else
                            {
                                elv_area_sys.expandGroup(groupPos);
                            }
                        }
                    }

                });
                // Removes the default group arrow. Expand and collapse are driven only by
                // onGroupExpand from the adapter.
                elv_area_sys.setGroupIndicator(null);
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
                {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                    {
                        // Toggles the child, then marks the parent chosen only if every child is
                        // now chosen. Example: with 3 children of which 2 are chosen, clicking the
                        // third chooses the parent, and unchosing any child unchooses it.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        //子级状态发生改变时，判断父级是否选中
                        boolean ifParentChosen = regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen();
                        if (ifParentChosen)
                        {
                            for (RegionEntity item : regionFilterList.get(groupPosition).getRegionEntityList())
                            {
                                if (!item.isChosen())
                                {
                                    ifParentChosen = false;
                                    break;
                                }
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(ifParentChosen);
                        expandAdapter.notifyDataSetChanged();
                        // Returning true consumes the click so the list does not run its default
                        // child handling.
                        return true;
                    }
                });
                // 设置适配器data
                elv_area_sys.setAdapter(expandAdapter);
            }
        }

        btnSelectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (CollectionUtil.isNotEmpty(regionFilterList))
                {
                    // Only top-level entries decide the toggle. If all of them are chosen,
                    // everything including children is cleared; otherwise everything is chosen,
                    // whatever the children's current state.
                    boolean ifAllChosen = true;
                    for (RegionEntity item : regionFilterList)
                    {
                        if (!item.isChosen())
                        {
                            ifAllChosen = false;
                            break;
                        }
                    }
                    for (RegionEntity item : regionFilterList)
                    {
                        item.setChosen(!ifAllChosen);
                        if (CollectionUtil.isNotEmpty(item.getRegionEntityList()))
                        {
                            for (RegionEntity region : item.getRegionEntityList())
                            {
                                region.setChosen(!ifAllChosen);
                            }
                        }
                    }
                    // Only the adapter of the currently visible list is refreshed. The other
                    // adapter field may still hold an adapter from an earlier opening.
                    if (recyclerView.getVisibility() == View.VISIBLE && areaSysAdapter != null)
                    {

                        areaSysAdapter.notifyDataSetChanged();
                    }
                    if (elv_area_sys.getVisibility() == View.VISIBLE && expandAdapter != null)
                    {
                        expandAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        btn_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (presenter != null)
                {
                    // The task list is re-queried only when a presenter exists; the count refresh
                    // below always runs.
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
                refreshTaskNum();
                //设置行政区过滤结果显示
                if (CollectionUtil.isNotEmpty(regionFilterList))
                {
                    // The label is "全部" when every top-level entry is chosen, without looking at
                    // children.
                    boolean ifAll = true;
                    for (RegionEntity item : regionFilterList)
                    {
                        if (!item.isChosen())
                        {
                            ifAll = false;
                            break;
                        }
                    }
                    if (ifAll)
                    {
                        tv_filter_area.setText("全部");
                    }
                    else
                    {
                        String chosenCityName = "";
                        String chosenCountyName = "";
                        boolean cityChosenSuc = false;
                        boolean countyChosenSuc = false;
                        int cityCount = 0;
                        int countyCount = 0;
                        // The summary walks top-level entries in list order. A chosen entry counts
                        // once, and the first chosen name is kept. An unchosen entry with chosen
                        // children also adds one to cityCount, but its children are read only
                        // until the first chosen top-level entry is seen. Example: group 1 partly
                        // chosen and group 2 fully chosen gives cityCount 2, so the label is group
                        // 2's name followed by "等".
                        for (RegionEntity item : regionFilterList)
                        {
                            if (item.isChosen())
                            {
                                if (TextUtils.isEmpty(chosenCityName))
                                {
                                    chosenCityName = item.getName();
                                }
                                cityChosenSuc = true;
                                cityCount++;
                            }
                            else
                            {
                                if (CollectionUtil.isNotEmpty(item.getRegionEntityList()) && !cityChosenSuc)
                                {
                                    boolean countyItemChosenSuc = false;
                                    for (RegionEntity city : item.getRegionEntityList())
                                    {
                                        if (city.isChosen())
                                        {
                                            if (TextUtils.isEmpty(chosenCountyName))
                                            {
                                                chosenCountyName = city.getName();
                                            }
                                            countyChosenSuc = true;
                                            countyCount++;
                                            countyItemChosenSuc = true;
                                        }
                                    }
                                    if (countyItemChosenSuc)
                                    {
                                        cityCount++;
                                    }
                                }
                            }
                        }
                        // A chosen top-level entry always wins over child names. Names longer than
                        // 3 characters are cut when more than one place is counted. Example: a
                        // five-character name becomes its first three characters, then "...", then
                        // "等".
                        if (cityChosenSuc)
                        {
                            if (cityCount > 1)
                            {
                                if (chosenCityName.length() > 3)
                                {
                                    chosenCityName = chosenCityName.substring(0, 3) + "...";
                                }
                                chosenCityName += "等";
                            }
                            tv_filter_area.setText(chosenCityName);
                        }
                        else if (countyChosenSuc)
                        {
                            if (countyCount > 1)
                            {
                                if (chosenCountyName.length() > 3)
                                {
                                    chosenCountyName = chosenCountyName.substring(0, 3) + "...";
                                }
                                chosenCountyName += "等";
                            }
                            tv_filter_area.setText(chosenCountyName);
                        }
                        else
                        {
                            // Choosing nothing shows the same "全部" label as choosing everything.
                            tv_filter_area.setText("全部");
                        }
                    }
                }
                areaPopupWindow.dismiss();
            }
        });

        view_area_sel_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Requesting regions needs both an online login and a live network; each failure
                // shows its own message and stops.
                if (!mApp.isOnlineLogin())
                {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext))
                {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                // A granularity of 0 falls back to a maximum level of 3.
                if (taskInfo.f_granularity == 0)
                {
                    intent.putExtra("maxLevel", 3);
                }
                else
                {
                    intent.putExtra("maxLevel", taskInfo.f_granularity);
                }
                // The next line requires mContext to be a MainActivity, and the result comes back
                // under request code 223.
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        areaPopupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }


    /**
     * Each receiver is nulled after unregistering, so repeated calls skip it instead of
     * unregistering it twice, which Android rejects with an exception.
     */
    private void unregistBroadcast()
    {
        if (mUploadBroadcastReceiver != null)
        {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null)
        {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (configTaskNewMsgReceiver != null)
        {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }

    class UploadBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts are ignored while this layout is not in the stack.
            if (!isLayoutInStack())
            {
                //当前布局不在栈中，不处理
                return;
            }
            refreshData();
        }
    }

    class AddBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!isLayoutInStack())
            {
                //当前布局不在栈中，不处理
                return;
            }
            // A refresh happens only when the "bizid" extra matches the current task; a missing
            // extra or task is ignored.
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && taskInfo != null && taskInfo.f_bizid != null)
            {
                if (taskInfo.f_bizid.equals(bizId))
                {
                    refreshData();
                }
            }
        }
    }

    class ConfigNewMsgReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!isLayoutInStack())
            {
                //当前布局不在栈中，不处理
                return;
            }
            refreshData();
        }
    }

}
