/*
 * Shows and edits the fields flagged as base fields of one ConfigTaskTuban record, in a vertical
 * RecyclerView backed by ConfigTaskJbxxAdapter. Edits live in the adapter's contents map of field
 * name to text. save copies them back into the record's TaskField values, converting each by its
 * declared type, and checkChange compares the map with those values. Each refreash method saves
 * pending edits, overwrites one named field, then rebuilds the list, so typed input survives. A
 * global layout listener estimates whether the soft keyboard is open and reports it to a
 * registered listener.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ConfigTaskJbxxFragment extends BaseJbxxFragment {
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private RecyclerView configTaskRecycler;
    private ConfigTaskJbxxAdapter jbxxAdapter;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Read from the f_ismycreate field at construction and handed to the adapter when the view is
     * built.
     */
    private int isMyCreate;
    private static final  String F_ISMYCREATE = "f_ismycreate";

    public ConfigTaskJbxxFragment() {
    }

    /**
     * tb and its field list must be non-null, since the loop reads them before any view exists.
     */
    public @SuppressLint({"NewApi", "ValidFragment"}) ConfigTaskJbxxFragment(ConfigTaskInfo info,ConfigTaskTuban tb) {
        this.taskInfo = info;
        this.tuban = tb;
        for (TaskField field:tuban.getTaskFields()) {
            if (field.f_fieldname.equals(F_ISMYCREATE) && field.getValue() != null){
                // The cast only works if the stored value is an Integer. If no field matches or
                // its value is null, isMyCreate stays 0.
                isMyCreate = (int)field.getValue();
                break;
            }
        }
    }


    private void initClick() {

    }


    @Override
    public boolean checkChange(){
        if (jbxxAdapter != null) {
            HashMap<String, String> map = jbxxAdapter.contents;
            Set<String> keySet = map.keySet();
            for (String  key: keySet
            ) {
                List<TaskField> fieldList = tuban.getTaskFields();

                for (TaskField field: fieldList) {
                    if (field.f_fieldname.equals(key)){
                        String value = map.get(key);
                        Object valueDb = field.getValue();
                        // As strings, a stored Integer 5 matches the text "5", but a Double 5.0
                        // becomes "5.0", so "5" in a decimal field reads as a change.
                        if (valueDb != null) valueDb = valueDb.toString();
                        if (!value.equals(valueDb)){
                            return  true;
                        }
                    }
                }
            }

        }
        return false;
    }
    /**
     * 更新图斑面积到基本信息
     * @param tbmj
     */
    public void refreashTbmj(double tbmj){
        // Saving first moves typed edits into the fields; initData clears the adapter's map, so
        // skipping this would lose them.
        save(null);
        List<TaskField> fieldList = tuban.getTaskFields();
        for (TaskField field: fieldList) {
            if (field.f_fieldname.equals("f_tbmj")){
                field.setValue(tbmj);
                break;
            }
        }
        // Rebuilds the rows from the fields, which now hold the new area; before the view exists
        // only the field value changes.
        initData();
    }
    /**
     * 更新行政区代码到基本信息
     * @param xzq
     */
    public void refreashXzqdm(String xzq){
        // Same save, set, rebuild order as refreashTbmj, applied to f_xzqdm.
        save(null);
        List<TaskField> fieldList = tuban.getTaskFields();
        for (TaskField field: fieldList) {
            if (field.f_fieldname.equals("f_xzqdm")){
                field.setValue(xzq);
                break;
            }
        }
        initData();
    }

    /**
     * 更新行政区名称到基本信息
     * @param xzqmc
     */
    public void refreashXzqmc(String xzqmc){
        // Same save, set, rebuild order as refreashTbmj, applied to f_xzqmc.
        save(null);
        List<TaskField> fieldList = tuban.getTaskFields();
        for (TaskField field: fieldList) {
            if (field.f_fieldname.equals("f_xzqmc")){
                field.setValue(xzqmc);
                break;
            }
        }
        initData();
    }
    /**
     * Keeps only fields whose f_isbase is 1, in stored order. Before onCreateView the adapter is
     * null and nothing is pushed to the list.
     */
    private void initData() {
        List<TaskField> baseList = new ArrayList<>();
        List<TaskField> data = tuban.getTaskFields();
        if (data != null)
        for (TaskField field: data
             ) {
            if (1 == field.f_isbase) baseList.add(field);
        }
        if (jbxxAdapter != null) { // 原实体置空
        // Drops edits not yet saved, which is why every caller saves before rebuilding.
        jbxxAdapter.contents.clear();
        jbxxAdapter.setDatas(baseList);
        }
    }

    private void initView() {
        configTaskRecycler = rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        jbxxAdapter = new ConfigTaskJbxxAdapter(isMyCreate);
        configTaskRecycler.setAdapter(jbxxAdapter);
        // The listener is kept in a field so onDestroyView can remove it.
        configTaskRecycler.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 计算当前窗口可见区域
                    Rect r = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    // 获取屏幕总高度
                    int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();

                    // 计算键盘高度
                    int keypadHeight = screenHeight - r.bottom;

                    // 如果键盘高度超过屏幕高度的1/3，则视为键盘打开
                    boolean isKeyboardOpen = keypadHeight > screenHeight / 3;

                    // 通知键盘状态
                    if (onKeyBoardLister != null){
                        onKeyBoardLister.showBaord(isKeyboardOpen);
                    }
                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_jbxx, container, false);
        // initView must run before initData, because initData fills the list only once the adapter
        // exists.
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            // Set to null so a later teardown skips the removal.
            keyboardLayoutListener = null;
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void save(TaskPrj mPrj) {
        if (jbxxAdapter != null) {
            HashMap<String, String> map = jbxxAdapter.contents;
            Set<String> keySet = map.keySet();
            for (String  key: keySet
            ) {
                List<TaskField> fieldList = tuban.getTaskFields();

                for (TaskField field: fieldList) {
                    if (field.f_fieldname.equals(key)){
                        String value = map.get(key);
                        String  fieldtype = field.f_fieldtype; // 获取类型
                        Object newVal = value;
                        switch (fieldtype){
                            case "varchar":
                            case "text":
                                break;
                            case "int":
                            case "int4":
                                newVal = StringUtil.getInt(value,0);
                                break;
                            case "double":
                            case "decimal":
                                newVal = StringUtil.getDouble(value,0.0);
                                break;
                        }
                        field.setValue(newVal);
                        // Stops at the first match, so a duplicate field name further down the
                        // list is left unchanged.
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void setOriginPrj(TaskPrj prj) {

    }
}
