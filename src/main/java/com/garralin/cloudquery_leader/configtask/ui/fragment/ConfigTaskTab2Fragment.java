/*
 * Renders one tab of a configurable task form: the tab's visible fields are paired with their
 * group settings, sorted, and shown in a TabRecyclerAdapter, with an optional list of audio
 * recordings above them. User input comes back through listener callbacks (choice popups, radio
 * buttons, date pickers, signature capture) that write TaskField values, set isChange and re-run
 * linkage rules, where one field's value can show, hide, lock or fill other fields. Linkage rules
 * change the TaskGroupInfo objects held in tabInfo, and initDatas then rebuilds the visible list
 * from them. onCreateView must run before any method that reaches initDatas, because that path
 * uses the tabTaskAdapter created in initRecycler. save copies the adapter's edited text into the
 * fields, and checkChange compares the two to detect edits.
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
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SelectGroupPopup;
import app.dialog.SelectPopup;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.Sign2Activity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for one form tab that receives the adapter's metainfo and UI callbacks, so field events
 * from the list are handled by the methods below.
 */
@Deprecated
public class ConfigTaskTab2Fragment extends  ConfigTaskFragment implements TabRecyclerAdapter.onMetainfoListener,
        TabRecyclerAdapter.OnUiActionListener{

    /**
     * Group field names looked for in tabInfo.infos by the constructor; initDatas checks the
     * F_AUDIO entry of fieldKeyValue to decide whether recordings are loaded.
     */
    private static final String F_AUDIO="f_speak";
    private static final String F_WKT="f_spot";

    /**
     * Recordings listed by audioAdapter; initDatas clears and refills this list from the database,
     * and addAudio appends to it.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private RecyclerView audioRecordRecycler;
    private RecyclerView outworkeditRecycler;

    private ViewGroup rootView;
    private TabTaskInfo tabInfo ;
    private ConfigTaskInfo taskInfo ;

    /**
     * Snapshot of each field's value, keyed by the TaskField object, taken in the constructor and
     * again in initDatas(TabTaskInfo); checkAndRefreshMetainfo restores values from it when a
     * linkage condition no longer holds.
     */
    private Map<TaskField,Object> orginValues= new HashMap<>();

    /**
     * Set by initDatas when a visible field uses the sign control and never cleared here, so
     * onCreateView registers the receiver once any such field has been seen.
     */
    private boolean needRegisterReciver;

    /**
     * A non-empty entry means the tab has a group with that field name; the value is only a
     * marker.
     */
    private Map<String,String>fieldKeyValue= new HashMap<>();
    private TabRecyclerAdapter tabTaskAdapter;
    /**
     * Field whose signature is awaited from Sign2Activity; the receiver accepts only a result
     * whose field name matches this field.
     */
    private TaskField currentSignField;

    /**
     * Stores the task and tab, runs each field's linkage rules once and snapshots values, records
     * whether audio or spot groups exist, then opens the task's database and the enum dictionary
     * database.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskTab2Fragment(ConfigTaskInfo taskInfo, TabTaskInfo tabInfo, boolean mIsOnlinePreview) {
        this.taskInfo=taskInfo;
        this.tabInfo=tabInfo;

        for (TaskField taskField:tabInfo.fields){
            //初始化
            checkMetainfo(taskField);
            // The snapshot is taken after checkMetainfo for the same field, so a rule that fills a
            // target listed later in tabInfo.fields makes the filled value that target's original,
            // while a target listed earlier keeps the value it had when it was snapshotted.
            orginValues.put(taskField,taskField.getValue());
        }

        List<TaskGroupInfo> infos = tabInfo.infos;
        for (TaskGroupInfo info:infos){
            if(info.f_filedname.equals(F_AUDIO)){
                fieldKeyValue.put(F_AUDIO,"有");
            }else  if(info.f_filedname.equals(F_WKT)){
                 fieldKeyValue.put(F_WKT,"有");
            }
        }

        this.mIsOnlinePreview = mIsOnlinePreview;
        //创建数据库
        dataManager = ConfigTaskDataManagerFactory
                .getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH
                        + File.separator + taskInfo.f_tablename + ".db",taskInfo.f_tablename,tabInfo.fields);

        //初始化 枚举表单
        EnumDataManager.getInstance().init(getActivity(),PubDef.APP_PATH+ File.separator+"EUMN.DB");
    }

    /**
     * Leaves tabInfo null; initDatas then returns at once and initRecycler skips the audio
     * adapter.
     */
    public ConfigTaskTab2Fragment() {
    }

    /**
     * Builds a flat option list with one SelectBean per domain, using f_id as id, f_name as label
     * and checked when its f_code matches the stored value. Returns null, not an empty list, when
     * domains is empty.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains,TaskField field){
        List<SelectBean>been=null;
        if(CollectionUtil.isNotEmpty(domains)) {
           been=new ArrayList<>();
            String value = String.valueOf(field.getValue());
            String[]split=null;
            // A value containing "&" is a multi-select list: "3&7" splits into {"3","7"} and
            // checks the domains coded 3 and 7. A value without "&" is compared whole, so a
            // one-item multi-select saved as "3" still checks code 3, and a null value is compared
            // as the text "null".
            if(value.contains("&")){
                //多选类型
                split=value.split("&");
            }

            for (EnumDomain domain:domains){
                SelectBean bean;
                if(split!=null){
                    boolean contain=false;
                    //说明是多选类型   判断当前domain是否包含此时此刻的数据
                    for (String str:split){
                       if(str.equals(domain.f_code)){
                           contain=true;
                           break;
                       }
                    }
                    bean = new SelectBean(String.valueOf(domain.f_id),domain.f_name,contain);
                }else {
                    //不是多选类型
                    bean = new SelectBean(String.valueOf(domain.f_id),domain.f_name,String.valueOf(field.getValue()).equals(domain.f_code));
                }


                been.add(bean);
            }
        }
        return been;
    }

    /**
     * Builds a two-level tree: every domain with f_pid -1 becomes a group, and every domain whose
     * f_pid equals a group's id becomes a child of that group. Domains below the second level are
     * not placed anywhere; null is returned for empty input.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> domains,TaskField field){
        List<SelectGroupBean>been=null;
        if(CollectionUtil.isNotEmpty(domains)){
            been= new ArrayList<>();
            //一级：parent id 为 -1
            for (EnumDomain domain:domains){
                if(domain.f_pid==-1){
                    SelectGroupBean groupBean= new SelectGroupBean(String.valueOf(domain.f_id),domain.f_name);
                    been.add(groupBean);
                }
            }

            if(CollectionUtil.isNotEmpty(been)){
                //二级
                for (SelectGroupBean groupBean:been){
                    //分组 查找二级的数据
                    for (EnumDomain domain:domains){
                        // Group ids are the String form of f_id, so parsing them back gives the
                        // parent id to match; every domain is scanned once per group.
                        if(domain.f_pid==Integer.valueOf(groupBean.id)){
                            List<SelectBean> selectBeen = groupBean.getSelectBeen();
                            if(selectBeen==null){
                                selectBeen= new ArrayList<>();
                                groupBean.setSelectBeen(selectBeen);
                            }

                            // Checked state matches each "&"-separated code of the stored value
                            // exactly. For example, value "12&30" checks children coded "12" and
                            // "30".
                            selectBeen.add(new SelectBean(String.valueOf(domain.f_id),domain.f_name,("&"+String.valueOf(field.getValue())+"&").contains("&"+domain.f_code+"&")));
                        }
                    }
                }
            }
        }
        return been;
    }

    /**
     * Linear search of tabInfo.infos by f_filedname; the first match wins, and null is returned
     * when there is none or infos is empty.
     */
    private TaskGroupInfo getGroupInfo(String fileName){
        if(CollectionUtil.isNotEmpty(tabInfo.infos)){
            for (TaskGroupInfo groupInfo:tabInfo.infos){
                if(fileName.equals(groupInfo.f_filedname)){
                    return groupInfo;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds what the tab shows from tabInfo. It calls tabTaskAdapter directly, so it may only
     * run after initRecycler has created the adapter.
     */
    private void initDatas(){
        if(tabInfo==null){
            return;
        }

        //加载音频
        if(!TextUtils.isEmpty(fieldKeyValue.get(F_AUDIO))){
            audioMedias.clear();
            // In online preview no local recordings are read, so the list stays empty after the
            // clear above.
            if(!mIsOnlinePreview){
                // Recordings are media rows whose gallery id is this tab's f_id and whose type is
                // 3, oldest first.
                List<Media> faceMedias = dataManager.selectMedias("where f_galleryid=? and f_type = ? ",
                        new String[]{tabInfo.f_id,String.valueOf(3)}, " order by f_time asc", null, error);
                audioMedias.addAll(faceMedias);

                if(audioAdapter!=null){
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }
        }

        List<TabTaskField> fields = new ArrayList<>();
        for (TaskField taskField:tabInfo.fields){
            //判断是否应该显示
            //通过taskField的表字段  找到对应的 groupInfo
            TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
            // Fields without a group, or whose group's f_visible is anything other than 1, are
            // left out; linkage rules hide fields by changing f_visible.
            if(groupInfo==null){
                continue;
            }

            if(groupInfo.f_visible!=1){
                continue;
            }

            // A visible signature field means results will arrive by broadcast, so onCreateView
            // must register the receiver.
            if(groupInfo.f_controltype==AutoUICommom.SIGN_TYPE){
                needRegisterReciver=true;
            }

            TabTaskField tabTaskField = new TabTaskField();
            tabTaskField.taskField=taskField;
            tabTaskField.groupInfo=groupInfo;
            fields.add(tabTaskField);
        }

        if(CollectionUtil.isNotEmpty(fields)){
            sortTabTaskFiles(fields);
        }

        // The adapter data is always replaced, even with an empty list, so fields hidden by a rule
        // disappear from the list.
        tabTaskAdapter.setDatas(fields);

    }

    /**
     * Both layout managers refuse vertical scrolling, so neither list scrolls on its own. The
     * audio adapter needs the tab's id and is skipped without tabInfo, while tabTaskAdapter is
     * always created and wired to this fragment as both of its listeners.
     */
    private void initRecycler() {

        //语音
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        audioRecordRecycler.setLayoutManager(linearLayoutManager);
        // Keeps up to 50 off-screen recording rows bound instead of recycling them.
        audioRecordRecycler.setItemViewCacheSize(50);
        if(tabInfo!=null){
            audioAdapter = new AudioAdapter(getActivity(), tabInfo.f_id, Media.class, R.layout.item_audio_record_layout);
            audioAdapter.setItems(audioMedias);
            audioRecordRecycler.setAdapter(audioAdapter);
        }

        //属性
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Draws a 1dp divider, converted to pixels for the current screen density, between the
        // field rows.
        ItemDecorationPowerful itemDecorationPowerful = new ItemDecorationPowerful(LinearLayoutManager.VERTICAL,rootView.getResources().getColor(R.color.divider_color),DensityUtil.dip2px(rootView.getContext(),1.0f));
        outworkeditRecycler.addItemDecoration(itemDecorationPowerful);

        tabTaskAdapter = new TabRecyclerAdapter();
        outworkeditRecycler.setAdapter(tabTaskAdapter);
        tabTaskAdapter.setOnMetainfoListener(this);
        tabTaskAdapter.setOnUiActionListener(this);
    }

    /**
     * Must run before initRecycler, which configures both of these views.
     */
    private void initView() {
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);
    }

    /**
     * Action of the local broadcast that carries a signature result, with the extras "sign" and
     * "f_fieldName".
     */
    public static final String ACTIVITY_SIGN_ACTIION="com.leader.sign_result";
    private SignResultReceiver signResultReciver;

    /**
     * Registers at most one receiver: a non-null signResultReciver means it is already registered,
     * and unRegister clears it so a later call registers again. LocalBroadcastManager only
     * delivers broadcasts sent inside this app's process.
     */
    private void registReciver(){
        if(signResultReciver==null){
            signResultReciver= new SignResultReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(signResultReciver,new IntentFilter(ACTIVITY_SIGN_ACTIION));
        }
    }

    /**
     * Writes the "sign" extra into currentSignField only when the "f_fieldName" extra names that
     * field, then marks the tab changed and redraws the list; results for other fields or without
     * a field name are ignored.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                //说明返回内容了  ，对应的回去值
                String sign = intent.getStringExtra("sign");
                String currentField = intent.getStringExtra("f_fieldName");
                if(!TextUtils.isEmpty(currentField)){
                    if(currentSignField!=null&&currentField.equals(currentSignField.f_fieldname)){
                        //找到了对应的字段是哪个
                        currentSignField.setValue(sign);

                        isChange=true;
                        if(tabTaskAdapter!=null){
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        }
    }

    /**
     * The order matters: views are found, recyclers and adapters are created, data is loaded into
     * tabTaskAdapter, and only then is needRegisterReciver known. isChange is cleared last so the
     * tab starts unchanged after setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_tab_layout,container,false);

        initView();

        initRecycler();

        initDatas();

        if(needRegisterReciver){
            registReciver();
        }

        isChange=false;
        return rootView;
    }

    /**
     * Registers the receiver before starting the activity so the result broadcast cannot arrive
     * unheard, and passes the field name that the result must echo back to be accepted.
     */
    @Override
    public void onSignClick(TaskField field) {
        this.currentSignField=field;
        registReciver();
        Intent intent = new Intent(getActivity(), Sign2Activity.class);
        intent.putExtra("f_fieldName",field.f_fieldname);
        startActivity(intent);
    }

    /**
     * Copies the adapter's text into the matching fields; gallery is not read and true is always
     * returned. Decimal columns get a double and int columns an int, with 0 as the fallback passed
     * to StringUtil, so "12.5" becomes 12.5; other types keep the text. Keys without a matching
     * field are ignored.
     */
    @Override
    public boolean save(Gallery gallery) {
        if(tabTaskAdapter!=null){
            HashMap<String, String> datas = tabTaskAdapter.contents;
            Set<String> keySet = datas.keySet();
            for (String key:keySet){
                for (TaskField taskField:tabInfo.fields){
                    if(taskField.f_fieldname.equals(key)){
                        //找到了对应的要保存的属性
                        Object value = datas.get(key);
                        if(!taskField.isTextInDb()){
                            //不是字符串
                            if(taskField.isDecimal()){
                                value=StringUtil.getDouble(datas.get(key), 0);
                            }else if(taskField.isInt()){
                                value=StringUtil.getInt(datas.get(key), 0);
                            }
                        }
                        taskField.setValue(value);
                        break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * A set isChange flag wins; otherwise any adapter entry whose text differs from its field's
     * value as text is an edit. A field whose value is null counts as changed whenever the adapter
     * holds an entry for it, because a String never equals null.
     */
    @Override
    public boolean checkChange() {
        if (isChange){
            return isChange;
        }
        if (tabTaskAdapter!=null){
            HashMap<String, String> contents = tabTaskAdapter.contents;
            Set<String>keySet = contents.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()){
                String next = iterator.next();

                for (TaskField taskField:tabInfo.fields){
                    if (taskField.f_fieldname.equals(next)){
                        String s = contents.get(next);
                        Object value = taskField.getValue();
                        Object value1 = taskField.getValue();
                        if (value!=null){
                            // Comparing string forms makes an Integer value 5 equal to the adapter
                            // text "5".
                            value1=value1.toString();
                        }
                        if (!s.equals(value1)){
                            return true;
                        }
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * Same comparison as checkChange but isChange is ignored, so a change recorded only in that
     * flag, such as an added recording, is not reported. A null value is compared as "", so an
     * empty entry for an unset field is not a change.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if(tabTaskAdapter!=null){
            HashMap<String, String> contents = tabTaskAdapter.contents;
            Set<String>keySet = contents.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()){
                String next = iterator.next();

                for (TaskField taskField:tabInfo.fields){
                    if (taskField.f_fieldname.equals(next)){
                        String s = contents.get(next);
                        Object value = taskField.getValue();
                        if (!s.equals(value==null?"":value.toString())){
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs only while the RecyclerView is not computing layout, and the call is simply dropped
     * otherwise, since the refresh below replaces adapter data. save(null) first moves typed text
     * into the fields so the linkage rules test the current input.
     */
    @Override
    public void onCheckMetainfo(TaskField field) {
        if(!outworkeditRecycler.isComputingLayout()){
            //说明没有在 计算布局
            save(null);
            checkAndRefreshMetainfo(field);

        }
    }

    /**
     * Marks the tab changed and clears every item's start flag before redrawing, so no row is left
     * shown as started.
     */
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange=true;
        if(audioAdapter!=null){
            for (Media item:audioMedias){
                item.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a different choice marks the tab changed, comparing the current value's string form
     * with radio.name; the value is set and the rules re-run either way.
     */
    @Override
    public void onRadioClick(TaskField taskField, RadioBean radio) {
        if (!String.valueOf(taskField.getValue()).equals(radio.name)){
            isChange = true;
        }
        taskField.setValue(radio.name);
        checkAndRefreshMetainfo(taskField);
    }

    /**
     * Opens the picker that matches the field's control type and stores the chosen entry's f_code,
     * not its label. Dictionary pickers need f_dicno, parsed as an integer; every picker path
     * returns right away, so only a dictionary branch with an empty f_dicno reaches the toast at
     * the end.
     */
    @Override
    public void onChoseClick(final TaskField taskField) {
        final TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if(groupInfo.f_controltype==AutoUICommom.SING_ONE_LEVEL){
            //单级下拉 ，弹出一个popwindow
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> been = domainsToSelectBeen(enumDomains,taskField);
                // Mode 0 makes the popup single-select; the multi-select branches below pass 1.
                SelectPopup popup = new SelectPopup(getActivity(), taskField,0,been);
                popup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField taskField, SelectBean bean) {
                        // Beans carry the domain f_id as their id, so the domain is looked up
                        // again to get the code that is stored.
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                        isChange=true;
                        taskField.setValue(enumDomain.f_code);

                        //主动更新一次外部数据  再检测元数据
                        checkAndRefreshMetainfo(taskField);

                        if(tabTaskAdapter!=null){
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });

                popup.showAtLocation(rootView, Gravity.BOTTOM,0,0);
                return;
            }
        }else if(groupInfo.f_controltype==AutoUICommom.BOTTOM_DIGLOG_TYPE && taskField.f_diclevel <= 1){
            //单级底部弹出框
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno),taskField.f_diclevel);
                List<SelectBean> been = domainsToSelectBeen(enumDomains,taskField);
                GwBottomChoseDialog<SelectBean> dg = new GwBottomChoseDialog(getActivity(),taskField);
                dg.show();
                dg.setTitle("请选择");
                dg.setDatas(been);
                dg.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
                    @Override
                    public void onChose(TaskField field, SelectBean parent) {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(parent.id));
                        taskField.setValue(enumDomain.f_code);
                        isChange=true;
                        //主动更新一次外部数据  再检测元数据
                        checkAndRefreshMetainfo(field);

                        if(tabTaskAdapter!=null){
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }
        }else if(groupInfo.f_controltype==AutoUICommom.SING_TWO_LEVEL || taskField.f_diclevel == 2){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> been = domainsToSelectGroupBeen(enumDomains,taskField);

                SelectGroupPopup groupPopup = new SelectGroupPopup(getActivity(), 0,been);
                groupPopup.showAtLocation(rootView,Gravity.BOTTOM,0,0);
                groupPopup.setSingleSelectListener(new SelectGroupPopup.SingleSelectListener() {
                    @Override
                    public void onSingleSelect(TaskField field, SelectBean bean) {
                        EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                        taskField.setValue(enumDomainByFid.f_code);
                        isChange=true;
                        //主动更新一次外部数据  再检测元数据
                        checkAndRefreshMetainfo(taskField);

                        if(tabTaskAdapter!=null){
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }
        }else if(groupInfo.f_controltype==AutoUICommom.MULTI_ONE_LEVEL
                ||groupInfo.f_controltype==AutoUICommom.MULTI_CHECK_BOX_LEVEL
                ||groupInfo.f_controltype==AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE){
            //多选类型  单级
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> been = domainsToSelectBeen(enumDomains,taskField);

                SelectPopup popup = new SelectPopup(getActivity(), taskField,1,been);
                popup.showAtLocation(rootView,Gravity.BOTTOM,0,0);
                popup.setMultiSelectListener(new SelectPopup.MultiSelectListener() {
                    @Override
                    public void onMultiSelect(TaskField taskField, List<SelectBean> beens) {
                        // Codes are joined with "&" and the trailing one is cut off: codes 12 and
                        // 30 give "12&30", and no selection gives "". domainsToSelectBeen splits
                        // this same format when the popup is opened again.
                        String value="";
                        String show="";
                        if(CollectionUtil.isNotEmpty(beens)){
                            for (SelectBean bean:beens){
                                EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                                value+=enumDomainByFid.f_code+"&";
                                show+=enumDomainByFid.f_name+"&";
                            }
                        }

                        if(value.endsWith("&")){
                            value=value.substring(0,value.length()-1);
                        }

                        if(show.endsWith("&")){
                            show=show.substring(0,show.length()-1);
                        }

                        taskField.setValue(value);
                        isChange=true;
                        //主动更新一次外部数据  再检测元数据
                        checkAndRefreshMetainfo(taskField);
                        if(tabTaskAdapter!=null){
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }
        }else if(groupInfo.f_controltype==AutoUICommom.MULTI_TWO_LEVEL){
            //多选类型 ，二级
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> been=domainsToSelectGroupBeen(enumDomains,taskField);
                SelectGroupPopup groupPopup = new SelectGroupPopup(getActivity(),1,been);
                groupPopup.showAtLocation(rootView,Gravity.BOTTOM,0,0);
                groupPopup.setMultiSelectListener(new SelectGroupPopup.MultiSelectListener() {
                    @Override
                    public void onMultiSelect(TaskField taskField, List<SelectBean> beens) {
                        // Same "&"-joined format as the one-level multi-select, so "12&30" is
                        // stored for children coded 12 and 30.
                        String value="";
                        String show="";
                        if(CollectionUtil.isNotEmpty(beens)){
                            for (SelectBean bean:beens){
                                EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                                value+=enumDomainByFid.f_code+"&";
                                show+=enumDomainByFid.f_name+"&";
                            }
                        }

                        if(value.endsWith("&")){
                            value=value.substring(0,value.length()-1);
                        }

                        if(show.endsWith("&")){
                            show=show.substring(0,show.length()-1);
                        }

                        taskField.setValue(value);
                        isChange=true;
                        //主动更新一次外部数据  再检测元数据
                        checkAndRefreshMetainfo(taskField);
                        if(tabTaskAdapter!=null){
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            }
        }else if (groupInfo.f_controltype==AutoUICommom.TIME_TYPE||groupInfo.f_controltype==AutoUICommom.DATE_TYPE){
            // Dates later than now cannot be picked, the time part is shown only for TIME_TYPE,
            // and the formatted text from PubDef.VideoAppointment.sdf is stored as it is;
            // cancelling leaves the value unchanged.
            DatePickDialogUtil dateUtil=new DatePickDialogUtil(getActivity(),"");
            dateUtil.setMaxDate(System.currentTimeMillis());
            dateUtil.setShowTime(groupInfo.f_controltype==AutoUICommom.TIME_TYPE);
            dateUtil.setSimpleDateFormat(PubDef.VideoAppointment.sdf);
            dateUtil.dateTimePicKDialog();
            dateUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk(String dateTime) {
                    taskField.setValue(dateTime);
                    isChange = true;
                    checkAndRefreshMetainfo(taskField);
                    if (tabTaskAdapter!=null){
                        tabTaskAdapter.notifyDataSetChanged();
                    }
                }
            });
            return;
        }else{
            return;
        }
        //未配置字典编号时提示
        Toast.makeText(getActivity(),"没有配置选择的字段!",Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies a field's linkage rules once, with no undo and no list rebuild; the constructor uses
     * it before any view exists. For each connection whose condition ConfigCompareUtil.compare
     * accepts, every effect with a known target sets the target group's f_visible, maps editable 1
     * or 0 to f_code "1" or "0" (other values leave f_code alone), and a non-null effect value
     * overwrites the target's value.
     */
    public void checkMetainfo(TaskField field){
        TaskGroupInfo groupInfo = getGroupInfo(field.f_fieldname);
        if(groupInfo!=null){
            List<TaskGroupConnection> connection = groupInfo.getConnection();
            if(CollectionUtil.isNotEmpty(connection)){
                for (TaskGroupConnection taskGroupConnection:connection){
                    TaskGroupConnection.ConditionBean conditionBean=taskGroupConnection.getCondition();
                    if(ConfigCompareUtil.compare(field.getValue(),conditionBean)){
                        //满足
                        List<TaskGroupConnection.EffectsBean> effectsBeen = taskGroupConnection.getEffects();
                        if(CollectionUtil.isNotEmpty(effectsBeen)){
                            for (TaskGroupConnection.EffectsBean bean:effectsBeen){
                                String targetFiled = bean.getTargetFiled();
                                TaskGroupInfo targetInfo = getGroupInfo(targetFiled);
                                if(!TextUtils.isEmpty(targetFiled)&&targetInfo!=null){
                                    for (TaskField taskField:tabInfo.fields){
                                        //查找目标字段
                                        if(taskField.f_fieldname.equals(targetFiled)){
                                            targetInfo.f_visible=bean.getVisiable();
                                            if(bean.getEditable()==1){
                                                targetInfo.f_code = "1";
                                            }else if(bean.getEditable()==0){
                                                targetInfo.f_code = "0";
                                            }
                                            String value = bean.getValue();
                                            if(value!=null){
                                                taskField.setValue(value);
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
     * 检测并刷新数据
     * @param field
     */
    public void checkAndRefreshMetainfo(TaskField field){
        // Each connection either applies its effects when its condition holds or restores its
        // targets when it fails, so when several connections touch the same target, the last one
        // processed decides its state. The list is rebuilt only when the field has connections;
        // callers redraw afterwards.
        final TaskGroupInfo groupInfo = getGroupInfo(field.f_fieldname);
        if(groupInfo!=null){
            List<TaskGroupConnection> connection = groupInfo.getConnection();
            if(CollectionUtil.isNotEmpty(connection)){
                for (TaskGroupConnection taskGroupConnection:connection){
                    TaskGroupConnection.ConditionBean conditionBean=taskGroupConnection.getCondition();
                    if(ConfigCompareUtil.compare(field.getValue(),conditionBean)){
                        //满足
                        List<TaskGroupConnection.EffectsBean> effectsBeen = taskGroupConnection.getEffects();
                        if(CollectionUtil.isNotEmpty(effectsBeen)){
                            for (TaskGroupConnection.EffectsBean bean:effectsBeen){
                                String targetFiled = bean.getTargetFiled();
                                TaskGroupInfo targetInfo = getGroupInfo(targetFiled);
                                if(!TextUtils.isEmpty(targetFiled)&&targetInfo!=null){
                                    for (TaskField taskField:tabInfo.fields){
                                        //查找目标字段
                                        if(taskField.f_fieldname.equals(targetFiled)){
                                            targetInfo.f_visible=bean.getVisiable();
                                            if(bean.getEditable()==1){
                                                targetInfo.f_code = "1";
                                            }else if(bean.getEditable()==0){
                                                targetInfo.f_code = "0";
                                            }
                                            String value = bean.getValue();
                                            if(value!=null){
                                                taskField.setValue(value);
                                            }
                                            // Only the first field with the target's name is
                                            // changed.
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }else{
                        //不成功，也可以逆推
                        List<TaskGroupConnection.EffectsBean> effectsBeen = taskGroupConnection.getEffects();
                        if(CollectionUtil.isNotEmpty(effectsBeen)){
                           for (TaskGroupConnection.EffectsBean bean:effectsBeen){
                               String targetFiled = bean.getTargetFiled();
                               TaskGroupInfo targetInfo = getGroupInfo(targetFiled);
                               if(!TextUtils.isEmpty(targetFiled)&&targetInfo!=null){
                                   // Restoring reads the target's stored group settings by fid
                                   // from the task's group database, so visibility returns to the
                                   // stored setting rather than to the state before the rule ran.
                                   TaskGroupInfo gInfo = ConfigTaskGroupFactory.
                                           getFactory().
                                           getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH
                                                   + File.separator + taskInfo.f_tablename + ".db",taskInfo.f_tablename).
                                           getGroupInfoById(targetInfo.fid);
                                   for (TaskField taskField:tabInfo.fields){
                                       //查找目标字段
                                       if(taskField.f_fieldname.equals(targetFiled)){
                                           targetInfo.f_visible=gInfo.f_visible;

                                           // When dataManager.checkIsMyCreate(tabInfo.f_id) holds,
                                           // the target is always made editable with f_code "1";
                                           // otherwise the stored f_code comes back.
                                           if (dataManager.checkIsMyCreate(tabInfo.f_id)){
                                               targetInfo.f_code="1";
                                           }else {
                                               targetInfo.f_code = gInfo.f_code;
                                           }
                                           // When the effect carries a value, the target's
                                           // recorded original value is restored.
                                           String value = bean.getValue();
                                           if(value!=null){
                                               taskField.setValue(orginValues.get(taskField));
                                           }
                                       }
                                   }
                               }
                           }
                        }
                    }
                }

                // Rebuilds the visible list so visibility changes take effect; without this,
                // hidden or shown targets would not change on screen.
                initDatas();
            }
        }
    }

    /**
     * Sorts ascending by f_fieldorder: orders 3, 1, 2 give 1, 2, 3. Collections.sort is stable, so
     * equal orders keep their tabInfo.fields order.
     */
    private void sortTabTaskFiles(List<TabTaskField> items){
        if(CollectionUtil.isNotEmpty(items)){
            Collections.sort(items, new Comparator<TabTaskField>() {
                @Override
                public int compare(TabTaskField o1, TabTaskField o2) {
                    return o1.groupInfo.f_fieldorder-o2.groupInfo.f_fieldorder;
                }
            });
        }
    }

    public TabTaskInfo getTabInfo() {
        return tabInfo;
    }

    /**
     * Replaces the tab, resets isChange and the original-value snapshot, then rebuilds the list,
     * so it needs the view to exist. Linkage rules are not re-run, and fieldKeyValue still
     * reflects the tab given to the constructor.
     */
    public void initDatas(TabTaskInfo info){
        isChange=false;
        this.tabInfo=info;

        orginValues.clear();
        for (TaskField taskField:tabInfo.fields){
            orginValues.put(taskField,taskField.getValue());
        }

        initDatas();
    }

    /**
     * Safe to call again once unregistered; clearing the reference lets registReciver register a
     * new receiver.
     */
    public void unRegister(){
        if(signResultReciver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(signResultReciver);
            signResultReciver=null;
        }
    }

    /**
     * Sets the first field named fileName and rebuilds through initDatas(tabInfo), so the new
     * value joins the original snapshot and isChange resets to false. Linkage rules are not
     * re-run; nothing happens when the name is empty, tabInfo is null or no field matches.
     */
    public void setFieldValueAndRefresh(String fileName,Object value){
        if(!TextUtils.isEmpty(fileName)){
            if(tabInfo!=null){
                for (TaskField taskField:tabInfo.fields){
                    if (taskField.f_fieldname.equals(fileName)){
                        taskField.setValue(value);
                        initDatas(tabInfo);
                        return;
                    }
                }
            }
        }
    }
}
