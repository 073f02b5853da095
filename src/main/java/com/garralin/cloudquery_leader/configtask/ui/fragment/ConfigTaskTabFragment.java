/*
 * Builds and edits one tab of a configurable task form: each TaskField is paired with the
 * TaskGroupInfo whose f_filedname equals its f_fieldname. Visible plain fields are shown through
 * TabRecyclerAdapter, while radio, choice and signature fields get widgets appended to the auto_ui
 * layout in f_fieldorder. Linkage rules on a group, its connections, are tested against a field's
 * value and change target fields' visibility, editable flag (kept in f_code) and value;
 * checkMetainfo applies matched rules at construction, and checkAndRefreshMetainfo also restores
 * defaults for unmatched rules and rebuilds the views. Edits flow back into the shared TaskField
 * objects through save, picker and radio callbacks, and signature broadcasts, and the inherited
 * isChange flag records them for checkChange. onCreateView must run its steps in order, because
 * initDatas uses the views and adapter that initView and initRecycler create.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.TabRecyclerAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.ConfigTaskFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_leader.widget.config.GwChoseGroup;
import com.garralin.cloudquery_leader.widget.config.GwRadioGroup;
import com.garralin.cloudquery_leader.widget.config.GwSignView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.dialog.SelectGroupPopup;
import app.dialog.SelectPopup;

/**
 * Acts as the listener for every widget it builds: choice groups, radio groups, signature views
 * and the text-field adapter all call back into this fragment, which updates the TaskField and
 * re-evaluates linkage rules.
 */
@Deprecated
public class ConfigTaskTabFragment extends ConfigTaskFragment implements GwChoseGroup.OnChoseListener, RadioAdapter.OnRadioClickListener, GwSignView.OnSignListener, TabRecyclerAdapter.onMetainfoListener
{

    /**
     * Snapshot of each field's value keyed by TaskField; when a linkage rule that carries a value
     * stops matching, checkAndRefreshMetainfo puts the target back to the value recorded here.
     * initDatas(TabTaskInfo) clears and re-records it.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private TabTaskInfo tabInfo;//属性表信息和数据
    /**
     * Widgets created by initDatas, keyed by their field; choseViews is read by the picker
     * callbacks to show the chosen text and signViews by SignResultReceiver. A rebuild puts new
     * widgets under the same keys, but entries for fields that later became hidden stay in the
     * maps.
     */
    private Map<TaskField, GwRadioGroup> radioViews = new HashMap<>();
    private Map<TaskField, GwChoseGroup> choseViews = new HashMap<>();
    private Map<TaskField, GwSignView> signViews = new HashMap<>();
    /**
     * Its f_tablename forms the database path CONFIG_TASK_PATH/<f_tablename>.db and is passed
     * alongside that path to the data manager and the group helper.
     */
    private ConfigTaskInfo taskInfo;
    private LinearLayout autoUiRoot;
    private ViewGroup rootView;
    private RecyclerView audioRecordRecycler;
    private TabRecyclerAdapter tabTaskAdapter;
    private RecyclerView outworkeditRecycler;
    /**
     * Recorded audio for this tab, refilled by initDatas from the media table and extended by
     * addAudio.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private Map<String, String> fieldKeyValue = new HashMap<>();// 配置键值对 比如f_speak->有 f_spot->有'
    private ConfigTaskTabFragment.SignResultReceiver signResultReciver;
    /**
     * Broadcast action SignResultReceiver listens for; the intent carries the field name in the
     * f_fieldName extra and the signature in the sign extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Group field names whose presence in tabInfo.infos switches on a feature; the constructor
     * stores the marker 有 in fieldKeyValue for each one found, and initDatas loads audio only when
     * the F_AUDIO marker is set.
     */
    private static final String F_AUDIO = "f_speak";
    private static final String F_WKT = "f_spot";

    public ConfigTaskTabFragment()
    {

    }

    /**
     * Records the task and tab, applies matched linkage rules and snapshots every field value,
     * notes which feature groups exist, then opens the field database and the enum dictionary.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskTabFragment(ConfigTaskInfo taskInfo, TabTaskInfo tabInfo, boolean mIsOnlinePreview)
    {
        this.taskInfo = taskInfo;
        this.tabInfo = tabInfo;
        // checkMetainfo runs before the snapshot, so each recorded value already includes effects
        // from the rules evaluated so far; a field changed by a rule of a later field is recorded
        // before that change.
        for (TaskField field : tabInfo.fields)
        {
            checkMetainfo(field);
            orginValues.put(field, field.getValue());
        }

        for (TaskGroupInfo taskGroupInfo : tabInfo.infos)
        {
            // initDatas only tests that the entry is non-empty, so the marker's text has no
            // further use in the code shown.
            if (taskGroupInfo.f_filedname.equals(F_AUDIO))
            {
                fieldKeyValue.put(F_AUDIO, "有");
            } else if (taskGroupInfo.f_filedname.equals(F_WKT))
            {
                fieldKeyValue.put(F_WKT, "有");
            }
        }
        this.mIsOnlinePreview = mIsOnlinePreview;
        // The database path is built from the table name, e.g. f_tablename t1 gives
        // CONFIG_TASK_PATH/t1.db; checkAndRefreshMetainfo builds the same path again to read
        // default group settings.
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tabInfo.fields);
        // The enum dictionary singleton must be initialised before any getEnumDomains or
        // getEnumDomainByFid call in initDatas and the picker callbacks.
        EnumDataManager.getInstance().init(getActivity(), PubDef.APP_PATH + File.separator + "EUMN.DB");


    }

    //第一个表了一级的域值，第二个表明当前字段的绑定值
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField field)
    {
        // Returns null rather than an empty list when there are no domains, and the popups receive
        // that null as their data.
        if (CollectionUtil.isNotEmpty(enumDomains))
        {
            List<SelectBean> selectBeen = new ArrayList<>();
            // A value holding & is treated as several codes, e.g. 01&03 selects the domains with
            // codes 01 and 03, while a plain 01 is compared whole and selects only code 01.
            String[] sts = null;
            String val = String.valueOf(field.getValue());
            if (val.contains("&"))
            {
                sts = val.split("&");
            }
            for (EnumDomain enumDomain : enumDomains)
            {
                SelectBean selectBean;
                if (sts != null)
                {
                    boolean isSelected = false;
                    for (String st : sts)
                    {
                        if (st.equals(enumDomain.f_code))
                        {
                            isSelected = true;
                            break;
                        }
                    }
                    // The bean id is the domain's f_id, not its code; the picker callbacks parse
                    // it back with Integer.valueOf to look the domain up and store its f_code.
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, isSelected);
                } else
                {
                    boolean isSelected = String.valueOf(field.getValue()).equals(enumDomain.f_code);
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, isSelected);
                }
                selectBeen.add(selectBean);
            }

            return selectBeen;
        }


        return null;
    }

    /**
     * Builds a two-level tree: domains with f_pid -1 become groups, and each domain whose f_pid
     * equals a group's f_id becomes one of its options, e.g. group f_id 7 collects every domain
     * with f_pid 7. Deeper levels are not attached, and an empty input returns null.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> enumDomains, TaskField field)
    {
        if (CollectionUtil.isNotEmpty(enumDomains))
        {
            List<SelectGroupBean> selectGroupBeen = new ArrayList<>();
            for (EnumDomain enumDomain : enumDomains)
            {
                if (enumDomain.f_pid == -1)
                {
                    selectGroupBeen.add(new SelectGroupBean(String.valueOf(enumDomain.f_id), enumDomain.f_name));
                }
            }

            if (CollectionUtil.isNotEmpty(selectGroupBeen))
            {
                for (SelectGroupBean selectGroupBean : selectGroupBeen)
                {
                    for (EnumDomain enumDomain : enumDomains)
                    {
                        // Group ids were stored as strings, so each is parsed back for the
                        // comparison; every domain is scanned once per group.
                        if (enumDomain.f_pid == Integer.valueOf(selectGroupBean.id))
                        {
                            // The option list is created only when a first child is found, so a
                            // group with no children keeps whatever getSelectBeen returned.
                            List<SelectBean> sunSelectBeens = selectGroupBean.getSelectBeen();
                            if (sunSelectBeens == null)
                            {
                                sunSelectBeens = new ArrayList<>();
                                selectGroupBean.setSelectBeen(sunSelectBeens);
                            }
                            // The stored value is split on "&" and each part must equal the
                            // code as a whole.
                            sunSelectBeens.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, Arrays.asList(String.valueOf(field.getValue()).split("&")).contains(enumDomain.f_code)));
                        }
                    }


                }

            }

            return selectGroupBeen;

        }


        return null;
    }


    /**
     * Linear search returning the first group whose f_filedname equals the given name, or null
     * when none matches or infos is empty; every rule and view lookup in this class goes through
     * it.
     */
    private TaskGroupInfo getGroupInfo(String groupFieldName)
    {
        if (CollectionUtil.isNotEmpty(tabInfo.infos))
        {

            for (TaskGroupInfo info : tabInfo.infos)
            {
                if (groupFieldName.equals(info.f_filedname))
                {
                    return info;
                }
            }

        }

        return null;


    }

    /**
     * Rebuilds the whole tab from tabInfo: reloads audio, sorts visible fields into plain and
     * widget lists, feeds the plain ones to tabTaskAdapter and appends widgets for the rest.
     * tabTaskAdapter and autoUiRoot must already exist, so initView and initRecycler have to run
     * first.
     */
    private void initDatas()
    {

        if (tabInfo != null)
        {
            if (autoUiRoot != null)
            {
                // Clearing first lets checkAndRefreshMetainfo call this repeatedly without
                // duplicating widgets.
                autoUiRoot.removeAllViews();
            }
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_AUDIO)))
            {
                //开启了录音功能加载数据库数据
                audioMedias.clear();
                if (!mIsOnlinePreview) //不是预览 现查询数据库中是否有语音
                {
                    // Selects media of type 3 whose f_galleryid is this tab's id, oldest first by
                    // f_time; in online preview nothing is loaded and the list stays empty.
                    String[] selectArgs = new String[]{tabInfo.f_id, String.valueOf(3)};
                    List<Media> medias = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", selectArgs, " order by f_time asc", null, error);
                    audioMedias.addAll(medias);
                    if (audioAdapter != null)
                    {
                        audioAdapter.setItems(audioMedias);
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }

            List<TabTaskField> normalFields = new ArrayList<>();//默认字段
            List<TaskField> radioFields = new ArrayList<>();
            List<TaskField> choseFields = new ArrayList<>();
            List<TaskField> signFields = new ArrayList<>();

            List<TabTaskField> choseInfoFields = new ArrayList<>();
            List<TabTaskField> signInfoFields = new ArrayList<>();
            List<TabTaskField> radioInfoFields = new ArrayList<>();

            //筛选出单选字段，选择字段，签名字段和其他类型字段
            for (TaskField taskField : tabInfo.fields)
            {
                // Fields without a matching group, and groups whose f_visible is not 1, get no
                // view at all; a linkage rule can later set f_visible to 1, and the next rebuild
                // then shows them.
                TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
                if (groupInfo != null)
                {

                    if (groupInfo.isRadioType())
                    {
                        if (groupInfo.f_visible == 1)
                        {
                            radioFields.add(taskField);
                            TabTaskField radio = new TabTaskField();
                            // Pairing the field with its group lets sorting read f_fieldorder and
                            // gives the adapter the group's flags.
                            radio.taskField = taskField;
                            radio.groupInfo = groupInfo;
                            radioInfoFields.add(radio);
                        }
                    } else if (groupInfo.isChooseType())
                    {
                        if (groupInfo.f_visible == 1)
                        {
                            choseFields.add(taskField);
                            TabTaskField chose = new TabTaskField();
                            chose.taskField = taskField;
                            chose.groupInfo = groupInfo;
                            choseInfoFields.add(chose);
                        }
                    } else if (groupInfo.isSignType())
                    { //签名字段
                        if (groupInfo.f_visible == 1)
                        {
                            signFields.add(taskField);
                            TabTaskField sign = new TabTaskField();
                            sign.taskField = taskField;
                            sign.groupInfo = groupInfo;
                            signInfoFields.add(sign);
                        }
                    } else
                    {
                        if (groupInfo.f_visible == 1)
                        {
                            TabTaskField normal = new TabTaskField();
                            normal.taskField = taskField;
                            normal.groupInfo = groupInfo;
                            normalFields.add(normal);
                        }
                    }

                }

            }

            if (CollectionUtil.isNotEmpty(normalFields))
            {
                // Plain fields are ordered by f_fieldorder separately from the widget fields,
                // since they go to a different container.
                sortTabTaskFiles(normalFields);
            }
            // Called even with an empty list, so fields hidden by a rule disappear from the list.
            tabTaskAdapter.setDatas(normalFields);

            //筛选字段先设置一个显示状态，然后持有显示字段的直接引用

            List<TabTaskField> allTabFields = new ArrayList<>();
            // Radio, choice and signature fields are merged before sorting so they interleave by
            // f_fieldorder; Collections.sort is stable, so on equal order radio precedes choice,
            // which precedes signature, as added here.
            allTabFields.addAll(radioInfoFields);
            allTabFields.addAll(choseInfoFields);
            allTabFields.addAll(signInfoFields);
            if (CollectionUtil.isNotEmpty(allTabFields))
            {
                sortTabTaskFiles(allTabFields);
                // 显示在后面
                for (TabTaskField field : allTabFields)
                {
                    if (radioInfoFields.contains(field))
                    {
                        TaskField taskField = field.taskField;

                        // A radio field needs a numeric dictionary number and at least one domain;
                        // otherwise it is skipped and gets no widget. Integer.valueOf throws
                        // NumberFormatException for a non-numeric f_dicno.
                        if (TextUtils.isEmpty(taskField.f_dicno))
                        {
                            continue;
                        }
                        List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                        if (!CollectionUtil.isNotEmpty(enumDomains))
                        {
                            continue;
                        }

                        // LinkedHashMap keeps the dictionary's order for the buttons; keys are
                        // domain ids as text and labels are domain names.
                        Map<String, String> bindValues = new LinkedHashMap<>();

                        for (EnumDomain domain : enumDomains)
                        {
                            bindValues.put(String.valueOf(domain.f_id), domain.f_name);
                        }

                        GwRadioGroup radioGroup = new GwRadioGroup(getActivity(), taskField, bindValues);
                        View view = radioGroup.getView();
                        radioViews.put(taskField, radioGroup);
                        radioGroup.setOnRadioClickListener(this);
                        autoUiRoot.addView(view);
                    } else if (choseInfoFields.contains(field))
                    {
                        TaskField taskField = field.taskField;

                        // Choice widgets only display the value; picking happens in onChoseClick,
                        // which reads this map to update the shown text.
                        GwChoseGroup choseGroup = new GwChoseGroup(getActivity(), taskField);
                        View view = choseGroup.getView();
                        choseViews.put(taskField, choseGroup);
                        choseGroup.setOnChoseListener(this);
                        autoUiRoot.addView(view);
                    } else if (signInfoFields.contains(field))
                    {

                        TaskField taskField = field.taskField;
                        // Signature widgets call onSendSign, and the result is applied later by
                        // SignResultReceiver.
                        GwSignView gwSignView = new GwSignView(getActivity(), taskField);
                        View view = gwSignView.getView();
                        signViews.put(taskField, gwSignView);
                        gwSignView.setOnSignListener(this);
                        autoUiRoot.addView(view);
                    }
                }

            }

        }

    }


    /**
     * Configures both lists; their layout managers refuse vertical scrolling, so neither list
     * scrolls on its own. The audio adapter is created only when tabInfo exists, which is why
     * initDatas checks audioAdapter for null.
     */
    private void initRecycler()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        {
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        };
        audioRecordRecycler.setLayoutManager(linearLayoutManager);
        // Keeps up to 50 detached audio item views in the cache before they go back to the shared
        // recycled pool.
        audioRecordRecycler.setItemViewCacheSize(50);
        if (tabInfo != null)
        {
            audioAdapter = new ConfigTaskFragment.AudioAdapter(getActivity(), tabInfo.f_id, Media.class, R.layout.item_audio_record_layout);
            audioAdapter.setItems(audioMedias);
            audioRecordRecycler.setAdapter(audioAdapter);
        }


        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        {
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        });

        // Divider between plain field rows, drawn with divider_color and a size of 1 dp converted
        // to pixels.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(1, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));

        tabTaskAdapter = new TabRecyclerAdapter();
        outworkeditRecycler.setAdapter(tabTaskAdapter);

        // The adapter reports edits that may trigger linkage rules through onCheckMetainfo.
        tabTaskAdapter.setOnMetainfoListener(this);

    }

    private void initView()
    {
        autoUiRoot = (LinearLayout) rootView.findViewById(R.id.auto_ui);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
    }

    /**
     * Registered as not exported, so only broadcasts sent from within this app reach it;
     * onCreateView registers a new receiver each time the view is created, and onDestroyView
     * unregisters it.
     */
    private void registReciver()
    {
        signResultReciver = new ConfigTaskTabFragment.SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Sorts in place by ascending groupInfo.f_fieldorder, e.g. orders 3, 1, 2 become 1, 2, 3.
     * Every entry needs a non-null groupInfo, which initDatas guarantees by adding only fields
     * with a group.
     */
    private void sortTabTaskFiles(List<TabTaskField> fields)
    {
        if (CollectionUtil.isNotEmpty(fields))
        {
            Collections.sort(fields, new Comparator<TabTaskField>()
            {
                @Override
                public int compare(TabTaskField object1, TabTaskField object2)
                {
                    return object1.groupInfo.f_fieldorder - object2.groupInfo.f_fieldorder;
                }
            });
        }
    }


    /**
     * Appends a newly recorded clip and marks the tab changed; clearing setStart on every clip,
     * the new one included, resets all play indicators before the list is redrawn.
     */
    @Override
    public void addAudio(Media media)
    {
        audioMedias.add(media);
        isChange = true;
        //重置所有语音的播放状态
        if (audioAdapter != null)
        {
            for (Media audioMedia : audioMedias)
            {
                audioMedia.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Applies the linkage rules of the field's group after its value changed, then rebuilds the
     * tab once. Nothing happens, not even a rebuild, when the field has no group or the group has
     * no connections.
     */
    public void checkAndRefreshMetainfo(TaskField taskField)
    {
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if (groupInfo != null)
        {
            List<TaskGroupConnection> groupConnections = groupInfo.getConnection();

            if (CollectionUtil.isNotEmpty(groupConnections))
            {

                // Connections are processed in order, so when two connections affect the same
                // target, the last one processed decides its state.
                for (TaskGroupConnection groupConnection : groupConnections)
                {
                    TaskGroupConnection.ConditionBean conditionBean = groupConnection.getCondition();

                    boolean isMatched = ConfigCompareUtil.compare(taskField.getValue(), conditionBean);

                    List<TaskGroupConnection.EffectsBean> effectsBeen = groupConnection.getEffects();

                    //如果满足条件就直接根据效果有值就显示，不然就根据我们的隐藏
                    if (isMatched)
                    {

                        if (CollectionUtil.isNotEmpty(effectsBeen))
                        {
                            for (TaskGroupConnection.EffectsBean effectsBean : effectsBeen)
                            {
                                String targetFiledName = effectsBean.getTargetFiled();

                                //此时获取要影响的字段的此层级关系的groupInfo
                                TaskGroupInfo tgi = getGroupInfo(targetFiledName);

                                if (!TextUtils.isEmpty(targetFiledName) && tgi != null)
                                {
                                    for (TaskField field : tabInfo.fields)
                                    {
                                        if (field.f_fieldname.equals(targetFiledName))
                                        {

                                            // Matched: the target's group takes the effect's
                                            // visibility, its f_code becomes 1 or 0 for editable 1
                                            // or 0 and stays as it was for any other number, and a
                                            // non-null effect value replaces the field's value.
                                            // E.g. visible 0, editable 1, value A hides the
                                            // target, marks it editable and sets it to A.
                                            tgi.f_visible = effectsBean.getVisiable();

                                            int editable = effectsBean.getEditable();
                                            if (editable == 1)
                                            {
                                                tgi.f_code = "1";

                                            } else if (editable == 0)
                                            {
                                                tgi.f_code = "0";
                                            }


                                            String value = effectsBean.getValue();

                                            if (value != null)
                                            {
                                                field.setValue(value);
                                            }
                                            // Stops after the first field carrying the target
                                            // name.
                                            break;
                                        }
                                    }

                                }
                            }
                        }

                    } else
                    {
                        if (CollectionUtil.isNotEmpty(effectsBeen))
                        {
                            for (TaskGroupConnection.EffectsBean effectsBean : effectsBeen)
                            {
                                String targetFiledName = effectsBean.getTargetFiled();
                                TaskGroupInfo tgi = getGroupInfo(targetFiledName);

                                if (!TextUtils.isEmpty(targetFiledName) && tgi != null)
                                {
                                    // Not matched: defaults are read again by the target group's
                                    // fid from the group helper for this task's database, once for
                                    // each unmatched effect.
                                    TaskGroupInfo defaultGroupInfo = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename).getGroupInfoById(tgi.fid);
                                    for (TaskField field : tabInfo.fields)
                                    {
                                        if (field.f_fieldname.equals(targetFiledName))
                                        {
                                            //恢复原始状态先保留编辑状态
                                            tgi.f_visible = defaultGroupInfo.f_visible;
                                            // Editability comes back as 1 whenever
                                            // dataManager.checkIsMyCreate returns true for this
                                            // tab's id, and otherwise as the default f_code.
                                            boolean b = dataManager.checkIsMyCreate(tabInfo.f_id);
                                            if (b)
                                            {
                                                tgi.f_code = "1";

                                            } else
                                            {
                                                tgi.f_code = defaultGroupInfo.f_code;//f_code存储着是否可编辑判断
                                            }


                                            // When the effect carries a value, the target's
                                            // recorded original value is restored.
                                            String value = effectsBean.getValue();

                                            // Only effects that carry a value restore one, taking
                                            // it from orginValues; a field missing from the
                                            // snapshot would get null. Unlike the matched branch,
                                            // this loop does not stop at the first field with the
                                            // target name.
                                            if (value != null)
                                            {
                                                field.setValue(orginValues.get(field));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }


                }

                // Rebuilding after all connections lets the new visibility and editable flags
                // reach the widgets and the adapter.
                initDatas();
            }
        }
    }

    /**
     * Returns true at once if any callback set isChange; otherwise compares each adapter entry
     * with its field's value as text. E.g. content 5 equals an Integer 5 but differs from a Double
     * 5.0, whose text is 5.0, and a field holding null differs from any non-null entry.
     */
    @Override
    public boolean checkChange()
    {

        if (isChange)
        {
            return isChange;
        }

        if (tabTaskAdapter != null)
        {
            HashMap<String, String> contents = tabTaskAdapter.contents;
            Iterator<String> it = contents.keySet().iterator();
            while (it.hasNext())
            {
                String name = it.next();
                for (TaskField field : tabInfo.fields)
                {
                    if (field.f_fieldname.equals(name))
                    {
                        String value = contents.get(name);
                        Object tempO = field.getValue();
                        if (tempO != null)
                        {
                            tempO = tempO.toString();
                        }
                        if (!value.equals(tempO))
                        {
                            return true;
                        }
                    }
                }
            }
        }


        // Reached only when isChange is false and no entry differed, so the result is false.
        return isChange;
    }

    /**
     * Uses the same text comparison as checkChange but ignores isChange, so edits recorded only
     * through that flag, such as added audio, radio clicks, picker choices or signatures, are not
     * reported.
     */
    @Override
    public boolean checkChangeWithoutAudio()
    {
        if (tabTaskAdapter != null)
        {
            HashMap<String, String> contents = tabTaskAdapter.contents;
            Iterator<String> it = contents.keySet().iterator();
            while (it.hasNext())
            {
                String name = it.next();
                for (TaskField field : tabInfo.fields)
                {
                    if (field.f_fieldname.equals(name))
                    {
                        String value = contents.get(name);
                        if (!value.equals(field.getValue() == null ? null : field.getValue().toString()))
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Construction-time form of checkAndRefreshMetainfo: it applies only matched effects, never
     * restores defaults and never rebuilds views, since none exist yet. Unlike the refresh
     * version, it keeps scanning after the first field carrying the target name.
     */
    public void checkMetainfo(TaskField taskField)
    {
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if (groupInfo != null)
        {
            List<TaskGroupConnection> groupConnections = groupInfo.getConnection();
            if (CollectionUtil.isNotEmpty(groupConnections))
            {

                for (TaskGroupConnection groupConnection : groupConnections)
                {
                    TaskGroupConnection.ConditionBean conditionBean = groupConnection.getCondition();
                    boolean isMatched = ConfigCompareUtil.compare(taskField.getValue(), conditionBean);
                    List<TaskGroupConnection.EffectsBean> effectsBeen;
                    if (isMatched)
                    {
                        effectsBeen = groupConnection.getEffects();
                        if (CollectionUtil.isNotEmpty(effectsBeen))
                        {
                            for (TaskGroupConnection.EffectsBean effectsBean : effectsBeen)
                            {
                                String targetFiledName = effectsBean.getTargetFiled();
                                TaskGroupInfo tgi = getGroupInfo(targetFiledName);

                                if (!TextUtils.isEmpty(targetFiledName) && tgi != null)
                                {
                                    for (TaskField field : tabInfo.fields)
                                    {
                                        if (field.f_fieldname.equals(targetFiledName))
                                        {
                                            tgi.f_visible = effectsBean.getVisiable();

                                            int editable = effectsBean.getEditable();
                                            if (editable == 1)
                                            {
                                                tgi.f_code = "1";
                                            } else if (editable == 0)
                                            {
                                                tgi.f_code = "0";
                                            }

                                            String value = effectsBean.getValue();

                                            if (value != null)
                                            {
                                                field.setValue(value);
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


    public TabTaskInfo getTabInfo()
    {
        return tabInfo;
    }

    /**
     * Swaps in a new tab, clears isChange and re-records orginValues from the new fields before
     * rebuilding, so later restores return to these values. fieldKeyValue, dataManager and the
     * construction-time rules are not recomputed here.
     */
    public void initDatas(TabTaskInfo newTabInfo)
    {
        isChange = false;
        this.tabInfo = newTabInfo;
        orginValues.clear();
        for (TaskField field : tabInfo.fields)
        {
            orginValues.put(field, field.getValue());
        }
        initDatas();
    }

    /**
     * Adapter callback for an edit that may drive rules. It is skipped while the list computes its
     * layout, so the rebuild does not change the adapter mid-layout; save(null) runs first so
     * typed text lands in the fields before initDatas rebuilds the adapter from them.
     */
    @Override
    public void onCheckMetainfo(TaskField taskField)
    {

        if (!outworkeditRecycler.isComputingLayout())
        {
            save(null);
            checkAndRefreshMetainfo(taskField);
        }

    }

    /**
     * Opens the picker that matches the group's control type, stores the choice as the field
     * value, updates the widget text and re-runs the linkage rules. The field must have a group,
     * because taskGroupInfo is used directly.
     */
    @Override
    public void onChoseClick(final TaskField taskField)
    {
        final TaskGroupInfo taskGroupInfo = getGroupInfo(taskField.f_fieldname);

        // Single choice from a one-level list: SelectPopup in mode 0; the value becomes the chosen
        // domain's f_code and the widget shows its f_name.
        if (taskGroupInfo.f_controltype == AutoUICommom.SING_ONE_LEVEL)
        {
            if (!TextUtils.isEmpty(taskField.f_dicno))
            {

                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> selectBeen = domainsToSelectBeen(enumDomains, taskField);
                SelectPopup selectPopup = new SelectPopup(getActivity(), taskField, 0, selectBeen);
                selectPopup.setOnSelectListener(new SelectPopup.OnSelectListener()
                {
                    @Override
                    public void onSelect(TaskField field, SelectBean selectBean)
                    {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        isChange = true;
                        field.setValue(enumDomain.f_code);
                        choseViews.get(taskField).setValueText(selectBean.name);
                        //检测影响方法
                        checkAndRefreshMetainfo(field);
                    }
                });
                selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                return;
            }


        } else if (taskGroupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE && taskField.f_diclevel <= 1)
        {

            if (!TextUtils.isEmpty(taskField.f_dicno))
            {

                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno), taskField.f_diclevel);
                List<SelectBean> beanList = domainsToSelectBeen(enumDomains, taskField);

                final GwBottomChoseDialog<SelectBean> gwBottomChoseDialog = new GwBottomChoseDialog<SelectBean>(getActivity(), taskField);
                gwBottomChoseDialog.show();
                gwBottomChoseDialog.setTitle("请选择");
                gwBottomChoseDialog.setDatas(beanList);
                gwBottomChoseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>()
                {

                    @Override
                    public void onChose(TaskField field, SelectBean selectBean)
                    {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        taskField.setValue(enumDomain.f_code);
                        isChange = true;
                        choseViews.get(taskField).setValueText(selectBean.name);
                        //检测影响方法
                        checkAndRefreshMetainfo(field);
                    }

                });

                return;
            }
        } else if (taskGroupInfo.f_controltype == AutoUICommom.SING_TWO_LEVEL || taskField.f_diclevel == 2)
        {
            if (!TextUtils.isEmpty(taskField.f_dicno))
            {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> selectGroupBeen = domainsToSelectGroupBeen(enumDomains, taskField);
                SelectGroupPopup popup = new SelectGroupPopup(getActivity(), 0, selectGroupBeen);
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popup.setSingleSelectListener(new SelectGroupPopup.SingleSelectListener()
                {
                    @Override
                    public void onSingleSelect(TaskField field, SelectBean selectBean)
                    {// 二级级联的单选
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        taskField.setValue(enumDomain.f_code);
                        isChange = true;
                        choseViews.get(taskField).setValueText(selectBean.name);
                        //检测影响方法
                        checkAndRefreshMetainfo(taskField);
                    }
                });
                return;
            }
        } else if (taskGroupInfo.f_controltype == AutoUICommom.MULTI_ONE_LEVEL || taskGroupInfo.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL || taskGroupInfo.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE)
        {
            if (!TextUtils.isEmpty(taskField.f_dicno))
            {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> selectBeen = domainsToSelectBeen(enumDomains, taskField);
                SelectPopup selectPopup = new SelectPopup(getActivity(), taskField, 1, selectBeen);
                selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                selectPopup.setMultiSelectListener(new SelectPopup.MultiSelectListener()
                {
                    @Override
                    public void onMultiSelect(TaskField field, List<SelectBean> selectBeans)
                    {
                        String value = "";
                        String text = "";
                        if (CollectionUtil.isNotEmpty(selectBeans))
                        {
                            for (SelectBean selectBean : selectBeans)
                            {
                                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                value = value + enumDomain.f_code + "&";
                                text = text + enumDomain.f_name + "&";
                            }
                        }
                        // Removes the trailing separator left by the join loop; the same is done
                        // for the text below.
                        if (value.endsWith("&"))
                        {
                            value = value.substring(0, value.length() - 1);
                        }
                        if (text.endsWith("&"))
                        {
                            text = text.substring(0, text.length() - 1);
                        }
                        field.setValue(value);
                        isChange = true;
                        choseViews.get(taskField).setValueText(text);
                        //检测影响方法
                        checkAndRefreshMetainfo(field);
                    }
                });

                return;
            }

        } else if (taskGroupInfo.f_controltype == AutoUICommom.MULTI_TWO_LEVEL)
        {


            if (!TextUtils.isEmpty(taskField.f_dicno))
            {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> selectGroupBeen = domainsToSelectGroupBeen(enumDomains, taskField);
                SelectGroupPopup selectGroupPopup = new SelectGroupPopup(getActivity(), 1, selectGroupBeen);
                selectGroupPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                selectGroupPopup.setMultiSelectListener(new SelectGroupPopup.MultiSelectListener()
                {
                    @Override
                    public void onMultiSelect(TaskField field, List<SelectBean> selectBeans)
                    {// 二级级联的多选
                        String value = "";
                        String text = "";
                        if (CollectionUtil.isNotEmpty(selectBeans))
                        {
                            for (SelectBean selectBean : selectBeans)
                            {
                                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                value = value + enumDomain.f_code + "&";
                                text = text + enumDomain.f_name + "&";
                            }
                        }
                        if (value.endsWith("&"))
                        {
                            value = value.substring(0, value.length() - 1);
                        }
                        if (text.endsWith("&"))
                        {
                            text = text.substring(0, text.length() - 1);
                        }
                        field.setValue(value);
                        isChange = true;
                        choseViews.get(taskField).setValueText(text);
                        //检测影响方法
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }

        } else if (taskGroupInfo.f_controltype == AutoUICommom.TIME_TYPE || taskGroupInfo.f_controltype == AutoUICommom.DATE_TYPE)
        {
            // Date and time fields use a picker limited to the current moment; the time part is
            // shown only for TIME_TYPE, and the result, formatted with
            // PubDef.VideoAppointment.sdf, is stored as text.
            DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(), "");    //选日期
            datePickDialogUtil.setMaxDate(System.currentTimeMillis());

            datePickDialogUtil.setShowTime(taskGroupInfo.f_controltype == AutoUICommom.TIME_TYPE);

            datePickDialogUtil.setSimpleDateFormat(PubDef.VideoAppointment.sdf);
            datePickDialogUtil.dateTimePicKDialog();
            datePickDialogUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener()
            {
                @Override
                public void onOk(String dateTimeStr)
                {
                    taskField.setValue(dateTimeStr);
                    isChange = true;
                    choseViews.get(taskField).setValueText(dateTimeStr);
                    //检测影响方法
                    checkAndRefreshMetainfo(taskField);
                }

                @Override
                public void onCancel()
                {

                }
            });
            return;
        } else
        {
            // Other control types do nothing.
            return;
        }

        // Reached only when a dictionary-based branch was chosen but the field has an empty
        // f_dicno.
        Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();

    }


    /**
     * 达到自动隐藏或者显示
     */

    @Override
    public void onClick(TaskField taskField, RadioBean radioBean, int index)
    {
        // A radio choice stores the option's name, not its id, as the value; isChange is set only
        // when that differs from the current value as text, e.g. clicking the option already
        // stored leaves it unset, yet the rules run either way.
        if (!String.valueOf(taskField.getValue()).equals(radioBean.name))
        {
            isChange = true;
        }
        taskField.setValue(radioBean.name);
        checkAndRefreshMetainfo(taskField);
    }


    /**
     * Order matters: the receiver is registered, views are found, lists and adapters are created,
     * and only then does initDatas fill them; isChange is cleared last, so building the view never
     * counts as an edit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_tab_layout, container, false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        isChange = false;
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (signResultReciver != null)
        {
            // Pairs with the registration done in onCreateView.
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Opens the signature screen with the field name under f_fieldName; SignResultReceiver matches
     * the returned broadcast by the same extra key.
     */
    @Override
    public void onSendSign(TaskField tf)
    {
        Intent intent = new Intent(getActivity(), SignActivity.class);
        intent.putExtra("f_fieldName", tf.f_fieldname);
        startActivity(intent);
    }


    /**
     * Copies the adapter's text contents into the matching in-memory fields, converting by field
     * type, and always returns true; nothing is written to the database here.
     */
    @Override
    public boolean save(Gallery oldGallery)
    {

        if (tabTaskAdapter != null)
        {

            HashMap<String, String> contents = tabTaskAdapter.contents;
            Iterator<String> it = contents.keySet().iterator();
            while (it.hasNext())
            {
                String name = it.next();
                for (TaskField field : tabInfo.fields)
                {
                    if (field.f_fieldname.equals(name))
                    {
                        Object value = null;
                        // Fields stored as text keep the raw string; others become a Double or an
                        // Integer through StringUtil, with 0d or 0 passed as the default argument,
                        // e.g. 12.5 in a decimal field goes through getDouble.
                        if (!field.isTextInDb())
                        {
                            if (field.isDecimal())
                            {
                                value = StringUtil.getDouble(contents.get(name), 0d);
                            } else if (field.isInt())
                            {
                                value = StringUtil.getInt(contents.get(name), 0);
                            } else
                            {
                                value = contents.get(name);
                            }

                        } else
                        {
                            value = contents.get(name);
                        }
                        field.setValue(value);
                        // Field names are treated as unique, so the first match ends the search.
                        break;
                    }
                }
            }

        }

        return true;
    }

    /**
     * Sets one field's value from outside and rebuilds through initDatas(tabInfo), which also
     * clears isChange and makes the new value the restore point in orginValues. Empty names and
     * unknown fields are ignored.
     */
    public void setFieldValueAndRefresh(String fieldName, Object value)
    {
        if (TextUtils.isEmpty(fieldName))
        {
            return;
        }
        if (tabInfo != null)
        {
            for (TaskField field : tabInfo.fields)
            {
                if (field.f_fieldname.equals(fieldName))
                {
                    field.setValue(value);
                    initDatas(tabInfo);
                    break;
                }
            }

        }
    }


    /**
     * Applies a signature result to the field named in the intent, marks the tab changed and
     * updates that field's widget; if no widget was ever built for the field, only the value
     * changes.
     */
    class SignResultReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String sign = intent.getStringExtra("sign");
                String f_fieldName = intent.getStringExtra("f_fieldName");
                if (tabInfo != null && !TextUtils.isEmpty(f_fieldName))
                {

                    for (TaskField field : tabInfo.fields)
                    {
                        // Only the first field carrying that name is updated.
                        if (field.f_fieldname.equals(f_fieldName))
                        {
                            field.setValue(sign);
                            isChange = true;
                            GwSignView gwSignView = signViews.get(field);
                            if (gwSignView != null)
                            {
                                gwSignView.setSignResult(sign);
                            }
                            break;
                        }
                    }


                }
            }

        }
    }
}
