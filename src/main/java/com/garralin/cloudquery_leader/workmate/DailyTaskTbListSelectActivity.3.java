package com.garralin.cloudquery_leader.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.wenld.multitypeadapter.CommonAdapter;

import app.db2.TaskDao;
import com.garralin.cloudquery_leader.util.ClickCallback;
import app.recycler.ItemViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This one formatter is shared by every row. SimpleDateFormat is not thread-safe, so format
     * only on one thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    //-------------------业务模块--------------------
    private List<BizRoot> bizList = new ArrayList<>();

    // 配置任务图斑列表
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    //-------------------顶部的时间排序属性--------------------
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private StringBuffer strErr = new StringBuffer();
    private CommonAdapter commonAdapter;

    /**
     * 切换时间排序类型（降序与升序之间切换）
     */
    private void changeTimeSortType() {
        // The filter is set to DESC before the branch, so if timeSortType is neither Desc nor Asc,
        // the filter still ends up DESC while timeSortType stays as it was.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        initDatas();
    }

    /**
     * The title's right button is marked selected only when at least one item is chosen. For
     * TaskBiz the adapter items are checked; for LownerConfigInfo the tuben list is checked.
     */
    private void checkSendBt() {
        boolean isSelectItem = false;
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz) {
                if (commonAdapter != null) {
                    List list = commonAdapter.getItems();
                    if (CollectionUtil.isNotEmpty(list)) {
                        // The first item's type decides how every item is cast, so the adapter
                        // list must hold only Gallery or only TaskPrj. A mixed list throws
                        // ClassCastException.
                        Object object = list.get(0);
                        if (object instanceof Gallery) {
                            for (Object entity : list) {
                                Gallery gallery = (Gallery) entity;
                                if (gallery.isSelected()) {
                                    isSelectItem = true;
                                    break;
                                }
                            }
                        } else if (object instanceof TaskPrj) {
                            for (Object entity : list) {
                                TaskPrj task = (TaskPrj) entity;
                                if (task.isSelect()) {
                                    isSelectItem = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (mBizRoot instanceof LownerConfigInfo) {
                if (CollectionUtil.isNotEmpty(tuben)) {
                    for (ConfigTaskTuban tb : tuben) {
                        if (tb.isChose()) {
                            isSelectItem = true;
                            break;
                        }
                    }
                }
            }
        }
        if (isSelectItem) {
            titleRightTv.setSelected(true);
        } else {
            titleRightTv.setSelected(false);
        }
    }

    private FilterBean mFilterBean;// 查询过滤条件

    /**
     * 从本地数据库得到业务列表
     */
    private void getBizsFromDb() {
        bizList.clear();
        BizRoot waiygg = TaskDao.getInstance(getApplicationContext()).getTaskBiz("6", strErr);
        if (null != waiygg) {
            // The saved order is read from preferences under the biz id, with 999 as the default.
            Integer order = (Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", "6", 999);
            waiygg.setOrder(order);
            if (waiygg.getOrder() < 0) {
                waiygg.setOrder(999);
            }
            bizList.add(waiygg);
        }
        // 本地数据库文件存在的配置任务模块
        List<LownerConfigInfo> data = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isNotEmpty(data)) {
            for (int index = 0; index < data.size(); index++) {
                LownerConfigInfo configInfo = data.get(index);
                // A config module is listed only when its local database path is set and the file
                // exists.
                if (!TextUtils.isEmpty(configInfo.locaDbpath)) {
                    File file = new File(configInfo.locaDbpath);
                    if (file.exists()) {
                        Integer order = (Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", configInfo.lowerId, 999);
                        configInfo.setOrder(order);
                        if (configInfo.getOrder() < 0) {
                            configInfo.setOrder(999);
                        }
                        bizList.add(configInfo);
                    }
                }
            }
        }
        Collections.sort(bizList, new Comparator<BizRoot>() {

            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                // Orders come from saved settings, where a missing value gives 999 and a negative
                // value is raised to 999. Items with no saved order therefore sort after any item
                // given an order below 999.
                return o1.getOrder() - o2.getOrder();
            }
        });
        // The lowest-order entry becomes the current biz. If the list is empty, mBizRoot is left
        // unchanged.
        if (bizList.size() > 0) {
            mBizRoot = bizList.get(0);
        }
    }

    // 动态获取搜索提示语
    private String getSearchHint(List<TaskGroupInfo> groups) {
        // Non-empty aliases are joined with "或". For example, aliases A and B give "请输入A或B". The
        // method returns null for null or empty groups, or when no alias is set.
        if (null != groups && groups.size() != 0) {
            String hintText = "";
            for (TaskGroupInfo group : groups) {
                if (!TextUtils.isEmpty(group.f_alias)) {
                    if (TextUtils.isEmpty(hintText)) {
                        hintText += group.f_alias;
                    } else {
                        hintText += "或" + group.f_alias;
                    }
                }
            }

            if (!TextUtils.isEmpty(hintText)) {
                return "请输入" + hintText;
            }
        }

        return null;
    }

    private void adapterConvert(ItemViewHolder holder, final TaskPrj item, int position) {
        View viewContent = holder.getView(R.id.list_item_layout);

        ImageView ivPhoto = (ImageView) viewContent.findViewById(R.id.item_task_prj_iv);
        TextView tvLower = (TextView) viewContent.findViewById(R.id.item_task_prj_tv);
        ivPhoto.setVisibility(View.GONE);
        tvLower.setVisibility(View.GONE);

        ImageView ivNum = (ImageView) viewContent.findViewById(R.id.item_task_num_iv);
        TextView tvNum = (TextView) viewContent.findViewById(R.id.item_task_num_tv);
        String index = String.valueOf(position + 1);
        // Text size follows the digit count of the 1-based index: 4 digits give 16 and 5 digits
        // give 13. Any other length gives 22, so position 999 shows "1000" at 16.
        tvNum.setTextSize(index.length() == 4 ? 16 : index.length() == 5 ? 13 : 22);
        tvNum.setText(index);

        final ImageView selectIv = (ImageView) holder.getView(R.id.select_iv_left);
        TextView tvName = (TextView) viewContent.findViewById(R.id.item_task_prj_name_tv);
        TextView tvTime = (TextView) viewContent.findViewById(R.id.item_task_prj_time_tv);
        TextView tvArea = (TextView) viewContent.findViewById(R.id.item_task_prj_area_tv);
        TextView tvStatus = (TextView) viewContent.findViewById(R.id.item_task_prj_state_tv);
        TextView tvDcStatus = (TextView) viewContent.findViewById(R.id.item_task_prj_dcstate_tv);

        // 状态
        String state = Gallery.getStrState(item.getState());
        tvStatus.setText(state);
        // Default colours: state 1 is blue, 2 is green, and anything else is red.
        switch (item.getState()) {
            case 1:
                tvStatus.setTextColor(0xff4287ff);
                break;
            case 2:
                tvStatus.setTextColor(0xff2aa300);
                break;
            default:
                tvStatus.setTextColor(0xffff5858);
                break;
        }

        String prjName;
        // For biz "5" the item must be a TaskXfjbPrj, or this cast throws. Until a code exists,
        // the placeholder text is shown.
        if ("5".equals(mTaskBiz.getId())) {
            TaskXfjbPrj xfjb = (TaskXfjbPrj) item;
            prjName = StringUtil.getString(xfjb.getCode(), "编号（提交后生成）");
        } else if ("6".equals(mTaskBiz.getId())) {
            // 没有名称时显示地址
            if (!TextUtils.isEmpty(item.getPrjName())) {
                prjName = item.getPrjName();
            } else {
                // For biz "6" an item with no name must be a TaskDczfPrj, since it is cast with no
                // instanceof check.
                TaskDczfPrj dczf = (TaskDczfPrj) item;
                prjName = StringUtil.getString(dczf.getAddress(), "");
            }
        } else {
            prjName = StringUtil.getString(item.getPrjName(), "");
        }
        tvName.setText(prjName);

        selectIv.setImageResource(item.isSelect() ? R.drawable.snap_select__s : R.drawable.snap_select);
        selectIv.setSelected(item.isSelect());

        // 时间
        long createTime = StringUtil.getLong(item.getCreateTime(), 0);

        if ("6".equals(mTaskBiz.getId())) {
            // The time is set only for TaskDczfPrj items. Any other item keeps whatever text the
            // recycled view already holds.
            if (item instanceof TaskDczfPrj) {
                TaskDczfPrj task = (TaskDczfPrj) item;
                long assignTime = StringUtil.getLong(item.getAssignTime(), 0);
                // 来源类型为1时显示创建时间，否则优先显示分配时间
                if (1 == task.getSourceType()) {
                    if (createTime == 0) {
                        tvTime.setText("");
                    } else {
                        tvTime.setText(sdf.format(new Date(createTime)));
                    }
                } else if (assignTime > 0) {
                    tvTime.setText(sdf.format(new Date(assignTime)));
                } else {
                    if (createTime <= 0) {
                        tvTime.setText("");
                    } else {
                        tvTime.setText(sdf.format(new Date(createTime)));
                    }
                }

            }

            tvDcStatus.setVisibility(View.VISIBLE);
            // For biz "6" the status text set above is replaced by the submit state, and the
            // survey state goes in tvDcStatus. Submit state 0 is red and any other value is green.
            tvStatus.setText(Gallery.getStrTjState(item.getTjState()));
            tvDcStatus.setText(Gallery.getStrDcState(item.getState()));
            // Survey state colours: 1 is green, 4 is blue, and anything else is red.
            switch (item.getState()) {
                case 1:
                    tvDcStatus.setTextColor(0xff2aa300);
                    break;
                case 4:
                    tvDcStatus.setTextColor(0xff4287ff);
                    break;
                default:
                    tvDcStatus.setTextColor(0xffff5858);
                    break;
            }
            if (item.getTjState() == 0) {
                tvStatus.setTextColor(0xffff5858);
            } else {
                tvStatus.setTextColor(0xff2aa300);
            }
        } else {
            if (createTime == 0) {
                tvTime.setText("");
            } else {
                tvTime.setText(sdf.format(new Date(createTime)));
            }

            tvDcStatus.setVisibility(View.GONE);
        }

        // The empty Gallery is filled in by loadTaskLastPic. This runs a database lookup every
        // time a row is bound.
        Gallery pic = new Gallery();

        // 获取任务最新的一张图片
        TaskDao.getInstance(mContext.getApplicationContext()).loadTaskLastPic(item.getId(), item.getBizId(), pic, strErr);
        if (TextUtils.isEmpty(pic.getLastPicPath())) {
            ivPhoto.setImageResource(R.drawable.default_pic);
        } else {
            // The default picture shows while loading, and the error picture shows if the load
            // fails.
            Glide.with(mContext)
                    .load(pic.getLastPicPath())
                    .apply(new RequestOptions().centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic))
                    .into(ivPhoto);
        }

        // An empty area is shown in red as not yet drawn. Otherwise the value is shown in mu.
        if (TextUtils.isEmpty(item.getArea())) {
            tvArea.setTextColor(0xffff5858);
            tvArea.setText("未勾绘");
        } else {
            tvArea.setTextColor(0xff999999);
            tvArea.setText(StringUtil.getString(item.getArea(), "0") + "亩");
        }

        // 点击切换选中状态
        viewContent.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                boolean select = item.isSelect();
                item.setSelect(!select);
                selectIv.setImageResource(item.isSelect() ? R.drawable.snap_select__s : R.drawable.snap_select);
                checkSendBt();
            }
        });

        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = item.isSelect();
                item.setSelect(!select);
                selectIv.setImageResource(item.isSelect() ? R.drawable.snap_select__s : R.drawable.snap_select);
                checkSendBt();
            }
        });
    }

    class AddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no bizid are ignored. The list reloads only for the biz currently
            // shown.
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                    initDatas();
                }
            }
        }
    }

    class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no bizid are ignored. The list reloads only for the biz currently
            // shown.
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                    initDatas();
                }
            }
        }
    }

    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private AddBroadcastReceiver mAddBroadcastReceiver;
    private BizRoot mBizRoot;
    private TextView titleRightTv;
    private TaskBiz mTaskBiz;

    /**
     * The null checks make each receiver register at most once. They are registered on mContext,
     * so they must be unregistered on that same context.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new UploadBroadcastReceiver();
            IntentFilter filter = new IntentFilter("task.uploaded");
            mContext.registerReceiver(mUploadBroadcastReceiver, filter);
        }

        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new AddBroadcastReceiver();
            IntentFilter filter = new IntentFilter("task.change");
            mContext.registerReceiver(mAddBroadcastReceiver, filter);
        }
    }

}
