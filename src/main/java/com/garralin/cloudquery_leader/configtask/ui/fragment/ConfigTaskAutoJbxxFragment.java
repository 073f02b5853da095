/*
 * Builds an editable basic-information form from the TaskField list of a ConfigTaskTuban, and
 * keeps that form in step with the fields. Visible base fields of radio type become GwRadioGroup
 * views. The four choice display types become GwChoseGroup views that open select popups. All
 * other visible base fields go to a RecyclerView adapter that edits them as text. Every view reads
 * and writes the same TaskField objects held by tuban. After any change, the metadata triggers of
 * the changed field set the visibility, editability and value of other fields, and initData
 * rebuilds the whole form; because initData clears the adapter's edited strings, callers copy
 * those strings into the fields first with save(null).
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.MetaInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.MetaInfoBean.TriggersBean;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.config.GwChoseGroup;
import com.garralin.cloudquery_leader.widget.config.GwRadioGroup;
import com.garralin.cloudquery_leader.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.dialog.SelectGroupPopup;
import app.dialog.SelectPopup;

/**
 * Acts as the listener for its own views: GwChoseGroup calls onChoseClick, GwRadioGroup calls
 * onClick and the text adapter calls onCheckMetainfo. Each of these paths ends in
 * checkAndRefreshMetainfo, which rebuilds the form.
 */
public class ConfigTaskAutoJbxxFragment extends BaseJbxxFragment implements GwChoseGroup.OnChoseListener, RadioAdapter.OnRadioClickListener, ConfigTaskJbxxAdapter.onMetainfoListener {
    /**
     * Field name whose stored value is read once, in the constructor, and handed to the text
     * adapter when the views are created.
     */
    private static final String F_ISMYCREATE = "f_ismycreate";
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private StringBuffer strErr = new StringBuffer();
    private ContentScrollView scroll_view;
    private LinearLayout autoUiRoot;
    private RecyclerView configTaskRecycler;
    private ConfigTaskJbxxAdapter jbxxAdapter;
    /**
     * Stays 0 when the no-argument constructor is used or when no f_ismycreate field has a value.
     */
    private int isMyCreate;
    /**
     * Set once a radio or popup choice changes a value. Nothing in this class resets it, so after
     * the first such change checkChange always reports a change.
     */
    private boolean isChange = false;
    /**
     * Both maps are keyed by the TaskField object and are emptied and refilled on every initData.
     * A lookup therefore only finds a view built for the current field list.
     */
    private Map<TaskField, GwRadioGroup> radioViews = new HashMap<>();
    private Map<TaskField, GwChoseGroup> choseViews = new HashMap<>();
    /**
     * Records every view that initData adds to autoUiRoot, so the next rebuild removes exactly
     * those views and never duplicates them.
     */
    private List<View> autoUiViews = new ArrayList<>();
    private ScrollLayout scrollLayout;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private View rootView;
    /**
     * Kept so that onDestroyView can unregister the keyboard listener added in initView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;


    /**
     * Leaves tuban and scrollLayout null. With this constructor initData finds no fields and
     * builds an empty form.
     */
    public ConfigTaskAutoJbxxFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoJbxxFragment(ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.scrollLayout = scrollLayout;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        // Triggers run here through checkMetainfo and not through checkAndRefreshMetainfo. The
        // first only updates field state and never rebuilds views, which matters because
        // onCreateView has not created any views yet. Fields later in the list can override
        // effects that earlier fields set on the same target.
        List<TaskField> tfs = tuban.getTaskFields();
        //首先要判断各个控件联动影响
        for (TaskField tf : tfs) {
            checkMetainfo(tf);
            if (tf.f_fieldname.equals(F_ISMYCREATE) && tf.getValue() != null) {
                // The stored value must be an Integer for this cast to succeed.
                this.isMyCreate = (int) tf.getValue();
            }
        }
    }

    /**
     * Turns a flat dictionary list into selectable items and marks the ones whose f_code matches
     * the field's current value. Returns null, not an empty list, when the dictionary is empty.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> eds, TaskField tf) {
        List<SelectBean> sbs = null;
        if (CollectionUtil.isNotEmpty(eds)) {
            sbs = new ArrayList<>();
            // String.valueOf turns a null value into the text "null", and that text is then
            // compared with the codes like any other value.
            String v = String.valueOf(tf.getValue());
            String[] vs = null;
            // A value without "&" is matched as one whole code. For example "02" marks only the
            // code 02, while "01&03" is split so that both 01 and 03 are marked.
            if (v.contains("&")) {
                vs = v.split("&");
            }
            for (EnumDomain ed : eds
            ) {
                SelectBean sb = null;
                if (vs != null) {
                    boolean isSelect = false;
                    for (String s : vs
                    ) {
                        if (s.equals(ed.f_code)) {
                            isSelect = true;
                            break;
                        }
                    }
                    // The item id is the dictionary f_id, not f_code. The popup callbacks turn the
                    // id back into a code through getEnumDomainByFid.
                    sb = new SelectBean(String.valueOf(ed.f_id), ed.f_name, isSelect);
                } else {
                    sb = new SelectBean(String.valueOf(ed.f_id), ed.f_name, String.valueOf(tf.getValue()).equals(ed.f_code));
                }
                sbs.add(sb);
            }
        }
        return sbs;
    }

    /**
     * 转换分组
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> eds, TaskField tf) {
        List<SelectGroupBean> sgbs = null;
        if (CollectionUtil.isNotEmpty(eds)) {
            sgbs = new ArrayList<>();
            //先转化父节点
            for (EnumDomain ed : eds
            ) {
                if (ed.f_pid == -1) {
                    sgbs.add(new SelectGroupBean(String.valueOf(ed.f_id), ed.f_name));
                }
            }
            //在转化子节点
            if (CollectionUtil.isNotEmpty(sgbs)) {
                for (SelectGroupBean sgb : sgbs
                ) {
                    for (EnumDomain ed : eds
                    ) {
                        if (ed.f_pid == Integer.valueOf(sgb.id)) {
                            List<SelectBean> sbs = sgb.getSelectBeen();
                            if (sbs == null) {
                                sbs = new ArrayList<SelectBean>();
                                sgb.setSelectBeen(sbs);
                            }
                            // This matches each "&"-separated code of the stored value exactly.
                            // With "01&03", codes 01 and 03 are both marked.
                            sbs.add(new SelectBean(String.valueOf(ed.f_id), ed.f_name, Arrays.asList(String.valueOf(tf.getValue()).split("&")).contains(ed.f_code)));
                        }
                    }
                }
            }
        }
        return sgbs;
    }

    private void initClick() {
    }

    /**
     * Rebuilds the whole form from tuban. Only fields with f_isbase == 1 and isVisible set are
     * shown. They are split by display type into text rows, radio groups and choice groups, which
     * keep their order within tuban.
     */
    private void initData() {
        List<TaskField> otherFields = new ArrayList<>();
        List<TaskField> radios = new ArrayList<>();
        List<TaskField> chosefields = new ArrayList<>();
        List<TaskField> tfs = tuban != null ? tuban.getTaskFields() : null;
        if (tfs != null) {
            for (TaskField tf : tfs
            ) {
                if (1 == tf.f_isbase) {
                    //表示是基础字段
                    if (tf.f_displaytype == AutoUICommom.RADIO_TYPE) {
                        if (tf.isVisible) {
                            radios.add(tf);
                        }
                    } else if (tf.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL ||
                            tf.f_displaytype == AutoUICommom.SING_ONE_LEVEL ||
                            tf.f_displaytype == AutoUICommom.SING_TWO_LEVEL ||
                            tf.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL) {
                        if (tf.isVisible) {
                            chosefields.add(tf);
                        }
                    } else {
                        //要是看得见的
                        if (tf.isVisible) {
                            otherFields.add(tf);
                        }

                    }
                }
            }
        }
        //先搞其他类型的字段
        if (jbxxAdapter != null) {
            jbxxAdapter.contents.clear();
            jbxxAdapter.setDatas(otherFields);
        }
        //再搞单选的
        for (View old : autoUiViews) {
            autoUiRoot.removeView(old);
        }
        autoUiViews.clear();
        radioViews.clear();
        choseViews.clear();

        if (radios.size() != 0) {
            for (TaskField tf : radios
            ) {
                // A radio field gets no view when its f_dicno is empty or its dictionary has no
                // entries. A non-numeric f_dicno makes Integer.valueOf throw
                // NumberFormatException.
                if (!TextUtils.isEmpty(tf.f_dicno)) {
                    //根据字典编号获取到字典列表
                    List<EnumDomain> eds = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(tf.f_dicno));
                    if (CollectionUtil.isNotEmpty(eds)) {
                        Map<String, String> contents = new LinkedHashMap<>();
                        for (EnumDomain ed : eds
                        ) {
                            // Keys are f_id strings, in the dictionary's order.
                            contents.put(String.valueOf(ed.f_id), ed.f_name);
                        }
                        GwRadioGroup gwRadioGroup = new GwRadioGroup(getActivity(), tf, contents);
                        View v = gwRadioGroup.getView();
                        radioViews.put(tf, gwRadioGroup);
                        gwRadioGroup.setOnRadioClickListener(this);
                        autoUiRoot.addView(v);
                        autoUiViews.add(v);
                    }
                }
            }
        }
        if (chosefields.size() != 0) {
            for (TaskField tf : chosefields
            ) {
                // Choice groups need no dictionary here. The dictionary is only loaded in
                // onChoseClick when the user taps the group.
                GwChoseGroup gwChoseGroup = new GwChoseGroup(getActivity(), tf);
                View v = gwChoseGroup.getView();
                choseViews.put(tf, gwChoseGroup);
                gwChoseGroup.setOnChoseListener(this);
                // Radio groups are added before choice groups, so all radio fields appear above
                // all choice fields whatever their order in tuban.
                autoUiRoot.addView(v);
                autoUiViews.add(v);
            }
        }
    }

    private void initView() {
        scroll_view = rootView.findViewById(R.id.scroll_view);
        autoUiRoot = rootView.findViewById(R.id.auto_ui);
        configTaskRecycler = rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        configTaskRecycler.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        jbxxAdapter = new ConfigTaskJbxxAdapter(this.isMyCreate);
        jbxxAdapter.setOnMetainfoListener(this);
        configTaskRecycler.setAdapter(jbxxAdapter);

        //控制软件盘弹出
        configTaskRecycler.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = getActivity().getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于1/3屏幕高度，则键盘显示
                if (rootInvisibleHeight > getActivity().getWindow().getDecorView().getRootView().getHeight() / 3) {
                    //键盘弹出
                    if (onKeyBoardLister != null) {
                        onKeyBoardLister.showBaord(true);
                    }
                } else {
                    //键盘收起
                    if (onKeyBoardLister != null) {
                        onKeyBoardLister.showBaord(false);
                    }
                }
            }
        });

    }

    /**
     * 根据控件状态变化，来判断隐藏与显示
     */
    public void checkAndRefreshMetainfo(TaskField tf) {
        if (tf.getMetaInfo() != null) {
            MetaInfoBean mib = tf.getMetaInfo();
            List<TriggersBean> tbs = mib.getTriggers();
            if (CollectionUtil.isNotEmpty(tbs)) {
                // Each trigger is applied in turn, so a later trigger that names the same target
                // overrides an earlier one.
                for (TriggersBean tb : tbs
                ) {
                    TriggersBean.ConditionBean cond = tb.getCondition();
                    if (ConfigCompareUtil.compare(tf.getValue(), cond)) {
                        //如果满足则处理相关的联动
                        List<TriggersBean.EffectsBean> ebs = tb.getEffects();
                        if (CollectionUtil.isNotEmpty(ebs)) {
                            for (TriggersBean.EffectsBean eb : ebs
                            ) {
                                //找到关联字段
                                String targetFiled = eb.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiled)) {
                                    //寻找
                                    for (TaskField otf : tuban.getTaskFields()) {
                                        if (otf.f_fieldname.equals(targetFiled)) {
                                            otf.isVisible = (eb.getVisiable() != -1);
                                            //修改
                                            int editable = eb.getEditable();
                                            if (editable == 1) {
                                                otf.f_isedit = 1;
                                            } else if (editable == -1) {
                                                otf.f_isedit = 0;
                                            }
                                            String value = eb.getValue();
                                            if (value != null) {
                                                otf.setValue(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //如果不满足则恢复相关的联动
                        List<TriggersBean.EffectsBean> ebs = tb.getEffects();
                        if (CollectionUtil.isNotEmpty(ebs)) {
                            for (TriggersBean.EffectsBean eb : ebs
                            ) {
                                //找到关联字段
                                String targetFiled = eb.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiled)) {
                                    //寻找
                                    for (TaskField otf : tuban.getTaskFields()) {
                                        if (otf.f_fieldname.equals(targetFiled)) {
                                            otf.isVisible = (eb.getVisiable() == -1);
                                            String value = eb.getValue();
                                            if (value != null) {
                                                otf.setValue(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //整个刷一遍布局吧
                initData();
            }
        }
    }

    /**
     * 检测是否发生变化
     */
    @Override
    public boolean checkChange() {
        // isChange is set by radio clicks and by choices made through the popups.
        if (isChange) {
            //控件发生变化就不检查了，直接修改了
            return true;
        }
        // Compares the adapter's edited strings with the field values through toString. An Integer
        // 5 against "5" is unchanged. A Double 12.0 against "12" counts as a change, because its
        // text is "12.0". Only keys that name a field in tuban are checked.
        if (jbxxAdapter != null) {
            HashMap<String, String> contents = jbxxAdapter.contents;
            for (String k : contents.keySet()
            ) {
                List<TaskField> tfs = tuban.getTaskFields();
                for (TaskField tf : tfs
                ) {
                    if (tf.f_fieldname.equals(k)) {
                        //找了来判断
                        String va = contents.get(k);
                        Object vv = tf.getValue();
                        Object v = tf.getValue();
                        if (v != null) {
                            vv = vv.toString();
                        }
                        //判断字符串是否相同
                        if (!va.equals(vv)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测控件的联动
     */
    public void checkMetainfo(TaskField tf) {
        if (tf.getMetaInfo() != null) {
            MetaInfoBean mib = tf.getMetaInfo();
            List<TriggersBean> tbs = mib.getTriggers();
            if (CollectionUtil.isNotEmpty(tbs)) {
                for (TriggersBean tb : tbs
                ) {
                    TriggersBean.ConditionBean cond = tb.getCondition();
                    if (ConfigCompareUtil.compare(tf.getValue(), cond)) {
                        //如果满足则处理相关的联动
                        List<TriggersBean.EffectsBean> ebs = tb.getEffects();
                        if (CollectionUtil.isNotEmpty(ebs)) {
                            for (TriggersBean.EffectsBean eb : ebs
                            ) {
                                //找到关联字段
                                String targetFiled = eb.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiled)) {
                                    //寻找
                                    for (TaskField otf : tuban.getTaskFields()) {
                                        if (otf.f_fieldname.equals(targetFiled)) {
                                            otf.isVisible = (eb.getVisiable() != -1);
                                            //修改
                                            int editable = eb.getEditable();
                                            if (editable == 1) {
                                                otf.f_isedit = 1;
                                            } else if (editable == -1) {
                                                otf.f_isedit = 0;
                                            }
                                            String value = eb.getValue();
                                            if (value != null) {
                                                otf.setValue(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the field set and rebuilds the form. It must be called after onCreateView, because
     * initData writes to autoUiRoot.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        initData();
    }

    @Override
    public void onCheckMetainfo(TaskField tf) {
        // Skips the update when the callback comes while the RecyclerView is laying out its rows.
        // This avoids rebuilding the adapter's data through initData in the middle of that pass.
        if (configTaskRecycler.isComputingLayout()) {
            //正在布局的话不检查这部分信息。
            return;
        }
        //保存一下数据先
        save(null);
        //控件后台值修改
        checkAndRefreshMetainfo(tf);
    }

    @Override
    public void onChoseClick(final TaskField f) {
        if (f.f_displaytype == AutoUICommom.SING_ONE_LEVEL) {
            //单选一级
            if (!TextUtils.isEmpty(f.f_dicno)) {
                //根据字典编号获取到字典列表
                List<EnumDomain> eds = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(f.f_dicno));
                List<SelectBean> sgs = domainsToSelectBeen(eds, f);
                //进行单选
                SelectPopup sp = new SelectPopup(getActivity(), f, 0, sgs);
                sp.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean sb) {
                        isChange = true;
                        EnumDomain ed = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(sb.id));
                        // The field stores the dictionary f_code, while the group shows the f_name
                        // of the chosen item.
                        field.setValue(ed.f_code);
                        // The label is set before checkAndRefreshMetainfo, because that call
                        // rebuilds choseViews through initData.
                        choseViews.get(f).setValueText(sb.name);
                        //刷新数据状态
                        checkAndRefreshMetainfo(field);
                    }
                });
                sp.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                return;
            }
        } else if (f.f_displaytype == AutoUICommom.SING_TWO_LEVEL) {
            //单选两级
            if (!TextUtils.isEmpty(f.f_dicno)) {
                //根据字典编号获取到字典列表
                List<EnumDomain> eds = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(f.f_dicno));
                List<SelectGroupBean> sgbs = domainsToSelectGroupBeen(eds, f);
                //进行单选
                SelectGroupPopup ssp = new SelectGroupPopup(getActivity(), 0, sgbs);
                ssp.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                ssp.setSingleSelectListener(new SelectGroupPopup.SingleSelectListener() {
                    @Override
                    public void onSingleSelect(TaskField field, SelectBean sb) {
                        isChange = true;
                        EnumDomain ed = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(sb.id));
                        field.setValue(ed.f_code);
                        choseViews.get(f).setValueText(sb.name);
                        //刷新数据状态
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }
        } else if (f.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL) {
            //多选一级
            if (!TextUtils.isEmpty(f.f_dicno)) {
                //根据字典编号获取到字典列表
                List<EnumDomain> eds = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(f.f_dicno));
                List<SelectBean> sgs = domainsToSelectBeen(eds, f);
                //进行多选
                SelectPopup sp = new SelectPopup(getActivity(), f, 1, sgs);
                sp.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                sp.setMultiSelectListener(new SelectPopup.MultiSelectListener() {
                    @Override
                    public void onMultiSelect(TaskField field, List<SelectBean> sbs) {
                        isChange = true;
                        // Each chosen id is resolved to its code and name, and both are joined
                        // with "&". For example, picks with codes 01 and 03 give "01&03&", and the
                        // trailing "&" is then cut to "01&03". With no picks both strings stay "",
                        // so the field is set to an empty value.
                        String vs = "";
                        String nvs = "";
                        if (CollectionUtil.isNotEmpty(sbs)) {
                            for (SelectBean sb : sbs
                            ) {
                                EnumDomain ed = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(sb.id));
                                vs = vs + ed.f_code + "&";
                                nvs = nvs + ed.f_name + "&";
                            }
                        }
                        //合成数据
                        vs = vs.endsWith("&") ? vs.substring(0, (vs.length() - 1)) : vs;
                        nvs = nvs.endsWith("&") ? nvs.substring(0, (nvs.length() - 1)) : nvs;
                        field.setValue(vs);
                        choseViews.get(f).setValueText(nvs);
                        //刷新数据状态
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }
        } else if (f.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL) {
            //多选两级
            if (!TextUtils.isEmpty(f.f_dicno)) {
                //根据字典编号获取到字典列表
                List<EnumDomain> eds = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(f.f_dicno));
                List<SelectGroupBean> sgbs = domainsToSelectGroupBeen(eds, f);
                //进行多选
                SelectGroupPopup ssp = new SelectGroupPopup(getActivity(), 1, sgbs);
                ssp.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                ssp.setMultiSelectListener(new SelectGroupPopup.MultiSelectListener() {
                    @Override
                    public void onMultiSelect(TaskField field, List<SelectBean> sbs) {
                        isChange = true;
                        String vs = "";
                        String nvs = "";
                        if (CollectionUtil.isNotEmpty(sbs)) {
                            for (SelectBean sb : sbs
                            ) {
                                EnumDomain ed = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(sb.id));
                                vs = vs + ed.f_code + "&";
                                nvs = nvs + ed.f_name + "&";
                            }
                        }
                        //合成数据
                        vs = vs.endsWith("&") ? vs.substring(0, (vs.length() - 1)) : vs;
                        nvs = nvs.endsWith("&") ? nvs.substring(0, (nvs.length() - 1)) : nvs;
                        field.setValue(vs);
                        choseViews.get(f).setValueText(nvs);
                        //刷新数据状态
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }
        } else {
            return;
        }
        Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
    }

    /**
     * 单选按钮监听，来设置值
     */
    @Override
    public void onClick(TaskField f, RadioBean radioBean, int position) {
        // The flag is raised only when the text of the current value differs from the clicked
        // name. A null current value is compared as the text "null". The value is written and the
        // triggers re-run even when nothing changed.
        if (!String.valueOf(f.getValue()).equals(radioBean.name)) {
            //各种操作标示改变
            isChange = true;
        }
        f.setValue(radioBean.name);
        //刷新数据状态
        checkAndRefreshMetainfo(f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData: initData uses autoUiRoot and jbxxAdapter, which
        // initView creates.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_auto_jbxx, container, false);
        //初始化控件
        initView();
        //设置基本信息数据
        initData();
        //初始化监听器
        initClick();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time this page becomes visible, its scroll_view is registered with the shared
        // scrollLayout.
        if (!hidden) {
            //设置滚动View
            scrollLayout.setAssociatedScrollView(scroll_view);
        }
    }

    /**
     * The refreash methods below share one pattern. They save pending edits, set the first field
     * with the given name, then rebuild the form. If no field has that name, they only save and
     * rebuild. Unlike the user-driven paths, they do not run triggers or set isChange.
     */
    public void refreashTbmj(double tbmj) {
        //保存一下现有的数据吧
        save(null);
        List<TaskField> tfs = tuban.getTaskFields();
        for (TaskField tf : tfs) {
            if (tf.f_fieldname.equals("f_tbmj")) {
                // Stored as a boxed Double, not as text. Adapter rows built from it then show
                // Double's toString form.
                tf.setValue(tbmj);
                break;
            }
        }
        //修改后整个刷新
        initData();
    }

    public void refreashXzqdm(String xzqdm) {
        //保存一下现有的数据吧
        save(null);
        List<TaskField> tfs = tuban.getTaskFields();
        for (TaskField tf : tfs) {
            if (tf.f_fieldname.equals("f_xzqdm")) {
                tf.setValue(xzqdm);
                break;
            }
        }
        //修改后整个刷新
        initData();
    }

    public void refreashXzqmc(String xzqmc) {
        //保存一下现有的数据吧
        save(null);
        List<TaskField> tfs = tuban.getTaskFields();
        for (TaskField tf : tfs) {
            if (tf.f_fieldname.equals("f_xzqmc")) {
                tf.setValue(xzqmc);
                break;
            }
        }
        //修改后整个刷新
        initData();
    }

    public void refreashZlwz(String refreashZlwz) {
        save(null);
        List<TaskField> tfs = tuban.getTaskFields();
        for (TaskField tf : tfs) {
            if (tf.f_fieldname.equals("f_zlwz")) {
                tf.setValue(refreashZlwz);
                break;
            }
        }
        //修改后整个刷新
        initData();
    }

    @Override
    public void save(TaskPrj tp) {
        if (jbxxAdapter != null) {
            HashMap<String, String> contents = jbxxAdapter.contents;
            for (String k : contents.keySet()
            ) {
                List<TaskField> tfs = tuban.getTaskFields();
                for (TaskField tf : tfs
                ) {
                    if (tf.f_fieldname.equals(k)) {
                        //数据项需要做处理
                        Object v = contents.get(k);
                        switch (tf.f_fieldtype) {
                            case "varchar":
                            case "text":
                                break;
                            case "int":
                            case "int4":
                                v = StringUtil.getInt((String) v, 0);
                                break;
                            case "double":
                            case "decimal":
                                v = StringUtil.getDouble((String) v, 0.0);
                                break;
                            default:
                                break;
                        }
                        tf.setValue(v);
                        break;
                    }
                }

            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            // Clearing the reference makes a repeated onDestroyView skip the removal.
            keyboardLayoutListener = null;
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOriginPrj(TaskPrj tp) {

    }
}
