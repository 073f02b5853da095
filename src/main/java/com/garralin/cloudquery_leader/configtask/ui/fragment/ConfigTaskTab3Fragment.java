/*
 * Shows one configured task tab as a list of generated form controls and writes user input back
 * into the tab's TaskField values. The constructor snapshots values, notes whether the group lists
 * f_speak or f_spot, opens the task's databases and registers on RxBus; onCreateView binds views,
 * builds both RecyclerViews and fills them via initDatas. Each control callback sets its field,
 * copies adapter text back with tempSave and calls checkAndRefreshMetainfo, which evaluates
 * conditional connections, updates target fields and rebuilds the list. checkChange and save read
 * the shared state: isChange, tabInfo.fields and the adapter's contents map.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity3;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.TabUiAdapter;
import com.garralin.cloudquery_leader.configtask.databus.RegisterRxBus;
import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ControlTaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.ConfigTaskFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.dialog.SelectGroupPopup;
import app.dialog.SelectPopup;

/**
 * The fragment registers itself as the OnUIActionListener of its own TabUiAdapter, so every text
 * change, radio click, chooser click and sign click in the list comes back to the callbacks
 * further down.
 */
public class ConfigTaskTab3Fragment extends ConfigTaskFragment implements TabUiAdapter.OnUIActionListener {

  /**
   * Both names are compared with each group entry's f_filedname in the constructor, and only their
   * presence is recorded in fieldKeyValue.
   */
  private static final String F_AUDIO = "f_speak";  //语音笔记记录  f_filedname
  private static final String F_WKT = "f_spot";    //现场照片记录  f_filedname

  /**
   * Besides holding the inflated layout, rootView is the anchor at whose bottom the selection
   * popups are shown.
   */
  public ViewGroup rootView;

  /**
   * Their bottom margins, together with the ScrollView's, are set by initMarginBottom according to
   * whether the tab has the audio or photo field.
   */
  private RelativeLayout view_parent, view_parent2;

  protected RecyclerView uiRecycler;  //UI需要配置的RecyclerView
  protected RecyclerView audioRecycler;  //语音笔记


  private ScrollView scroll;
  private ConfigTaskInfo taskInfo;


  /**
   * The same list object is handed to the audio adapter; initDatas clears and reloads it from the
   * database, and addAudio appends to it.
   */
  private List<Media> audioMedias = new ArrayList<>();
  private TabUiAdapter tabUiAdapter;
  private TabTaskInfo tabInfo;
  private ConfigTaskTuban tb;
  /**
   * When a connection's conditions all fail and a target is reset, a true value here forces the
   * target's f_code to "1" instead of the stored one.
   */
  private boolean isMyCreate;

  /**
   * Keyed by the TaskField objects themselves, holding the value each had when the constructor or
   * initDatas(TabTaskInfo) ran.
   */
  private Map<TaskField, Object> orginValues = new HashMap<>();

  private ConfigTaskTab3Presenter mPresenter;
  private ClickListener clickListener;
  private ScrollLayout scrollLayout;

  private boolean needRegisterReciver;
  /**
   * Set by onSignClick just before the signing activity starts and read by endSign when the result
   * arrives, so onSignClick has to run first.
   */
  private ControlTaskField signField;


  /**
   * 记录分组中存在的f_speak字段和f_spot字段
   */
  private Map<String, String> fieldKeyValue = new HashMap<>();

  /**
   * Only two field names trigger it: a bottom-dialog choice on f_qllx calls onChangeQllx and a
   * radio click on f_sfydjzl calls onChangeZs, each with the new value as a string.
   */
  public interface ClickListener {

    void onChangeQllx(String qllx);

    void onChangeZs(String sfydjzl);
  }

  /**
   * Reads group rows from the same per-table .db file as the data manager; fetchGroupInfo uses it
   * to restore stored settings when no connection condition matches.
   */
  private ConfigTaskGroupHelper groupHelper;

  /**
   * Leaves taskInfo, tabInfo, tb, the presenter and the helpers unset; only the other constructor
   * wires data, presenter and bus registration.
   */
  public ConfigTaskTab3Fragment() {
  }

  /**
   * @param taskInfo  任务
   * @param tabInfo   分组详情
   * @param tb        图班
   * @param isMyCreate 是否我创建的工作
   * @param scrollLayout  可滚动的view
   */
  @SuppressLint({"NewApi", "ValidFragment"})
  public ConfigTaskTab3Fragment(ConfigTaskInfo taskInfo, TabTaskInfo tabInfo, ConfigTaskTuban tb, boolean isMyCreate, ScrollLayout scrollLayout, boolean mIsOnlinePreview) {

    this.taskInfo = taskInfo;
    this.tabInfo = tabInfo;
    this.tb = tb;
    this.isMyCreate = isMyCreate;
    this.scrollLayout = scrollLayout;

    // The snapshot is taken before any connection or user edit can change a value.
    for (TaskField field : tabInfo.fields) {
      orginValues.put(field, field.getValue());
    }


    //记录分组中是否有语音笔记和现场照片字段
    for (TaskGroupInfo i : tabInfo.infos){
      // Only a group entry whose f_filedname is exactly one of the two constants adds a marker;
      // any other field leaves the map untouched.
      if (i.f_filedname.equals(F_AUDIO)){
        fieldKeyValue.put("f_speak", "有");
      }else if (i.f_filedname.equals(F_WKT)){
        fieldKeyValue.put("f_spot", "有");
      }
    }



    // When this is true, initDatas empties the audio list without querying the database.
    this.mIsOnlinePreview = mIsOnlinePreview;

    // The database file is named after the task table, so a table "t1" is opened as
    // CONFIG_TASK_PATH/t1.db, with the tab's fields passed along as the column set.
    dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(),
      SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
      taskInfo.f_tablename, tabInfo.fields);

    groupHelper = new ConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
    // Every enum lookup in this class (getEnumDomains, getEnumDomainByFid) goes through this
    // singleton, so it is initialised here with the EUMN.DB file under APP_PATH.
    EnumDataManager.getInstance().init(getActivity(), PubDef.APP_PATH + File.separator + "EUMN.DB");


    //初始化一些为困数据的类
    mPresenter = new ConfigTaskTab3Presenter();
    // Registration lets the bus deliver the @RegisterRxBus methods endSign and refreshAdapter;
    // onDestroy undoes it.
    RxBus.getInstance().register(this);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_tab3_layout, container, false);
    // The order matters: initView finds the views that initRecycler configures, initRecycler
    // creates tabUiAdapter, which initDatas calls removeListenter on, and initMarginBottom needs
    // the found views.
    initView();

    initRecycler();
    initDatas();

    initMarginBottom();
    // Filling the list is not a user edit, so the flag is cleared each time the view is created.
    isChange = false;

    return rootView;
  }

  /**
   * The signature string is written into the remembered field first; tempSave then copies the
   * adapter's text into every field whose name is a key in contents, and the list is redrawn.
   */
  @RegisterRxBus(method = "endSign")
  private void endSign(String wkt) {
    signField.taskField.value = wkt;
    tempSave();
    if (tabUiAdapter != null)
      tabUiAdapter.notifyDataSetChanged();
    isChange = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in the constructor so the bus stops delivering to a destroyed
    // fragment.
    RxBus.getInstance().unRegister(this);
  }

  /**
   * 按字段名获取字段值
   */
  public Object getFieldValue(String fieldName) {
    // Linear search by f_fieldname, stopping at the first match; null comes back for an empty
    // name, a missing tabInfo, an unknown name or a field whose value is null alike.
    Object o = null;
    if (TextUtils.isEmpty(fieldName))
      return null;
    if (tabInfo != null) {
      for (TaskField field : tabInfo.fields) {
        if (field.f_fieldname.equals(fieldName)) {
          o = field.getValue();
          break;
        }
      }
    }
    return o;
  }

  /**
   * Updates both the TaskField and the adapter's text map and redraws; isChange is not touched, so
   * a value set this way is not flagged as a change by itself.
   */
  public void setFieldValueAndRefresh(String fieldName, Object value) {
    if (TextUtils.isEmpty(fieldName))
      return;
    if (tabInfo != null) {
      for (TaskField field : tabInfo.fields) {
        if (field.f_fieldname.equals(fieldName)) {
          field.setValue(value);
          break;
        }
      }
      if (tabUiAdapter != null) {
        HashMap<String, String> map = tabUiAdapter.contents;
        // Only an existing key is overwritten, and the value goes in through String.valueOf, so
        // null is stored as the text "null".
        for (String key : map.keySet()) {
          if (fieldName.equals(key)) {
            map.put(key, String.valueOf(value));
            break;
          }
        }
        tabUiAdapter.notifyDataSetChanged();
      }
    }
  }

  public TabTaskInfo getTabInfo() {
    return tabInfo;
  }

  @Override
  public boolean checkChange() {
    // Once any callback has set the flag, the text comparison below is skipped.
    if (isChange)
      return isChange;
    // Each text in contents is compared with the matching field value's toString: an Integer 5
    // against "5" is equal, against "05" it counts as a change.
    if (tabUiAdapter != null) {
      HashMap<String, String> map = tabUiAdapter.contents;
      for (String key : map.keySet()) {
        for (TaskField field : tabInfo.fields) {
          if (field.f_fieldname.equals(key)) {
            String v = map.get(key);
            Object fieldValue = field.getValue();
            // A null value stays null, so any non-null text for a field with a null value counts
            // as a change.
            Object v1 = fieldValue == null ? fieldValue : fieldValue.toString();
            if (!v.equals(v1))
              return true;
          }
        }
      }
    }
    return isChange;
  }

  @Override
  public boolean checkChangeWithoutAudio() {

    if (tabUiAdapter != null) {
      HashMap<String, String> map = tabUiAdapter.contents;
      for (String key : map.keySet()) {
        for (TaskField field : tabInfo.fields) {
          if (field.f_fieldname.equals(key)) {
            String v = map.get(key);
            // Unlike checkChange, the flag set by addAudio is ignored. As there, the text is
            // compared with the value's toString.
            if (!v.equals(field.getValue() == null ? null : field.getValue().toString()))
              return true;
          }
        }

      }
    }
    return false;
  }

  /**
   * Replaces the tab, clears the flag and retakes the value snapshot before rebuilding;
   * fieldKeyValue is not recomputed, so audio loading and margins still follow the group given to
   * the constructor.
   */
  public void initDatas(TabTaskInfo tabInfo) {
    isChange = false;
    this.tabInfo = tabInfo;
    orginValues.clear();
    for (TaskField field : tabInfo.fields) {
      orginValues.put(field, field.getValue());
    }
    initDatas();
    initMarginBottom();
  }

  /**
   * With f_speak or f_spot present, 43dp is reserved below view_parent and 48dp below view_parent2
   * and the ScrollView; otherwise all three margins are zero. The casts require these views to sit
   * in a FrameLayout and a RelativeLayout.
   */
  private void initMarginBottom() {

    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_parent.getLayoutParams();

    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) view_parent2.getLayoutParams();

    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) scroll.getLayoutParams();


    if (fieldKeyValue.isEmpty()) {
      if (params != null) {
        params.bottomMargin = 0;
        view_parent.setLayoutParams(params);
      }
      if (params2 != null) {
        params2.bottomMargin = 0;
        view_parent2.setLayoutParams(params2);
      }

      // Returning here skips only the ScrollView update; the two parents were already given their
      // new params.
      if (params3 == null) return;
      params3.bottomMargin = 0;
    } else {
      if (params != null) {
        params.bottomMargin = DensityUtil.dip2px(getActivity(), 43);
        view_parent.setLayoutParams(params);
      }
      if (params2 != null) {
        params2.bottomMargin = DensityUtil.dip2px(getActivity(), 48);
        view_parent2.setLayoutParams(params2);
      }

      if (params3 == null) return;
      params3.bottomMargin = DensityUtil.dip2px(getActivity(), 48);
    }

    scroll.setLayoutParams(params3);

  }

  private void refrshDatas(int position) {
    if (tabUiAdapter != null)
      tabUiAdapter.notifyItemChanged(position);
  }

  private void initView() {
    view_parent = rootView.findViewById(R.id.view_parent);
    view_parent2 = rootView.findViewById(R.id.view_parent2);
    uiRecycler = rootView.findViewById(R.id.ui_recycler);
    audioRecycler = rootView.findViewById(R.id.audio_recycler);
    scroll = rootView.findViewById(R.id.scroll);

    // OnScrollChangeListener exists from API 23 on; below that this fragment never toggles
    // scrollLayout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
          // The outer layout is enabled only while the ScrollView is at its very top, so dragging
          // down from the top reaches it and any scrolled position keeps gestures inside this tab.
          scrollLayout.setEnable((scrollY == 0));
        }
      });
    }
  }

  private void initRecycler() {

    // Both lists refuse to scroll vertically, so they lay out every row and the enclosing
    // ScrollView scrolls them as one page.
    LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    };
    audioRecycler.setLayoutManager(layoutManager1);
    // Keeps up to 50 off-screen audio rows bound instead of rebinding them.
    audioRecycler.setItemViewCacheSize(50);
    // Without tabInfo no audio adapter is made; initDatas and addAudio check for that before using
    // it.
    if (tabInfo != null) {
      // The adapter gets the tab's f_id and the shared audioMedias list, which initDatas later
      // refills.
      audioAdapter = new AudioAdapter(getActivity(), tabInfo.f_id, Media.class, R.layout.item_audio_record_layout);
      audioAdapter.setItems(audioMedias);
      audioRecycler.setAdapter(audioAdapter);
    }

    uiRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    });
    // Created empty; initDatas supplies the rows through setDatas.
    tabUiAdapter = new TabUiAdapter(tb);
    uiRecycler.setAdapter(tabUiAdapter);
    tabUiAdapter.setOnUIActionListener(this);
  }


  /**
   * Runs on view creation, from initDatas(TabTaskInfo) and after every top-level connection pass,
   * rebuilding the audio list and the whole control list from scratch.
   */
  private void initDatas() {
    if (tabInfo != null) {

      // Audio rows are loaded only when the tab's group lists f_speak; in online preview the list
      // is emptied and not reloaded.
      if (!TextUtils.isEmpty(fieldKeyValue.get("f_speak"))){
        audioMedias.clear();

        if (!mIsOnlinePreview){
          // Selects the media rows of this tab's f_id with f_type 3, oldest f_time first.
          List<Media> medias = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", new String[]{tabInfo.f_id, String.valueOf(3)}, " order by f_time asc", null, error);
          audioMedias.addAll(medias);
          if (audioAdapter != null) {
            audioAdapter.setItems(audioMedias);
            audioAdapter.notifyDataSetChanged();
          }
        }
      }

      // Must run before buildControlFields, which walks tabInfo.fields in the order fixTbFields
      // produces.
      fixTbFields();

      List<ControlTaskField> fields = mPresenter.buildControlFields(tabInfo);
      // An empty result leaves the adapter showing its previous rows.
      if (CollectionUtil.isNotEmpty(fields)) {
        // The listener is taken off while new rows are set and put back afterwards, so any
        // callback the adapter raises while taking the new data does not reach this fragment.
        tabUiAdapter.removeListenter();
        tabUiAdapter.setDatas(fields);
        tabUiAdapter.setOnUIActionListener(this);
      }
    }
  }

  /**
   * 按分组字段的顺序重建TaskField字段
   */

  private void fixTbFields() {
    // Refills the list in group order: for each group entry the first of tb.getTaskFields() with
    // the same name is added. With entries [b, a] and task fields [a, b, c] the result is [b, a];
    // c is left out.
    if (CollectionUtil.isEmpty(tabInfo.fields)) {
      tabInfo.fields = new ArrayList<>();
    }
    // Clearing is required because this runs on every initDatas; without it the same fields would
    // pile up. The list then holds the objects returned by tb.getTaskFields(), not copies.
    tabInfo.fields.clear();
    if (CollectionUtil.isNotEmpty(tb.getTaskFields())) {
      // f_id is taken over only when there are task fields; otherwise the list stays empty and
      // f_id keeps its old value.
      tabInfo.f_id = tb.getFid();
      for (TaskGroupInfo info : tabInfo.infos) {
        for (TaskField field : tb.getTaskFields()) {
          if (info.f_filedname.equals(field.f_fieldname)) {
            tabInfo.fields.add(field);
            break;
          }
        }
      }
    }
  }


  /**
   * A non-static inner class, so its methods reach the fragment's tb field and groupHelper
   * directly.
   */
  private class ConfigTaskTab3Presenter {

    /**
     * Builds a two-level list: domains with f_pid -1 become groups keyed by their f_id, and every
     * domain whose f_pid equals a group id becomes a bean in that group. With {1, pid -1}, {5, pid
     * 1}, {7, pid 5}, group "1" gets bean "5" and 7 is left out. Null comes back for empty input.
     */
    public List<SelectGroupBean> buildSelectGroupBeans(List<EnumDomain> ds, TaskField field) {

      if (CollectionUtil.isNotEmpty(ds)) {
        List<SelectGroupBean> list = new ArrayList<>();
        for (EnumDomain d : ds) {
          if (d.f_pid == -1) {
            SelectGroupBean groupBean = new SelectGroupBean(String.valueOf(d.f_id), d.f_name);
            list.add(groupBean);
          }
        }
        if (CollectionUtil.isNotEmpty(list)) {
          for (SelectGroupBean group : list) {
            for (EnumDomain d : ds) {
              if (d.f_pid == Integer.valueOf(group.id)) {
                List<SelectBean> beanList = group.getSelectBeen();
                if (beanList == null) {
                  beanList = new ArrayList<>();
                  group.setSelectBeen(beanList);
                }
                // Selection is an exact match against each "&"-joined code in the stored text,
                // which covers multi values. A null value is tested as "null".
                boolean isSelect = Arrays.asList(String.valueOf(field.value).split("&")).contains(d.f_code);
                beanList.add(new SelectBean(String.valueOf(d.f_id), d.f_name, isSelect, d.f_level));
              }
            }
          }
        }
        return list;
      }
      return null;
    }


    /**
     * Sorts the domains by f_level, then puts level-1 domains at the top and hangs every other one
     * under its parent. A domain whose parent is not already in the tree is dropped. Null comes
     * back for empty input.
     */
    public List<SelectBean> buildSelectBeans(List<EnumDomain> ds, TaskField taskField) {
      if (CollectionUtil.isNotEmpty(ds)) {

        //将字典值进行排序
        Collections.sort(ds, new Comparator<EnumDomain>() {
          @Override
          public int compare(EnumDomain o1, EnumDomain o2) {
            return o1.f_level - o2.f_level;
          }
        });

        List<SelectBean> list = new ArrayList<>();
        // A null value becomes the text "null", which has no "&", so the single-value branch below
        // handles it.
        String fieldValue = String.valueOf(taskField.value);
        String[] codes = null;
        // Only a value containing "&" is treated as several codes: "02&05" selects the domains
        // with codes 02 and 05.
        if (fieldValue.contains("&")) {
          codes = fieldValue.split("&");
        }

        for (EnumDomain d : ds) {

          //找到该字典值所属的集合
          List<SelectBean> beanList = null;
          if (d.f_level == 1) {
            beanList = list;
          } else {
            // The parent search runs over the beans added so far, which is why the sort by level
            // has to happen first.
            SelectBean bean = findParentSelectBean(list, d);
            if (bean != null) {
              beanList = bean.sonSelectBeans;
            }
          }

          if (codes != null) {
            boolean isSelect = false;
            for (String s : codes) {
              if (s.equals(d.f_code)) {
                isSelect = true;
                break;
              }
            }
            if (beanList != null) {
              beanList.add(new SelectBean(String.valueOf(d.f_id), d.f_name, isSelect, d.f_level));
            }
          } else {
            if (beanList != null) {
              boolean isSelect = false;
              Object value = taskField.value;
              if (value != null) {
                // In the single-value branch a domain is selected only when its code equals the
                // stored value, so "02" selects code 02.
                isSelect = d.f_code.equals(value);
              }
              beanList.add(new SelectBean(String.valueOf(d.f_id), d.f_name, isSelect, d.f_level));
            }
          }
        }
        return list;
      }
      return null;
    }

    /**
     * Depth-first search that returns the first bean, in list order, whose id equals the domain's
     * f_pid as text; ids were built from f_id with String.valueOf, so both sides use the same
     * format.
     */
    private SelectBean findParentSelectBean(List<SelectBean> beans, EnumDomain d) {
      if (CollectionUtil.isNotEmpty(beans)) {
        for (SelectBean bean : beans) {
          if (String.valueOf(d.f_pid).equals(bean.id)) {
            return bean;
          }
          if (CollectionUtil.isNotEmpty(bean.sonSelectBeans)) {
            SelectBean findBean = findParentSelectBean(bean.sonSelectBeans, d);
            if (findBean != null)
              return findBean;
          }
        }
      }
      return null;
    }

    /**
     * 创建绘制字段的集合
     */
    public List<ControlTaskField> buildControlFields(TabTaskInfo tabInfo) {
      List<ControlTaskField> fields = new ArrayList<>();
      //分组字段
      List<TaskField> taskFields = tabInfo.fields;
      if (taskFields != null) {
        for (TaskField field : taskFields) {
          TaskGroupInfo info = findTaskGroupInfo(tabInfo, field.f_fieldname);
          int controtType = info.f_controltype;
          ControlTaskField controlTaskField = null;
          if (controtType == AutoUICommom.RADIO_TYPE) {
            controlTaskField = new ControlTaskField(field, AutoUICommom.RADIO_TYPE, info);
            fields.add(controlTaskField);
          } else if (controtType == AutoUICommom.MULTI_ONE_LEVEL
            || controtType == AutoUICommom.SING_ONE_LEVEL
            || controtType == AutoUICommom.SING_TWO_LEVEL
            || controtType == AutoUICommom.MULTI_TWO_LEVEL
            || controtType == AutoUICommom.BOTTOM_DIGLOG_TYPE
            || controtType == AutoUICommom.MULTI_CHECK_BOX_LEVEL
            || controtType == AutoUICommom.DATE_TYPE
            || controtType == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
            || controtType == AutoUICommom.TIME_TYPE) {
            controlTaskField = new ControlTaskField(field, controtType, info);
            fields.add(controlTaskField);
          }
          //要新的ui类型
          else if (controtType == AutoUICommom.SIGN_TYPE) {
            controlTaskField = new ControlTaskField(field, AutoUICommom.SIGN_TYPE, info);
            fields.add(controlTaskField);
          } else {
            controlTaskField = new ControlTaskField(field, controtType, info);
            fields.add(controlTaskField);
          }
        }

        /**
         * 这里需要再次多次迭代，设置多条连线的影响
         */
        for (int i = 0; i < fields.size(); i++) {
          applyConnections(fields.get(i), tabInfo);
        }
        // Sorting comes last, so the rows appear in ascending group f_fieldorder whatever order
        // fixTbFields produced.
        sortControlFields(fields);
      }
      return fields;
    }

    private void sortControlFields(List<ControlTaskField> list) {

      if (CollectionUtil.isNotEmpty(list)) {
        Collections.sort(list, new Comparator<ControlTaskField>() {
          @Override
          public int compare(ControlTaskField controlTaskField, ControlTaskField t1) {
            return controlTaskField.taskGroup.f_fieldorder - t1.taskGroup.f_fieldorder;
          }
        });
      }
    }

    /**
     * Returns the first group entry whose f_filedname equals fieldName, or null when there are no
     * entries or none matches.
     */
    public TaskGroupInfo findTaskGroupInfo(TabTaskInfo tabInfo, String fieldName) {

      if (CollectionUtil.isEmpty(tabInfo.infos)) {
        return null;
      }

      for (TaskGroupInfo info1 : tabInfo.infos) {
        if (fieldName.equals(info1.f_filedname)) {
          return info1;
        }
      }
      return null;
    }

    /**
     * Reads the stored group row by fid; a missing helper or any exception, which is printed,
     * gives null.
     */
    public TaskGroupInfo fetchGroupInfo(String fid) {
      try {
        if (groupHelper != null) {
          return groupHelper.getGroupInfoById(fid);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    /**
     * The version run while building rows. Inside it, the parameter tb is the TabTaskInfo being
     * built, while ConfigTaskTab3Fragment.this.tb supplies the condition values. Unlike
     * checkAndRefreshMetainfo it has no reset when nothing matches, keeps a domain when the effect
     * has none, binds null numbers as null and does not recurse.
     */
    private void applyConnections(ControlTaskField controlTaskField, TabTaskInfo tb) {
      TaskGroupInfo taskGroupInfo = controlTaskField.taskGroup;
      if (taskGroupInfo != null) {
        List<NewConnection> connections = taskGroupInfo.getNewConnection();
        if (CollectionUtil.isNotEmpty(connections)) {
          for (NewConnection connection : connections) {
            // A connection needs its own non-empty target name to be looked at, although every
            // effect names its own target.
            String connectionTargetFiled = connection.getTargetFiled();
            List<NewConnection.ConditionsBean> conditions = connection.getConditions();
            if (!TextUtils.isEmpty(connectionTargetFiled)) {
              if (!CollectionUtil.isEmpty(conditions)) {
                boolean isBreak = false;
                List<NewConnection.ConditionsBean.EffectsBean> effectsBeanList = null;
                for (NewConnection.ConditionsBean bean : conditions) {
                  effectsBeanList = bean.getEffects();
                  if (CollectionUtil.isNotEmpty(effectsBeanList)) {
                    String fields = bean.getFields();
                    if (!TextUtils.isEmpty(fields)) {
                      String[] fieldArr = null;
                      Map<String, Object> argsMap = null;
                      // The fields text is split on commas without trimming, so "f_a,f_b" gives
                      // two names while "f_a, f_b" gives " f_b", which matches no field.
                      if (fields.contains(",")) {
                        fieldArr = fields.split(",");
                      } else {
                        fieldArr = new String[1];
                        fieldArr[0] = fields;
                      }
                      argsMap = new HashMap<>();
                      for (String field_code : fieldArr) {
                        // Each listed name is bound to the value of the first task field with that
                        // name; a name with no field is left out of the map.
                        for (TaskField field : ConfigTaskTab3Fragment.this.tb.getTaskFields()) {
                          if (field_code.equals(field.f_fieldname)) {
                            argsMap.put(field_code, field.value);
                            break;
                          }
                        }
                      }
                      // The condition text is evaluated through JEXLUtil with the listed fields
                      // bound by name, and the first true condition stops the search.
                      boolean conditionResult = JEXLUtil.parseResult(bean.getCondition(), argsMap);
                      if (conditionResult) {
                        isBreak = true;
                        break;
                      }
                    } else {
                      // An entry that has effects but lists no fields ends the search with no
                      // match.
                      break;
                    }
                  }
                }

                // Without a matched condition there is nothing to apply, and the last entry read
                // may have no effects list.
                if (!isBreak) continue;

                //如果满足条件执行影响
                for (NewConnection.ConditionsBean.EffectsBean e : effectsBeanList) {
                  if (isBreak) {
                    String effectTragetField = e.getTargetFiled();
                    TaskGroupInfo groupInfo = findTaskGroupInfo(tb, effectTragetField);
                    if (!TextUtils.isEmpty(effectTragetField) && groupInfo != null) {
                      // The target must be both a group entry and one of this tab's fields; only
                      // the first field with that name is changed.
                      for (TaskField targetField : tb.fields) {
                        if (targetField.f_fieldname.equals(effectTragetField)) {
                          // Editable 1 or 0 sets f_code to "1" or "0" and any other number leaves
                          // it; required 1 sets f_notnull to 0 and any other number sets it to 1.
                          groupInfo.f_visible = e.getVisiable();
                          int editable = e.getEditable();
                          if (editable == 1) {
                            groupInfo.f_code = "1";
                          } else if (editable == 0) {
                            groupInfo.f_code = "0";
                          }
                          int required = e.getRequired();
                          if (required == 1) {
                            groupInfo.f_notnull = 0;
                          } else {
                            groupInfo.f_notnull = 1;
                          }
                          String domain = e.getDomain();
                          if (!TextUtils.isEmpty(domain))
                            groupInfo.domain = domain;

                          // An empty effect value leaves the target value alone; with valueFields
                          // the value text is evaluated through JEXLUtil.calculateResult with
                          // those fields bound, otherwise it is stored literally.
                          String value = e.getValue();
                          if (!TextUtils.isEmpty(value)) {
                            String valueFields = e.getValueFields();
                            if (!TextUtils.isEmpty(valueFields)) {
                              String[] fieldArr;
                              if (valueFields.contains(",")) {
                                fieldArr = valueFields.split(",");
                              } else {
                                fieldArr = new String[1];
                                fieldArr[0] = valueFields;
                              }
                              Map<String, Object> vf = new HashMap<>();
                              for (String valueField : fieldArr) {
                                for (TaskField field : ConfigTaskTab3Fragment.this.tb.getTaskFields()) {
                                  if (valueField.equals(field.f_fieldname)) {
                                    vf.put(valueField, field.value);
                                    break;
                                  }
                                }
                              }
                              String result = JEXLUtil.calculateResult(value, vf);
                              targetField.value = result;
                            } else {
                              targetField.value = value;
                            }
                          }
                          break;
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
  }

  /**
   * 将界面输入的内容暂存到字段值中
   */
  private void tempSave() {
    if (tabUiAdapter != null && tabUiAdapter.contents.size() != 0) {
      for (TaskField field : tabInfo.fields) {
        for (String key : tabUiAdapter.contents.keySet()) {
          if (field.f_fieldname.equals(key)) {
            field.value = tabUiAdapter.contents.get(key);
            break;
          }
        }
      }
    }
  }

  @Override
  public boolean save(Gallery gallery) {
    if (tabUiAdapter != null) {
      HashMap<String, String> map = tabUiAdapter.contents;
      for (String key : map.keySet()) {
        for (TaskField field : tabInfo.fields) {
          if (field.f_fieldname.equals(key)) {
            Object v = null;
            if (!field.isTextInDb()) {
              if (field.isDecimal()) {
                v = StringUtil.getDouble(map.get(key), 0);
              } else if (field.isInt()) {
                v = StringUtil.getInt(map.get(key), 0);
              } else {
                v = map.get(key);
              }
            }else {
              v = map.get(key);
            }
            field.setValue(v);
            break;
          }
        }
      }
    }
    return true;
  }

  public void setClickListener(ClickListener clickListener) {
    this.clickListener = clickListener;
  }


  /**
   * Delivered over RxBus; the string is not read, only a full redraw is done.
   */
  @RegisterRxBus(method = "refreshAdapter")
  public void refreshAdapter(String s) {
    if (tabUiAdapter != null) {
      tabUiAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onEditAfterTextChanged(ControlTaskField field, String value) {
    // The flag is set for any text change, even one that restores the original text.
    isChange = true;
    field.taskField.value = value;
    tempSave();

    // checkAndRefreshMetainfo ends in initDatas, which replaces the adapter data, and RecyclerView
    // throws IllegalStateException if its adapter is changed during layout, so the work is posted
    // until layout finishes.
    if (uiRecycler.isComputingLayout()) {
      uiRecycler.post(new Runnable() {
        @Override
        public void run() {
          checkAndRefreshMetainfo(field, true);
        }
      });
    } else {
      checkAndRefreshMetainfo(field, true);
    }

  }

  @Override
  public void onRadioClick(ControlTaskField controlTaskField, RadioBean radioBean) {

    // The radio id is the enum row's f_id, parsed as an int, and the stored value becomes that
    // row's f_code.
    EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(radioBean.id));
    // Clicking the radio that already holds the current code does not count as a change.
    if (!String.valueOf(controlTaskField.taskField.value).equals(domain.f_code)) {
      isChange = true;
    }
    // tempSave runs before the code is assigned, so the radio choice wins over any text contents
    // holds for the same field.
    tempSave();

    controlTaskField.taskField.value = domain.f_code;

    checkAndRefreshMetainfo(controlTaskField, true);

    if (clickListener != null && "f_sfydjzl".equals(controlTaskField.taskField.f_fieldname)) {
      clickListener.onChangeZs(String.valueOf(controlTaskField.taskField.value));
    }
  }

  @Override
  public void onSignClick(ControlTaskField controlTaskField) {
    this.signField = controlTaskField;
    // The signature result does not come back here but through the RxBus method endSign, which
    // writes it into signField.
    startActivity(new Intent(getContext(), SignActivity3.class));
  }

  @Override
  public void onChoseClick(ControlTaskField controlTaskField) {
    if (controlTaskField.uiCommon == AutoUICommom.SING_ONE_LEVEL) {
      if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
        ToastUtil.showMsg(getActivity(), "没有配置选择的字段!");
        return;
      }
      // This branch and the multi branch pass f_diclevel as text, the bottom dialog passes it
      // unchanged, and the two-level branches pass only the dictionary number.
      List<EnumDomain> enumDomains =
        EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlTaskField.taskField.f_dicno),
          String.valueOf(controlTaskField.taskField.f_diclevel));
      // Removes the codes a connection effect has not allowed, so only the domain's codes are
      // offered.
      enumDomains = filterEnumDomain(enumDomains, controlTaskField.taskGroup);//字典值的过滤
      List<SelectBean> selectBeans = mPresenter.buildSelectBeans(enumDomains, controlTaskField.taskField);
      // Mode 0 here and 1 in the multi branch below; the current value pre-selects matching beans
      // through buildSelectBeans.
      SelectPopup popup = new SelectPopup(getActivity(), controlTaskField.taskField, 0, selectBeans);
      popup.setSingleSelectListener(new SelectPopup.SingleSelectListener() {
        @Override
        public void onSingleSelect(TaskField taskField, SelectBean selectBean) {
          EnumDomain d = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
          isChange = true;
          controlTaskField.taskField.value = d.f_code;
          tempSave();
          if (tabUiAdapter != null)
            tabUiAdapter.notifyDataSetChanged();
          checkAndRefreshMetainfo(controlTaskField, true);
        }
      });
      popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    } else if (controlTaskField.uiCommon == AutoUICommom.BOTTOM_DIGLOG_TYPE && controlTaskField.taskField.f_diclevel <= 1) {
      if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
        Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
        return;
      }
      List<EnumDomain> enumDomains =
        EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlTaskField.taskField.f_dicno),
          controlTaskField.taskField.f_diclevel);
      enumDomains = filterEnumDomain(enumDomains, controlTaskField.taskGroup);
      List<SelectBean> selectBeans = mPresenter.buildSelectBeans(enumDomains, controlTaskField.taskField);
      GwBottomChoseDialog dialog = new GwBottomChoseDialog(getActivity(), controlTaskField.taskField);
      dialog.show();
      dialog.setTitle("请选择");
      dialog.setDatas(selectBeans);
      dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
        @Override
        public void onChose(TaskField taskField, SelectBean selectBean) {

          EnumDomain d = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
          controlTaskField.taskField.value = d.f_code;
          isChange = true;
          tempSave();
          if (tabUiAdapter != null)
            tabUiAdapter.notifyDataSetChanged();
          checkAndRefreshMetainfo(controlTaskField, true);
          // The f_qllx listener is told only after the connections have been re-run, so it sees
          // the updated tab.
          if (clickListener != null && "f_qllx".equals(controlTaskField.taskField.f_fieldname)) {
            clickListener.onChangeQllx(String.valueOf(controlTaskField.taskField.value));
          }
        }
      });

    } else if (controlTaskField.uiCommon == AutoUICommom.SING_TWO_LEVEL) {
      if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
        Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
        return;
      }
      List<EnumDomain> enumDomains =
        EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlTaskField.taskField.f_dicno));
      enumDomains = filterEnumDomain(enumDomains, controlTaskField.taskGroup);
      List<SelectGroupBean> groupBeans = mPresenter.buildSelectGroupBeans(enumDomains, controlTaskField.taskField);
      // The group popup gets mode 0 here and 1 in the multi two-level branch.
      SelectGroupPopup popup = new SelectGroupPopup(getActivity(), 0, groupBeans);
      popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
      popup.setSingleSelectListener(new SelectGroupPopup.SingleSelectListener() {
        @Override
        public void onSingleSelect(TaskField taskField, SelectBean selectBean) {
          EnumDomain d = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
          controlTaskField.taskField.value = d.f_code;
          isChange = true;
          tempSave();
          if (tabUiAdapter != null)
            tabUiAdapter.notifyDataSetChanged();
          checkAndRefreshMetainfo(controlTaskField, true);
        }
      });
    } else if (controlTaskField.uiCommon == AutoUICommom.MULTI_ONE_LEVEL
      || controlTaskField.uiCommon == AutoUICommom.MULTI_CHECK_BOX_LEVEL
      || controlTaskField.uiCommon == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE) {
      if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
        Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
        return;
      }
      List<EnumDomain> enumDomains =
        EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlTaskField.taskField.f_dicno),
          String.valueOf(controlTaskField.taskField.f_diclevel));
      enumDomains = filterEnumDomain(enumDomains, controlTaskField.taskGroup);
      List<SelectBean> selectBeans = mPresenter.buildSelectBeans(enumDomains, controlTaskField.taskField);
      SelectPopup popup = new SelectPopup(getActivity(), controlTaskField.taskField, 1, selectBeans);
      popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
      popup.setMultiSelectListener(new SelectPopup.MultiSelectListener() {
        @Override
        public void onMultiSelect(TaskField taskField, List<SelectBean> selectBeans) {
          // Chosen codes are joined with "&": codes 01 and 03 give "01&03", and no selection gives
          // an empty string.
          String value = "";
          if (CollectionUtil.isNotEmpty(selectBeans)) {
            for (SelectBean bean : selectBeans) {
              EnumDomain d = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
              value += d.f_code + "&";
            }
          }
          // Drops the separator left after the last code.
          if (value.endsWith("&")) {
            value = value.substring(0, value.length() - 1);
          }
          taskField.value = value;
          isChange = true;
          tempSave();
          if (tabUiAdapter != null)
            tabUiAdapter.notifyDataSetChanged();
          checkAndRefreshMetainfo(controlTaskField, true);
        }
      });

    } else if (controlTaskField.uiCommon == AutoUICommom.MULTI_TWO_LEVEL) {
      if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
        Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
        return;
      }
      List<EnumDomain> enumDomains =
        EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlTaskField.taskField.f_dicno));
      enumDomains = filterEnumDomain(enumDomains, controlTaskField.taskGroup);
      List<SelectGroupBean> groupBeans = mPresenter.buildSelectGroupBeans(enumDomains, controlTaskField.taskField);
      SelectGroupPopup popup = new SelectGroupPopup(getActivity(), 1, groupBeans);
      popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
      popup.setMultiSelectListener(new SelectGroupPopup.MultiSelectListener() {
        @Override
        public void onMultiSelect(TaskField taskField, List<SelectBean> multiSelectBeanList) {
          String value = "";
          if (CollectionUtil.isNotEmpty(multiSelectBeanList)) {
            for (SelectBean bean : multiSelectBeanList) {
              EnumDomain d = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
              value += d.f_code + "&";
            }
          }
          if (value.endsWith("&")) {
            value = value.substring(0, value.length() - 1);
          }
          taskField.value = value;
          isChange = true;
          tempSave();
          if (tabUiAdapter != null)
            tabUiAdapter.notifyDataSetChanged();
          checkAndRefreshMetainfo(controlTaskField, true);
        }
      });
    } else if (controlTaskField.uiCommon == AutoUICommom.TIME_TYPE
      || controlTaskField.uiCommon == AutoUICommom.DATE_TYPE) {

      DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(), "");
      //zjgg任务的f_wcsx字段，设置datepick最大值为2021-10-31 23:59:59
      if (!TextUtils.isEmpty(taskInfo.f_remark) && taskInfo.f_remark.startsWith("zjgg")) {
        if (controlTaskField.taskField != null && "f_wcsx".equals(controlTaskField.taskField.f_fieldname)) {
          long stamp;
          try {
            stamp = TimeUtil.dateToStamp("2021-10-31 23:59:59");
          } catch (ParseException e) {
            // If the fixed limit cannot be parsed, the current time becomes the latest date that
            // can be picked.
            stamp = System.currentTimeMillis();
          }
          datePickDialogUtil.setMaxDate(stamp);
        }
      }

      // Only a TIME_TYPE field also asks for the time of day; a DATE_TYPE field picks a date only.
      datePickDialogUtil.setShowTime(controlTaskField.uiCommon == AutoUICommom.TIME_TYPE);
      datePickDialogUtil.dateTimePicKDialog();
      datePickDialogUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onOk(String datetime) {
          // The picked text is stored exactly as the dialog returns it.
          controlTaskField.taskField.value = datetime;
          isChange = true;
          tempSave();
          if (tabUiAdapter != null)
            tabUiAdapter.notifyDataSetChanged();
          checkAndRefreshMetainfo(controlTaskField, true);
        }
      });
    }

  }

  /**
   * Re-evaluates the connections of one field: if a condition matches, its effects set visibility,
   * edit and required flags, domain and value of each target; if none matches, every target named
   * by any condition's effects is reset to its stored group row. Each changed target is
   * re-evaluated with isRefresh false, so a chain A to B to C propagates, and only the outermost
   * call rebuilds the list.
   */
  public void checkAndRefreshMetainfo(ControlTaskField field, boolean isRefresh) {
    TaskGroupInfo taskGroupInfo = field.taskGroup;
    if (taskGroupInfo != null) {
      List<NewConnection> connections = taskGroupInfo.getNewConnection();
      if (CollectionUtil.isNotEmpty(connections)) {
        for (NewConnection connection : connections) {
          String connectionTargetFiled = connection.getTargetFiled();
          List<NewConnection.ConditionsBean> conditions = connection.getConditions();
          if (!TextUtils.isEmpty(connectionTargetFiled)) {
            if (!CollectionUtil.isEmpty(conditions)) {
              Log.i("kk-->", conditions.toString());
              boolean isBreak = false;
              List<NewConnection.ConditionsBean.EffectsBean> effectsBeanList = null;
              // Conditions are tried in order. An entry with no effects is skipped, and the first
              // condition that evaluates true stops the loop with isBreak set. An entry with
              // effects but an empty fields list also stops the loop, with isBreak still false.
              // When no condition matched, effectsBeanList is then filled with every entry's effects.
              for (NewConnection.ConditionsBean bean : conditions) {
                effectsBeanList = bean.getEffects();
                if (!CollectionUtil.isNotEmpty(effectsBeanList)) continue;
                String fields = bean.getFields();
                if (!TextUtils.isEmpty(fields)) {
                  String[] fieldArr = null;
                  Map<String, Object> argsMap = null;
                  if (fields.contains(",")) {
                    fieldArr = fields.split(",");
                  } else {
                    fieldArr = new String[1];
                    fieldArr[0] = fields;
                  }
                  argsMap = new HashMap<>();
                  for (String field_code : fieldArr) {
                    for (TaskField f : tb.getTaskFields()) {
                      if (field_code.equals(f.f_fieldname)) {
                        Object fieldValue = f.value;
                        if (fieldValue == null) {
                          // A null value of a double or int field type is bound as 0, so an empty
                          // numeric field takes part in a comparison as 0; a null of any other
                          // type is left out of the map.
                          boolean isContianes = Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(f.f_fieldtype);
                          isContianes = isContianes ? isContianes : Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(f.f_fieldtype);
                          if (isContianes) {
                            argsMap.put(field_code, 0);
                          }
                        } else {
                          argsMap.put(field_code, fieldValue);
                        }
                        break;
                      }
                    }
                  }
                  Log.i("yyk--->", "当前的字段是:" + field.taskField.f_fieldname + "   控制字段0名称:" + connectionTargetFiled);
                  boolean conditionResult = JEXLUtil.parseResult(bean.getCondition(), argsMap);
                  if (conditionResult) {
                    Log.i("yyk--->", "当前的字段是:" + field.taskField.f_fieldname + "   满足了一个条件分支: Break P");
                    isBreak = true;
                    break;
                  }
                } else {
                  break;
                }
              }

              if (!isBreak) {
                effectsBeanList = new ArrayList<>();
                for (NewConnection.ConditionsBean bean : conditions) {
                  if (bean.getEffects() != null) {
                    effectsBeanList.addAll(bean.getEffects());
                  }
                }
              }

              //如果满足条件执行影响
              for (NewConnection.ConditionsBean.EffectsBean e : effectsBeanList) {
                // The matched branch applies just the matching condition's effects.
                if (isBreak) {
                  String effectTragetField = e.getTargetFiled();
                  // Targets are looked up in the fragment's tabInfo, whose group entries are the
                  // objects buildControlFields attaches to the rows.
                  TaskGroupInfo groupInfo = mPresenter.findTaskGroupInfo(tabInfo, effectTragetField);
                  if (!TextUtils.isEmpty(effectTragetField) && groupInfo != null) {
                    for (TaskField targetField : tabInfo.fields) {
                      if (targetField.f_fieldname.equals(effectTragetField)) {
                        // Same mapping as in applyConnections: editable 1 or 0 gives f_code "1" or
                        // "0", and required 1 gives f_notnull 0 while any other number gives 1.
                        groupInfo.f_visible = e.getVisiable();
                        int editable = e.getEditable();
                        if (editable == 1) {
                          groupInfo.f_code = "1";
                        } else if (editable == 0) {
                          groupInfo.f_code = "0";
                        }

                        int required = e.getRequired();
                        if (required == 1) {
                          groupInfo.f_notnull = 0;
                        } else {
                          groupInfo.f_notnull = 1;
                        }

                        String domain = e.getDomain();
                        if (!TextUtils.isEmpty(domain)) {
                          groupInfo.domain = domain;
                          // A value that is not one of the new domain's codes is cleared. Codes
                          // are matched exactly, so with domain "01,03" a value "03" is kept and
                          // "02" is cleared.
                          if (targetField.value != null) {
                            if (!Arrays.asList(domain.split(",")).contains(String.valueOf(targetField.value))) {
                              targetField.value = null;
                              Log.i("yyk--->", targetField.f_fieldname + "赋值0:" + targetField.value);
                            }
                          }
                        } else {
                          // An effect without a domain lifts any earlier restriction, so
                          // filterEnumDomain shows the whole dictionary again for this target.
                          groupInfo.domain = null;
                        }

                        // An empty effect value leaves the target value as it is, apart from any
                        // clearing by the domain check above.
                        String value = e.getValue();
                        if (!TextUtils.isEmpty(value)) {
                          String valueFields = e.getValueFields();
                          if (!TextUtils.isEmpty(valueFields)) {
                            String[] fieldArr;
                            if (valueFields.contains(",")) {
                              fieldArr = valueFields.split(",");
                            } else {
                              fieldArr = new String[1];
                              fieldArr[0] = valueFields;
                            }
                            Map<String, Object> vf = new HashMap<>();
                            for (String valueField : fieldArr) {
                              for (TaskField f : tb.getTaskFields()) {
                                if (valueField.equals(f.f_fieldname)) {
                                  vf.put(valueField, f.value);
                                  break;
                                }
                              }
                            }
                            String result = JEXLUtil.calculateResult(value, vf);
                            targetField.value = result;
                            Log.i("yyk--->", targetField.f_fieldname + "赋值1:" + targetField.value);
                          } else {
                            targetField.value = value;
                          }
                        }

                        // The target's own connections are re-evaluated with isRefresh false, so
                        // only the outermost call rebuilds the list; rows are matched to the
                        // target by TaskField.equals.
                        if (tabUiAdapter != null) {
                          for (ControlTaskField controlTaskField : tabUiAdapter.getData()) {
                            if (controlTaskField.taskField.equals(targetField)){
                              Log.i("yyk--->", "字段名称:" + controlTaskField.taskField.f_fieldname);
                              checkAndRefreshMetainfo(controlTaskField, false);
                              break;
                            }
                          }
                        }

                        break;
                      }
                    }
                  }
                } else {
                  // No condition matched: the effect's target is restored from its stored group
                  // row instead of being changed by the effect.
                  String effectTragetField = e.getTargetFiled();
                  TaskGroupInfo groupInfo = mPresenter.findTaskGroupInfo(tabInfo, effectTragetField);
                  if (!TextUtils.isEmpty(effectTragetField) && groupInfo != null) {
                    // The stored row supplies visibility and the required flag; the edit flag
                    // comes from it too unless isMyCreate, which forces "1".
                    TaskGroupInfo currentGroupInfo = mPresenter.fetchGroupInfo(groupInfo.fid);
                    for (TaskField targetField : tabInfo.fields) {
                      if (targetField.f_fieldname.equals(effectTragetField)) {
                        groupInfo.f_visible = currentGroupInfo.f_visible;
                        if (isMyCreate) {
                          groupInfo.f_code = "1";
                        } else {
                          groupInfo.f_code = currentGroupInfo.f_code;
                        }
                        groupInfo.f_notnull = currentGroupInfo.f_notnull;
                        // A reset always clears the target's value and domain, whatever they held
                        // before.
                        targetField.value = null;
                        groupInfo.domain = null;

                        if (tabUiAdapter != null) {

                          for (ControlTaskField controlTaskField : tabUiAdapter.getData()) {
                            if (controlTaskField.taskField.equals(targetField)){
                              Log.i("yyk--->", "字段名称:" + controlTaskField.taskField.f_fieldname);
                              checkAndRefreshMetainfo(controlTaskField, false);
                              break;
                            }
                          }
                        }

                        break;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }

      // initDatas re-runs fixTbFields and buildControlFields, which also applies the connections
      // again on the fresh rows.
      if (isRefresh)
        initDatas();
    }
  }

  /**
   * Keeps only domains whose code appears exactly in the group's comma-separated domain text,
   * removing the rest from the list it is given: with "01,03" and codes 01, 02, 03, 02 is removed.
   * An empty list, missing group or empty domain leaves the list untouched.
   */
  private List<EnumDomain> filterEnumDomain(List<EnumDomain> domains, TaskGroupInfo taskGroupInfo) {
    if (!CollectionUtil.isEmpty(domains) && taskGroupInfo != null && !TextUtils.isEmpty(taskGroupInfo.domain)) {
      String fieldDomanis = taskGroupInfo.domain;
      String[] codes = fieldDomanis.split(",");
      Iterator<EnumDomain> iterator = domains.iterator();
      while (iterator.hasNext()) {
        EnumDomain d = iterator.next();
        boolean existence = false;
        for (String s : codes) {
          if (s.equals(d.f_code)) {
            existence = true;
            break;
          }
        }
        if (!existence) {
          iterator.remove();
        }
      }
    }
    return domains;
  }

  @Override
  public void addAudio(final Media audio) {
    // The media is appended to the list the adapter already shows; no database write happens here.
    audioMedias.add(audio);
    // Only checkChange sees this flag; checkChangeWithoutAudio compares text alone.
    isChange = true;
    if (audioAdapter != null) {
      // The start flag is cleared on every item, the new one included, before the redraw.
      for (Media a : audioMedias) {
        a.setStart(false);
      }
      audioAdapter.notifyDataSetChanged();
    }
  }
}
