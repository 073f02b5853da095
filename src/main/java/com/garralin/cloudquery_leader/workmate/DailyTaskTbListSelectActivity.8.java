package com.garralin.cloudquery_leader.workmate;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;

/**
 * 即时通信中 分享项目、图斑 数据 列表选择界面
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {

    // =========================项目排序用到的表现对象==========================
    // 标题
    private TextView tv_title;

    // 筛选
    private TextView tv_filter;
    // 筛选出条数提示控件
    private TextView tv_filter_num;

    // 时间排序
    private ImageView iv_sort_time;
    // 按搜索关键字
    private GwEditText et_searchkey;

    // 分享对象 Personal
    private List<Personal> personalList;
    // 分享对象 WorkGroup
    private List<WorkGroup> workGroupList;
    // 分享对象 userId
    private List<String> targetUserIds;

    // 排序-全部/新发/我的控件
    private View view_dczf_all, view_dczf_xf, view_dczf_my, view_dczf_divider;

    // 时间排序对应的控件
    private View view_sort_time;

    // ================================================================

    // 当前显示的任务配置
    private LownerConfigInfo mConfigInfo;
    private ConfigTaskInfo taskInfo;

    private List<TaskField> taskFields;

    private String tableName;

    private ConfigTaskDataManager taskDataManager;

    // 筛选器
    private FilterBean mFilterBean;

    private List<TaskGroupInfo> listGroupInfos;

    private List<TaskGroupInfo> searchGroupInfos;

    private List<TaskGroupInfo> filterGroupInfos;

    // 时间排序类型
    private SortType timeSortType = DEF_TIME_SORTTYPE;

    // 筛选出的条数
    private int count;

    // 即时通信的类型——个人或群
    private int m_ChatType;

    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity.
     */
    private Handler handler = new Handler();

    /**
     * Error text buffer shared by every data and share call, and shown in toasts when they fail.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Hides the "共筛选出 N 条" hint after the delay posted in refreshFilterView.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * 显示/隐藏筛选部分
     */
    private void refreshFilterView() {
        // A lone "我的" or "内业web端下发" entry does not count as user filtering, so the label stays
        // plain and no count is shown for it.
        if (mFilterBean.getFilters() != null &&
                mFilterBean.getFilters().size() > 0
                && !(mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发")))) {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
            // Cancel any pending hide first so that every refresh shows the count for a full 3000
            // ms.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出" + count + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView, 3000);

        } else {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    /**
     * 时间排序
     */
    private void refreshTimeSortView() {
        // Any state other than Desc or Asc shows the neutral sort icon.
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * 按关键字搜索
     */
    private void searchByName() {
        // A keyword search reloads the whole list through initDatas rather than filtering it in
        // place.
        initDatas();
    }

    /**
     * 发消息
     */
    private void sendConfigTaskMsg(String shareId, String url, ConfigTaskTuban configTaskTuban) {
        // Field names are matched by substring or suffix, so when several fields match, the last
        // one in getTaskFields() wins.
        String heading = "";
        String loc = "";
        String id = "";
        for (TaskField tf : configTaskTuban.getTaskFields()) {
            if (tf.f_fieldname.contains("tbmc")) {
                heading = "" + tf.getValue();
            }
            if (tf.f_fieldname.contains("xzqmc")) {
                loc = "" + tf.getValue();
            }
            if (tf.f_fieldname.endsWith("f_id")) {
                id = "" + tf.getValue();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", "" + id);
            json.put("bizId", "" + taskInfo.f_bizid);
            json.put("heading", "" + heading);
            json.put("loc", "" + loc);
            json.put("username_from", "" + app.getUserName());
            json.put("image_url", "" + url);
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        // Type 7 marks a tuban share, and the task's business name goes along with it.
        if (!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, json.toString(), 7, shareId, taskInfo.f_bizname, strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * This is a field shared by both sendSingleShare overloads. When a call skips its media
     * branch, the value left by an earlier call decides whether a result message is posted at the
     * end.
     */
    private boolean canShareDirect = true;

    // 分享类型，5代表项目，7代表图斑
    private int mShareType = 5;

    /**
     * 项目分享——发送单个图斑
     */
    private void sendSingleShare(ConfigTaskTuban tuban) {
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();
        boolean bShareRet = false;
        // Only tuban shares (type 7) look up media here. For other types, only the canShareDirect
        // check below runs.
        if (mShareType == 7) {
            // The gallery id is the first field whose name ends with "f_id". sendConfigTaskMsg
            // instead keeps the last match.
            String MediaGalleryID = null;
            for (TaskField tf : tuban.getTaskFields()) {
                if (tf.f_fieldname.endsWith("f_id")) {
                    MediaGalleryID = (String) tf.getValue();
                    break;
                }
            }
            if (!TextUtils.isEmpty(MediaGalleryID)) {
                String strWhere = "f_galleryid = ?";
                String[] whereArgs = new String[]{MediaGalleryID};
                List<Media> mediaList = taskDataManager.selectMedias(strWhere, whereArgs, null, null, strErr);
                // A null list means the media query failed. Then nothing is shared here, bShareRet
                // stays false, and message 4 follows if canShareDirect is still true.
                if (mediaList != null) {
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;
                        try {

                            JSONObject prj = new JSONObject();
                            prj.put("info", taskInfo.getShareJson());
                            JSONObject tubanJson = tuban.getShareJson();
                            // With no media, the tuban is shared at once with an empty "list"
                            // array.
                            tubanJson.put("list", new JSONArray());
                            prj.put("tb", tubanJson);
                            // Chat type 1 targets user ids and 2 targets work group ids. Any other
                            // value leaves bShareRet false.
                            if (m_ChatType == 1) {
                                bShareRet = app.getSurveyLogic().shareGallery(shareId, MediaGalleryID, prj.toString(), 1, targetUserIds, imageUrl, strErr);
                            } else if (m_ChatType == 2) {
                                bShareRet = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, MediaGalleryID, prj.toString(), 1, targetUserIds, imageUrl, strErr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When media exist, the share is deferred until the upload finishes, and
                        // the upload manager reports through mHandler. shareId and imageUrl are
                        // still empty here because no share call has run yet.
                        canShareDirect = false;
                        Bundle data = new Bundle();
                        data.putSerializable("configTuban", tuban);
                        data.putString("shareId", shareId.toString());
                        data.putString("imageUrl", imageUrl.toString());
                        ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(app, mediaList, tuban, mHandler, data, strErr);
                    }
                }
            }

        }
        // Message 3 carries the tuban and the share result. Message 4 means failure, including a
        // failed share call, an unknown chat type or a caught exception.
        if (canShareDirect) {
            if (bShareRet) {
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putSerializable("configTuban", tuban);
                data.putString("shareId", shareId.toString());
                data.putString("imageUrl", imageUrl.toString());
                msg.setData(data);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 分享项目单个分享
     */
    private void sendSingleShare(TaskDczfPrj prj, TaskDczfTb tb) {
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();
        boolean bShareRet = false;
        // Only project shares (type 5) are handled by this overload.
        if (mShareType == 5) {
            ArrayList<Media> mediaList = new ArrayList<>();
            // The media lookup uses the tb id, but the share below is keyed by the prj id. If
            // loading fails, nothing is shared in this branch.
            if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(tb.getId(), mediaList, strErr)) {
                if (CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        JSONObject info = new JSONObject();
                        JSONObject prjJson = prj.getShareJson();
                        JSONObject tbJson = tb.getShareJson();
                        tbJson.put("list", new JSONArray());
                        prjJson.put("tb", tbJson);
                        info.put("prj", prjJson);
                        if (m_ChatType == 1) {
                            bShareRet = app.getSurveyLogic().shareGallery(shareId, prj.getId(), info.toString(), 1, targetUserIds, imageUrl, strErr);
                        } else if (m_ChatType == 2) {
                            bShareRet = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, prj.getId(), info.toString(), 1, targetUserIds, imageUrl, strErr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same deferral as the config-task overload: this path uploads through
                    // UptmpDbManager and hands over prj and tb instead of a config tuban.
                    canShareDirect = false;
                    Bundle data = new Bundle();
                    data.putSerializable("prj", prj);
                    data.putSerializable("tb", tb);
                    data.putString("shareId", shareId.toString());
                    data.putString("imageUrl", imageUrl.toString());
                    UptmpDbManager.getInstance(mContext).uploadMediaBatch(app, mediaList, tb, mHandler, data, strErr);
                }
            }
        }
        if (canShareDirect) {
            if (bShareRet) {
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putSerializable("prj", prj);
                data.putSerializable("tb", tb);
                data.putString("shareId", shareId.toString());
                data.putString("imageUrl", imageUrl.toString());
                msg.setData(data);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 分享中调用——向群聊或会话中发送分享消息
     */
    private void sendTaskDczfMsg(String shareId, String url, TaskDczfPrj prj) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", prj.getId());
            json.put("heading", prj.getPrjName());
            json.put("loc", prj.getAddress());
            // The project share message always sends an empty type.
            json.put("type", "");
            json.put("username_from", app.getUserName());
            json.put("image_url", "" + url.toString());
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        // Type 5 marks a project share, sent with an empty business name.
        if (!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList,
                json.toString(), 5, shareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * 设置数据(获取任务项目数据)
     */
    private void setData(LownerConfigInfo info, FilterBean filterBean) {
        this.mConfigInfo = info;
        this.mFilterBean = filterBean;
        // Only the first key produced by iterating the map is used as the task configuration.
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(mConfigInfo.locaDbpath);
        if (configInfos != null && configInfos.size() != 0) {
            for (ConfigTaskInfo cti : configInfos.keySet()) {
                taskInfo = cti;
                taskFields = configInfos.get(cti);
                break;
            }
            if (taskInfo == null) {
                ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                return;
            }

            ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().
                    getConfigTaskGroupHelper(mConfigInfo.locaDbpath, taskInfo.f_tablename);
            // If there is no helper or no group table, the group lists keep their previous values,
            // which are null on first load, and the search hint falls back to the default.
            if (helper != null) {
                if (helper.checkGroupExist()) {
                    listGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                    searchGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                    filterGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                }
            }
            // 获取数据库
            String locaDbpath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
            // tableName holds the full database file path, not the bare table name.
            tableName = locaDbpath;
            taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, locaDbpath, taskInfo.f_tablename, taskFields);
            tv_title.setText(StringUtil.getString(mConfigInfo.configTaskName, ""));
            String searchHint = getSearchHint(searchGroupInfos);
            if (TextUtils.isEmpty(searchHint)) {
                et_searchkey.setHint("请输入名称");
            } else {
                et_searchkey.setHint(searchHint);
            }

            // This guarantees that mFilterBean and its filter list are non-null, which
            // refreshFilterView relies on.
            if (mFilterBean == null) {
                mFilterBean = new FilterBean();
            }
            if (mFilterBean.getFilters() == null) {
                ArrayList<String> filters = new ArrayList<>();
                mFilterBean.setFilters(filters);
            }
            // 只显示时间排序
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
        } else {
            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
        }

    }

}
