package com.garralin.cloudquery_leader.configtask.ui;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class ConfigTaskAutoListMgr extends BaseLayout {

    ConfigTaskInfo taskInfo;
    private ConfigTaskAutoListPresenter presenter;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private SortType timeSortType = SortType.Desc;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListBottomLayout;
    private RegionEntity chosenRegion;
    private FilterBean mFilterBean;
    private List<RegionEntity> choseRegionList = new ArrayList<>();   // 多级行政区划列表

    private RelativeLayout view_task_tb_all;
    private TextView tv_task_tb_all,tv_task_tb_my;
    private TextView tvFilter,tv_filter_num;

    private CopyOnWriteArrayList<RegionEntity> regionFilterList = new CopyOnWriteArrayList<>();
    private View view_title_right;
    private TextView titleTv;
    private ImageView configTaskSortTimeIv;

    StringBuffer strErr;

    private void refreshTuBanNums() {
        if (presenter == null) return;
        // Without a region code there is nothing to count, so both tabs show zero at once. This
        // path sets the text views directly, so the caller must be on the UI thread.
        if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
            tv_task_tb_all.setText("全部(0)");
            tv_task_tb_my.setText("我的(0)");
            return;
        }

        // The counting queries run off the UI thread. The presenter and region are checked again
        // because they can be cleared before this runs.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (presenter == null || chosenRegion == null)
                    return;
                int count = 0;
                int countMy = 0;

                // With more than one chosen region, the counts cover all their codes. The totals
                // are also written back to the lower-level task record for taskInfo.f_bizid. A
                // single region is counted by its own code, and nothing is stored.
                if(choseRegionList.size()>1){
                    CopyOnWriteArrayList<String> xzqdms = new CopyOnWriteArrayList<>();

                    for (RegionEntity entity :choseRegionList){
                        xzqdms.add(entity.getCode());
                    }

                    count = presenter.getTubanSizeByXzqdms(xzqdms,regionFilterList); // 当前区域下的所有图斑数量
                    countMy = presenter.getMyTubanSizeByXzqdms(xzqdms,choseRegionList);

                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                    lownerConfigInfo.totolTuben = count;
                    lownerConfigInfo.myTuban = countMy;
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                }else{
                    count = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList); // 当前区域下的所有图斑数量
                    countMy = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList);
                }

                // These are copied into finals so the UI-thread runnable can capture them.
                final int allCount = count;
                final int myCount = countMy;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The layout may have been hidden, or its views released, while counting
                        // ran. In that case the update is skipped.
                        if (!isVisible() || tv_task_tb_all == null || tv_task_tb_my == null) return;
                        tv_task_tb_all.setText("全部(" + allCount + ")");
                        tv_task_tb_my.setText("我的(" + myCount + ")");
                    }
                });
            }
        });
    }


    /**
     * 刷新任务数量
     */
    private void refreshTaskNum() {
        if (presenter == null) return;
        if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
            tv_task_tb_all.setText("全部(0)");
            tv_task_tb_my.setText("我的(0)");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (presenter == null || chosenRegion == null)
                    return;
                int count = 0;
                int countMy = 0;
                // This counts the same way as refreshTuBanNums. With several regions, the totals
                // are also stored on the lower-level task record.
                if(choseRegionList.size()>1){
                    CopyOnWriteArrayList<String> xzqdms = new CopyOnWriteArrayList<>();
                    for (RegionEntity entity :choseRegionList){
                        xzqdms.add(entity.getCode());
                    }
                    count = presenter.getTubanSizeByXzqdms(xzqdms,regionFilterList);
                    countMy = presenter.getMyTubanSizeByXzqdms(xzqdms,choseRegionList);
                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                    lownerConfigInfo.totolTuben = count;
                    lownerConfigInfo.myTuban = countMy;
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                }else{
                    count = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList);
                    countMy = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList);
                }
                final int allCount = count;
                final int myCount = countMy;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisible() || tv_task_tb_all == null || tv_task_tb_my == null) return;
                        tv_task_tb_all.setText("全部(" + allCount + ")");
                        tv_task_tb_my.setText("我的(" + myCount + ")");
                    }
                });
            }
        });
    }


    private void refreshManageView(boolean bManage) {
        if (bManage) {
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            // The receive action is shown only for mode 2 tasks while the "all" tab is selected.
            if (taskInfo.f_mode == 2&&view_task_tb_all.isSelected()) {
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            } else {
                configTaskListManageReceive.setVisibility(View.GONE);
            }

            // Tasks whose f_remark is "gzlq" hide the UAV action. Every other value, including
            // null, shows it.
            if("gzlq".equals(taskInfo.f_remark)){
                configTaskListManageUav.setVisibility(View.GONE);
            }else{
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
        }

    }

    private void removeMoreFromFilter(List<SelectEnumDomain> filters) {
        if (filters == null || filters.size() == 0) {
            return;
        }
        // The loop walks from the end, so removing an item never shifts entries that are still to
        // be visited.
        for (int i = filters.size() - 1; i > 0; i--) {
            if (filters.get(i).getEnumDomain().f_name.equals("查看更多")) {
                filters.remove(i);
            }
        }
    }

    private void refreshTimeSortView() {
        // Any sort type other than Desc or Asc gets the neutral sort icon.
        switch (timeSortType) {
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
        }
    }

    private void refreshFilterView() {
        // Enum filters alone mark the list as filtered. Field selections are only checked when
        // there are no enum filters.
        boolean hasFilter = mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0;
        if (!hasFilter && mFilterBean.getFieldEntityList() != null && mFilterBean.getFieldEntityList().size() > 0) {
            // 字段筛选项中有选中值时也算作有筛选
            for (FilterFieldEntity entity : mFilterBean.getFieldEntityList()){
                if (entity.getSelValues() != null && entity.getSelValues().size() > 0){
                    hasFilter = true;
                    break;
                }
            }
        }
        if (hasFilter) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
            // The number shown is the size of the current tuben list, so the list must be updated
            // before this runs.
            tv_filter_num.setText("共筛选出"+tuben.size()+"条");
            tv_filter_num.setVisibility(View.VISIBLE);
            // 2秒后隐藏筛选数量提示
            l_2.H(2L, TimeUnit.SECONDS).x(j8.a_2.a()).C(new l8.g_2<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    tv_filter_num.setVisibility(View.GONE);
                }
            });
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }


    /**
     * For locally created spots, this fills in f_xzqdmsys from the centre of the spot's shape. It
     * only does so when the field does not already hold a 12-digit numeric code.
     */
    private void refreshLocalXzqsmsys(){
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> localTubanList = presenter.getLocalCreateTuban(strErr);
                if(CollectionUtil.isNotEmpty(localTubanList)){
                    for (ConfigTaskTuban tb:localTubanList){
                        String shape = null,id = null,xzqdm = null;
                        // The field scan stops once three matches on f_shape, f_id or f_xzqdmsys
                        // have been counted. Any of these that is not found stays null.
                        int findNum = 0;
                        for(TaskField taskField:tb.getTaskFields()){
                            if (taskField.f_fieldname.equals("f_shape")){
                                if (taskField.getValue() == null)
                                    shape = null;
                                else
                                    shape = (String)taskField.getValue();
                                findNum++;
                            }else if (taskField.f_fieldname.equals("f_id")){
                                if (taskField.getValue() == null)
                                    id = null;
                                else
                                    id = (String)taskField.getValue();
                                findNum++;
                            }else if (taskField.f_fieldname.equals("f_xzqdmsys")){
                                if (taskField.getValue() == null)
                                    xzqdm = null;
                                else
                                    xzqdm = (String)taskField.getValue();
                                findNum++;
                            }
                            if (findNum == 3)
                                break;
                        }

                        // A value like "123456789012" is kept as it is. A null value, a shorter
                        // code or one with letters is looked up again.
                        if (xzqdm != null && xzqdm.length() == 12 && StringUtil.isNumeric(xzqdm)){
                            // 已有12位数字行政区代码，无需更新
                        }else{
                            // Without both a shape and an id, no code can be looked up or saved,
                            // so the record is left unchanged.
                            if (!TextUtils.isEmpty(shape) && !TextUtils.isEmpty(id)){
                                // A null centre, for example from a shape that cannot be read,
                                // skips this spot.
                                GeoPoint ct = MapUtil.getCenterPoint(shape);
                                if (ct != null){
                                    MapPos mCenter = PubDef.GeoPointToMapPos84(ct);
                                    StringBuffer sbXzqdm = new StringBuffer();
                                    // The code is saved only when the lookup succeeds and returns
                                    // a non-empty code. Lookup and update errors are appended to
                                    // strErr.
                                    if (mApp.getSurveyLogic().getVillageCode(sbXzqdm , mCenter.getX(),mCenter.getY(),strErr) && sbXzqdm.length() > 0){
                                        presenter.updateXzqdmsys(id,sbXzqdm.toString(),strErr);
                                    }

                                }

                            }
                        }
                    }
                }
            }
        });
    }
}
