/*
 * Lists a tuban's base fields (f_isbase == 1) through ConfigTaskJbxxAdapter, writes the adapter's
 * edited strings back into the TaskField values, and reports whether any edit differs from the
 * stored value. The constructor reads the editability flag from f_ismycreate and, when the task's
 * f_ywlx is 2, turns on a screenshot section. onCreateView builds the views and then loads the
 * data. For that section, the image URL and capture time are fetched on a worker thread and shown
 * on the UI thread. The refreash methods save pending edits, overwrite one field, and reload the
 * list.
 */
package com.garralin.cloudquery_gansu.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_gansu.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_gansu.widget.scroll.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配置任务图斑的基本信息，用于显示基本字段。
 */
public class ConfigTaskJbxxFragment extends BaseJbxxFragment {
    /**
     * Name of the field whose Integer value decides whether this fragment saves and compares
     * edits.
     */
    private static final String F_ISMYCREATE = "f_ismycreate";
    private View rootView;
    private ConfigTaskTuban tuban;
    private ConfigTaskJbxxAdapter jbxxAdapter;
    private RecyclerView configTaskRecycler;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ScrollLayout scrollLayout;
    private ContentScrollView scroll_view;
    /**
     * Only the value 1 enables save and checkChange; it is also handed to the adapter.
     */
    private int isMyCreate;
    protected SurveyApp mApp;
    private LinearLayout ll_tbjt;
    private TextView tv_tbjt_time;
    private ImageView iv_tbjt;
    private String id;
    /**
     * Receives error text from getTbgstByIds, which is appended to the failure toast.
     */
    private StringBuffer strErr=new StringBuffer();
    private boolean isTbjt=false;
    private ConfigTaskInfo taskInfo;
    public ConfigTaskJbxxFragment() {
        // Required empty public constructor
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskJbxxFragment(ConfigTaskInfo taskInfo,ConfigTaskTuban tuban,SurveyApp mApp,ScrollLayout scrollLayout){
        this.taskInfo=taskInfo;
        this.tuban=tuban;
        this.mApp=mApp;
        this.scrollLayout=scrollLayout;
        // Stops at the first f_ismycreate field that has a non-null value.
        for (TaskField field : tuban.getTaskFields()) {
            if(field.f_fieldname.equals(F_ISMYCREATE) && field.getValue() != null){
                // The f_ismycreate value must be an Integer for this cast. If the field is absent
                // or null, isMyCreate stays 0 and edits are neither saved nor checked.
                isMyCreate=(int) field.getValue();
                break;
            }
        }

        // Business type 2 shows the screenshot section and triggers the fetch in initData.
        if(taskInfo.f_ywlx==2){
            isTbjt=true;
        }
    }

    @Override
    public void setOriginPrj(TaskPrj task) {
    }

    /**
     * 初始化控件
     */
    private void initView() {
        scroll_view = (ContentScrollView) rootView.findViewById(R.id.jb_scroll_view);
        configTaskRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
        // The adapter receives isMyCreate here, so the constructor's field scan must have run
        // before the view is created.
        jbxxAdapter = new ConfigTaskJbxxAdapter(isMyCreate);
        configTaskRecycler.setAdapter(jbxxAdapter);
        ll_tbjt = (LinearLayout)rootView.findViewById(R.id.ll_tbjt);
        tv_tbjt_time = (TextView)rootView.findViewById(R.id.tv_tbjt_time);
        iv_tbjt=(ImageView)rootView.findViewById(R.id.iv_tbjt);
    }

    /**
     * 总的初始化数据
     */
    private void initData() {
        // If the tuban has no field list, this stays empty and an empty list is shown.
        List<TaskField> basefield = new ArrayList<>();
        List<TaskField> taskFields = tuban.getTaskFields();
        if (taskFields != null) {
            for (TaskField taskfield : taskFields) {
                if (1 == taskfield.f_isbase) {
                    basefield.add(taskfield);
                }
            }
        }

        if (jbxxAdapter != null) {
            // Clears pending edits before reloading; the refreash methods call save first, so
            // their edits are written back before this clears them.
            jbxxAdapter.contents.clear();
        } else {
            return; // no view yet: onCreateView fills the list
        }

        jbxxAdapter.setDatas(basefield);

            if(isTbjt){
                for (TaskField taskFiled : taskFields) {
                    if (taskFiled.f_fieldname.equals("f_id")) {
                        // The id is used as the key for the screenshot request.
                        id=String.valueOf(taskFiled.getValue());
                        break;
                    }
                }
                ll_tbjt.setVisibility(View.VISIBLE);

                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        final StringBuffer imageUrl=new StringBuffer();
                        final StringBuffer time=new StringBuffer();
                        // This network call blocks, so it runs off the UI thread; it returns the
                        // URL and time by filling the two StringBuffers.
                        final boolean success = mApp.getSurveyLogic().getTbgstByIds(id, imageUrl, time, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached while the request ran;
                                // without an Activity, Glide and the toast cannot be used, so the
                                // result is dropped.
                                if(getActivity()==null){
                                    return;
                                }
                                if(success){
                                    tv_tbjt_time.setText("影像拍摄时间："+time.toString());
                                    // The placeholder shows until the bitmap arrives; the image is
                                    // then centre-cropped into the view.
                                    Glide.with(getActivity())
                                            .asBitmap()
                                            .load(imageUrl.toString())
                                            .apply(new RequestOptions()
                                                    .placeholder(R.drawable.default_pic)
                                                    .centerCrop())
                                            .into(iv_tbjt);
                                }else {
                                    ToastUtil.showMsg(getActivity(),"获取图斑截图失败！"+strErr.toString());
                                }

                            }
                        });
                    }
                });
            }

    }

    /**
     * 初始化点击事件
     */
    private void initClick() {

    }

    @Override
    public void save(TaskPrj task) {
            // The task argument is not read; the refreash methods pass null. Each edited key is
            // matched by name to a TaskField and converted by its type; for example, "decimal"
            // with "12.5" stores 12.5 as a Double, with 0.0 given as the default. Keys with no
            // matching field are ignored.
            if (jbxxAdapter != null&&isMyCreate==1) {
                HashMap<String, String> contents = jbxxAdapter.contents;
                for (String field : contents.keySet()) {
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(field)) {
                            switch (taskField.f_fieldtype) {
                                case "decimal":
                                case "double":
                                    taskField.setValue(StringUtil.getDouble(contents.get(field), 0.0));
                                    break;
                                case "int4":
                                case "int":
                                    taskField.setValue(StringUtil.getInt(contents.get(field), 0));
                                    break;
                                case "varchar":
                                case "text":
                                    taskField.setValue(contents.get(field));
                                    break;
                                default:
                                    taskField.setValue(contents.get(field));
                                    break;
                            }
                            // Only the first field with a matching name is updated.
                            break;
                        }
                    }

                }
            }
    }

    /**
     * 检查基本信息是否有修改
     */
    @Override
    public boolean checkChange() {
        // Compares each edited string with the stored value's toString and returns true at the
        // first difference. For example, a stored Integer 3 and the edit "3" match, but a stored
        // Double 12.0 shows as "12.0", so the edit "12" counts as a change.
        if (jbxxAdapter != null && isMyCreate == 1) {
            HashMap<String, String> contents = jbxxAdapter.contents;
            for (String field : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(field)) {
                        if (!contents.get(field).equals(
                                taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString()))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_jbxx, container, false);
        // initView must run first, because initData returns early while the adapter is null.
        initView();
        initData();
        initClick();
        return rootView;
    }

    /**
     * 显示时关联滚动视图
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment becomes visible, the shared ScrollLayout is pointed at this
        // fragment's own scroll view.
        if (hidden == false) {
            scrollLayout.setAssociatedScrollView(scroll_view);
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // Only stored here; nothing else in this class reads it.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void refreashTbmj(double area) {
        // Saving first copies pending edits into the fields, so initData's clearing of the
        // adapter's contents does not lose them.
        this.save(null);
        for (TaskField task : tuban.getTaskFields()) {
            if (task.f_fieldname.equals("f_tbmj")) {
                // Stores the area as a Double; initData then rebuilds the list and, for type-2
                // tasks, fetches the screenshot again.
                task.setValue(area);
                break;
            }
        }
        initData();
    }

    public void refreashXzqdm(String area) {
        // Same sequence as refreashTbmj, but writes a String into f_xzqdm.
        this.save(null);
        for (TaskField task : tuban.getTaskFields()) {
            if (task.f_fieldname.equals("f_xzqdm")) {
                task.setValue(area);
                break;
            }
        }
        initData();
    }
}
