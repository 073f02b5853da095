/*
 * Runs the Android fragment where one record (a tuban) of a configured task is edited. The screen
 * holds a list of outwork fields, an ID-number box, three single-choice pickers, a remark text,
 * recorded audio, signature images and the zd/fw extension popup. When a record is supplied, the
 * values of its specially handled fields are snapshotted into fieldKeyValue, initDatas fills the
 * views from them, and user edits reach the TaskField objects only when save runs. checkChange and
 * checkChangeWithoutAudio compare the live views with that snapshot, while isChange collects edits
 * that have no view to compare, such as audio, media rows and signatures. Media rows go through a
 * ConfigTaskDataManager tied to the task's .db file, and signatures arrive as broadcasts caught by
 * SignResultReceiver.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.util.ChangeMediaTypetypeListener;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import app.base64.Base64Codec;
import app.db2.TaskDao;
import help.PicSourceDialog;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import app.dialog.MeasurePopup;
import app.dialog.SelectPopup;
import app.recycler.ItemViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements View.OnClickListener for the two tip views and MeasurePopup.MeasureListener, so the
 * popup built in showInfoPop can call back into this fragment.
 */
public class ConfigZjdWy3Fragment extends BaseWithAudioFragment implements View.OnClickListener, MeasurePopup.MeasureListener {
    /**
     * Column names of the TaskField entries this fragment handles specially. The constructor and
     * initDatas(ConfigTaskTuban) copy most of their values into fieldKeyValue, keyed by these same
     * strings.
     */
    public static final String F_ID = "f_id";
    public static final String F_SIGN = "f_sign";
    public static final String F_QLRSIGN = "f_qlrqm";
    public static final String F_DCRSIGN = "f_dcrqm";
    public static final String F_SFZHM = "f_sfzhm";
    public static final String F_ZDKZXX = "f_zdkzxx";
    public static final String F_FWKZXX = "f_fwkzxx";
    public static final String F_TDYT = "f_tdyt";
    public static final String F_BZ = "f_bz";
    public static final String F_QLRLX = "f_qlrlx";
    public static final String F_BZSM = "f_bzsm";
    public static final String F_JZDXX = "f_jzdxx";
    public static final String F_ZSXX = "f_zsxx";
    public static final String F_QLRSJH = "f_qlrsjh";

    /**
     * Intent action that registReciver listens for. Such a broadcast carries a signature as Base64
     * text in the sign extra and, optionally, an int REQUESTCODE.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Upper bound, in the same units as Media.getTimeLength(), for the row width computed in
     * getAudioLenght. Any longer recording gets the same width as one of exactly 180.
     */
    public static final int MaxAudioTime = 180;
    /**
     * Request codes for startActivityForResult: PHOTO_CODE for the picker started in select,
     * TAKE_MEDIO for the capture screen started in takeCamera. onActivityResult branches on them.
     */
    private static final int PHOTO_CODE = 0x457;
    private static final int TAKE_MEDIO = 10003;
    /**
     * Selects the popup list that the current media action belongs to. With 0, picked images get
     * type-type 202 and popup slot 0 is refreshed; any other value uses 203 and passes the value
     * itself as the slot. onShowImgs and onSelectScan set it before another activity starts.
     */
    private int who;

    private ViewGroup rootView;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ConfigTaskInfo taskInfo;
    /**
     * Sticky change flag for edits that checkChange cannot find by comparing views with the
     * snapshot: added or deleted audio, media results, received signatures and changed extension
     * JSON. initDatas sets it back to false.
     */
    private boolean isChange;
    private ConfigZjdWy3Fragment.SignResultReceiver signResultReciver;
    private RelativeLayout signP;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;
    /**
     * playMedia is the audio item last started, and isPlay says whether playback is believed to be
     * running. Clicking the same item while isPlay is true stops it instead of restarting it.
     */
    private Media playMedia;
    private boolean isPlay;
    /**
     * Animation of the row whose item is marked started. It is shared by all rows, so every new
     * start first resets it to frame 0 and stops it.
     */
    private AnimationDrawable animationDrawable;
    private List<Media> audioMedias;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    /**
     * Shared buffer into which the data manager, the download and the DAO calls write error text.
     * The download failure path builds its exception message from the whole buffer.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * orginValues keeps, for each field with f_isoutwork == 1, the value it held when the record
     * was supplied. fieldKeyValue, below, is the snapshot of the specially handled fields: change
     * checks compare against it, and signature broadcasts write new values into it.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private Map<String, String> fieldKeyValue = new HashMap<>();

    private RecyclerView outworkeditRecycler;
    private RecyclerView audioRecordRecycler; //录音列表
    private com.wenld.multitypeadapter.CommonAdapter<Media> audioAdapter;
    private View wzsLL;
    private TextView zdkzxx; //宗地扩展信息
    private TextView zdtipTv; //宗地填写状态提示
    private TextView fwkzxx; //房屋扩展信息
    private TextView fwtipTv; //房屋填写状态提示
    private MeasurePopup infoPop;
    private View sign;
    private ImageView qrlIv;
    private ImageView dcrIv;
    /**
     * Set through setZs. It chooses the header texts and which KZInfoBean properties the tip rules
     * require.
     */
    private boolean isHaveZs; //是否有证书信息
    private View sfzll;
    private TextView sfzhmTv;
    private EditText sfzEt;
    private View view_tdyt;
    private TextView name_tdyt;
    private TextView tv_tdyt;
    private View view_bz;
    private TextView name_bz;
    private TextView tv_bz;
    private View view_qlrlx;
    private TextView name_qlrlx;
    private TextView tv_qlrlx;
    private View view_bzsm;
    private TextView name_bzsm;
    private TextView et_bzsm;
    /**
     * Option lists for the three pickers, filled by initEnum. Their isSelect flags mark the option
     * that matches the current id, and the lists are handed as they are to SelectPopup.
     */
    private List<SelectBean> tdytBeanList = new ArrayList<>();
    private List<SelectBean> bzBeanList = new ArrayList<>();
    private List<SelectBean> qlrlxBeanList = new ArrayList<>();
    private View divider_sfz;
    private ConfigTaskTuban tuban;
    /**
     * Currently chosen option ids for the three pickers, empty when none is chosen. Picker
     * callbacks update them at once, but save reads the choice back from the TextView text
     * instead.
     */
    private String afterTdyt;
    private String afterBz;
    private String afterQlrlx;

    private String saveDir;
    private ConfigTaskDataManager dataManager;
    private List<Media> scanMedias;
    private ChangeMediaTypetypeListener changeMediaTypetypeListener;
    /**
     * When true, audio plays straight from its download URL, local audio rows are not loaded, and
     * rows cannot be long-clicked for deletion.
     */
    private boolean mIsOnlinePreview = false;

    //10m
    private final int SIZE10M = 10 * 1024 * 1024;

    /**
     * Takes the task, the record and the preview flag. The loop below is the same as in
     * initDatas(ConfigTaskTuban): each field with f_isoutwork == 1 is remembered in orginValues,
     * and the specially handled fields are copied into fieldKeyValue. The (String) casts throw
     * ClassCastException if one of those fields holds another type.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWy3Fragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean mIsOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        audioMedias = new ArrayList<>();
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
            // Fields are matched by exact, case-sensitive f_fieldname. A field that matches none
            // of the names stays out of fieldKeyValue, so get() on its key returns null.
            if (taskField.f_fieldname.equals(F_ID)) {
                fieldKeyValue.put(F_ID, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(F_SIGN, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_QLRSIGN)) {
                fieldKeyValue.put(F_QLRSIGN, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_DCRSIGN)) {
                fieldKeyValue.put(F_DCRSIGN, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SFZHM)) {
                fieldKeyValue.put(F_SFZHM, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_ZDKZXX)) {
                fieldKeyValue.put(F_ZDKZXX, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_FWKZXX)) {
                fieldKeyValue.put(F_FWKZXX, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_TDYT)) {
                // String.valueOf turns a null value into the text null, which goes to
                // StringUtil.getStringIgnoreCase together with "null" and "". Each picker field
                // stores the same result both in the snapshot and as the current choice, so the
                // two start out equal.
                fieldKeyValue.put(F_TDYT, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_BZ)) {
                fieldKeyValue.put(F_BZ, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                afterBz = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_QLRLX)) {
                fieldKeyValue.put(F_QLRLX, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_BZSM)) {
                fieldKeyValue.put(F_BZSM, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
            }
        }
        this.mIsOnlinePreview = mIsOnlinePreview;
        // Media rows live in <CONFIG_TASK_PATH>/<f_tablename>.db, and the manager for that file
        // comes from ConfigTaskDataManagerFactory together with the record's fields.
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(),
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, tuban.getTaskFields());
        // Picked images are copied into <CONFIG_TASK_PATH>/media/<F_ID value>. If the record has
        // no F_ID field, string concatenation makes the last segment the text null.
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + fieldKeyValue.get(F_ID);
    }

    /**
     * Leaves taskInfo, tuban, dataManager and saveDir null. The private initDatas skips its body
     * while tuban is null.
     */
    public ConfigZjdWy3Fragment() {
        audioMedias = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd3, container, false);
        // The order matters. initView must find the views before initRecycler and initDatas use
        // them. initRecycler creates configTaskWyxxAdapter, without which setQlrlxView does
        // nothing. initEnum fills the option lists that initDatas marks. The receiver is
        // registered again with every new view and unregistered in onDestroyView.
        registReciver();
        initView();
        initRecycler();
        initEnum();
        initDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the keyboard layout listener and unregisters the sign receiver, the two
        // registrations made by initView and registReciver for this view.
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Replaces the record shown in an existing view. Both snapshot maps are cleared, so keys from
     * the previous record do not linger, and are rebuilt with the constructor's loop; then the
     * private initDatas refills the views.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        orginValues.clear();
        fieldKeyValue.clear();
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_ID)) {
                fieldKeyValue.put(F_ID, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(F_SIGN, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_QLRSIGN)) {
                fieldKeyValue.put(F_QLRSIGN, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_DCRSIGN)) {
                fieldKeyValue.put(F_DCRSIGN, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SFZHM)) {
                fieldKeyValue.put(F_SFZHM, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_ZDKZXX)) {
                fieldKeyValue.put(F_ZDKZXX, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_FWKZXX)) {
                fieldKeyValue.put(F_FWKZXX, (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_TDYT)) {
                fieldKeyValue.put(F_TDYT, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_BZ)) {
                fieldKeyValue.put(F_BZ, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                afterBz = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_QLRLX)) {
                fieldKeyValue.put(F_QLRLX, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
            } else if (taskField.f_fieldname.equals(F_BZSM)) {
                fieldKeyValue.put(F_BZSM, StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
            }
        }
        initDatas();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Needs the views from initView and the lists from initEnum. It resets isChange, so an
        // earlier unsaved flag is lost, then reloads audio (outside preview), the two signature
        // images, the ID box, the picker texts and both tip states from tuban and the data
        // manager.
        if (tuban != null) {
            isChange = false;
            int needSign = taskInfo.f_needsign;
            // The single-signature block is hidden on every load; the two-signature row below is
            // handled separately.
            signP.setVisibility(View.GONE);
            audioMedias.clear();
            if (!mIsOnlinePreview) {
                // Audio rows are this record's media with f_type 3, oldest f_time first. The list
                // is cleared before they are added, so reloading does not duplicate rows.
                String whereClaues = "f_galleryid=? and f_type = ? ";
                String[] whereArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)};
                List<Media> audio = this.dataManager.selectMedias(whereClaues, whereArgs, " order by f_time asc", null, error);
                this.audioMedias.addAll(audio);
                // setItems receives the same list object again before the redraw.
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }

            List<TaskField> outTaskFields = new ArrayList<>();
            String dcrSign = "";
            String qlrSign = "";
            // Both signature images are shown only when both Base64 texts are present; if one is
            // missing, the row keeps its previous visibility. Each text is decoded twice, once for
            // the bytes and once for their length.
            if (!TextUtils.isEmpty(fieldKeyValue.get(ConfigZjdWy3Fragment.F_QLRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(ConfigZjdWy3Fragment.F_DCRSIGN))) {
                sign.setVisibility(View.VISIBLE);
                dcrSign = fieldKeyValue.get(ConfigZjdWy3Fragment.F_DCRSIGN);
                qlrSign = fieldKeyValue.get(ConfigZjdWy3Fragment.F_QLRSIGN);
                dcrIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(dcrSign), 0, Base64Codec.decode(dcrSign).length));
                qrlIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(qlrSign), 0, Base64Codec.decode(qlrSign).length));
            }
            if (tuban != null) {
                String zdkz = null;
                String fwkz = null;
                String sfzhm = null;
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_ZDKZXX)) {
                        zdkz = (String) taskField.getValue();
                    } else if (taskField.f_fieldname.equals(F_FWKZXX)) {
                        fwkz = (String) taskField.getValue();
                    } else if (taskField.f_fieldname.equals(F_SFZHM)) {
                        sfzhm = (String) taskField.getValue();
                        // An f_length of 0 sets no filter, so the box keeps any filter it already
                        // had. Otherwise input is capped at f_length characters, cast to int.
                        if (taskField.f_length != 0) {
                            InputFilter[] filters = {new InputFilter.LengthFilter((int) taskField.f_length)};
                            sfzEt.setFilters(filters);
                        }
                        if (!TextUtils.isEmpty(taskField.f_alias)) {
                            sfzEt.setHint("请输入" + taskField.f_alias);
                        }
                    } else if (F_TDYT.equals(taskField.f_fieldname)) {
                        view_tdyt.setVisibility(View.VISIBLE);
                        afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                    } else if (F_BZ.equals(taskField.f_fieldname)) {
                        view_bz.setVisibility(View.VISIBLE);
                        afterBz = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                    } else if (F_QLRLX.equals(taskField.f_fieldname)) {
                        view_qlrlx.setVisibility(View.VISIBLE);
                        afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                    } else if (F_BZSM.equals(taskField.f_fieldname)) {
                        view_bzsm.setVisibility(View.VISIBLE);
                        name_bzsm.setText(taskField.f_alias + "：");
                        et_bzsm.setText(StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", ""));
                    }
                }
                // Filters the outwork list for the current F_QLRLX choice. It must run after the
                // loop so that afterQlrlx holds this record's value.
                setQlrlxView(afterQlrlx);
                // Rows with f_typetype 202 feed the zdtipTv state and rows with 203 feed fwtipTv.
                // Each state only asks whether its list is empty, newest first or not.
                String whereGQClaues = "f_galleryid=? and f_typetype = ? ";
                String[] whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                List<Media> zdGqs = this.dataManager.selectMedias(whereGQClaues, whereGQArgs, "order by f_time desc", null, error);

                String whereFWGQClaues = "f_galleryid=? and f_typetype = ? ";
                String[] whereFWGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                List<Media> fwGqs = this.dataManager.selectMedias(whereFWGQClaues, whereFWGQArgs, "order by f_time desc", null, error);

                // Each tip gets one of three states. The first needs every listed KZInfoBean
                // property, both signatures and at least one media row. The second needs both
                // signatures absent, no media row, and the listed properties empty or no parsed
                // bean. Anything else is the partial state. Example without isHaveZs: gs and mj
                // filled, both signatures and one 202 row give the first state; gs filled without
                // signatures gives the partial state.
                if (isHaveZs) { //有证书信息
                    //宗地状态初始化
                    KZInfoBean zdkzInfo = JSON.parseObject(zdkz, KZInfoBean.class);
                    if (zdkzInfo != null && !TextUtils.isEmpty(zdkzInfo.getGs()) && !TextUtils.isEmpty(zdkzInfo.getMj()) && !TextUtils.isEmpty(zdkzInfo.getZsbh())
                            && !TextUtils.isEmpty(zdkzInfo.getCzmj()) && !TextUtils.isEmpty(zdkzInfo.getZdqsxz()) && !TextUtils.isEmpty(zdkzInfo.getZdszd())
                            && !TextUtils.isEmpty(zdkzInfo.getZdszx()) && !TextUtils.isEmpty(zdkzInfo.getZdszn()) && !TextUtils.isEmpty(zdkzInfo.getZdszb())
                            && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(zdGqs)) {
                        zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        zdtipTv.setText("信息已录入");
                    } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                            (zdkzInfo == null || (TextUtils.isEmpty(zdkzInfo.getGs()) && TextUtils.isEmpty(zdkzInfo.getMj()) && TextUtils.isEmpty(zdkzInfo.getZsbh()))) &&
                            CollectionUtil.isEmpty(zdGqs)) {
                        zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        zdtipTv.setText("请填写");
                    } else {
                        zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        zdtipTv.setText("部分信息填写");
                    }

                    //房屋状态初始化
                    KZInfoBean fwkzInfo = JSON.parseObject(fwkz, KZInfoBean.class);
                    if (fwkzInfo != null && !TextUtils.isEmpty(fwkzInfo.getFwjg()) && !TextUtils.isEmpty(fwkzInfo.getCs()) && !TextUtils.isEmpty(fwkzInfo.getGs()) && !TextUtils.isEmpty(fwkzInfo.getMj()) && !TextUtils.isEmpty(fwkzInfo.getZsbh())
                            && !TextUtils.isEmpty(fwkzInfo.getCzmj()) && !TextUtils.isEmpty(fwkzInfo.getFwyt()) && !TextUtils.isEmpty(fwkzInfo.getFwxz()) && !TextUtils.isEmpty(fwkzInfo.getJzxg()) && !TextUtils.isEmpty(fwkzInfo.getSzcs())
                            && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(fwGqs)) {
                        fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        fwtipTv.setText("信息已录入");
                    } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                            (fwkzInfo == null || (TextUtils.isEmpty(fwkzInfo.getGs()) && TextUtils.isEmpty(fwkzInfo.getFwjg()) && TextUtils.isEmpty(fwkzInfo.getCs()) && TextUtils.isEmpty(fwkzInfo.getMj()) && TextUtils.isEmpty(fwkzInfo.getZsbh()))) &&
                            CollectionUtil.isEmpty(fwGqs)) {
                        fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        fwtipTv.setText("请填写");
                    } else {
                        fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        fwtipTv.setText("部分信息填写");
                    }
                } else {
                    //宗地状态初始化
                    KZInfoBean zdkzInfo = JSON.parseObject(zdkz, KZInfoBean.class);
                    // Without isHaveZs only gs and mj are checked, plus fwjg and cs for the fw
                    // tip. refreshZdFwTipView also checks getBeen(), so the same data can show
                    // different states here and after a save.
                    if (zdkzInfo != null && !TextUtils.isEmpty(zdkzInfo.getGs()) && !TextUtils.isEmpty(zdkzInfo.getMj()) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))
                            && CollectionUtil.isNotEmpty(zdGqs)) {
                        zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        zdtipTv.setText("信息已录入");
                    } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                            (zdkzInfo == null || (TextUtils.isEmpty(zdkzInfo.getGs()) && TextUtils.isEmpty(zdkzInfo.getMj()))) &&
                            CollectionUtil.isEmpty(zdGqs)) {
                        zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        zdtipTv.setText("请填写");
                    } else {
                        zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        zdtipTv.setText("部分信息填写");
                    }
                    //房屋状态初始化
                    KZInfoBean fwkzInfo = JSON.parseObject(fwkz, KZInfoBean.class);
                    if (fwkzInfo != null && !TextUtils.isEmpty(fwkzInfo.getFwjg()) && !TextUtils.isEmpty(fwkzInfo.getCs()) && !TextUtils.isEmpty(fwkzInfo.getGs()) && !TextUtils.isEmpty(fwkzInfo.getMj())
                            && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(fwGqs)) {
                        fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        fwtipTv.setText("信息已录入");
                    } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                            (fwkzInfo == null || (TextUtils.isEmpty(fwkzInfo.getGs()) && TextUtils.isEmpty(fwkzInfo.getFwjg()) && TextUtils.isEmpty(fwkzInfo.getCs()) && TextUtils.isEmpty(fwkzInfo.getMj()))) &&
                            CollectionUtil.isEmpty(fwGqs)) {
                        fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        fwtipTv.setText("请填写");
                    } else {
                        fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        fwtipTv.setText("部分信息填写");
                    }
                }
                // An empty stored number leaves the box's current text in place, for example text
                // from a record shown earlier through initDatas(ConfigTaskTuban).
                if (!TextUtils.isEmpty(sfzhm)) {
                    sfzEt.setText(sfzhm);
                }
                // Marks only the option whose id equals the current choice and shows its name. An
                // empty choice skips the loop, leaving the flags and the TextView as they were. An
                // id that matches no option clears every flag but keeps the old text.
                if (!TextUtils.isEmpty(afterTdyt)) {
                    for (SelectBean selectBean : tdytBeanList) {
                        if (selectBean.id.equals(afterTdyt)) {
                            selectBean.isSelect = true;
                            tv_tdyt.setText(selectBean.name);
                        } else {
                            selectBean.isSelect = false;
                        }
                    }
                }
                if (!TextUtils.isEmpty(afterBz)) {
                    for (SelectBean selectBean : bzBeanList) {
                        if (selectBean.id.equals(afterBz)) {
                            selectBean.isSelect = true;
                            tv_bz.setText(selectBean.name);
                        } else {
                            selectBean.isSelect = false;
                        }
                    }
                }
                if (!TextUtils.isEmpty(afterQlrlx)) {
                    for (SelectBean selectBean : qlrlxBeanList) {
                        if (selectBean.id.equals(afterQlrlx)) {
                            selectBean.isSelect = true;
                            tv_qlrlx.setText(selectBean.name);
                        } else {
                            selectBean.isSelect = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化枚举列表
     */
    private void initEnum() {
        // Option ids are the strings 1 upward. save maps displayed names back to these ids, and
        // setQlrlxView branches on the F_QLRLX ids 1 and 2. Clearing first makes a repeated call
        // rebuild the lists instead of appending to them.
        tdytBeanList.clear();
        tdytBeanList.add(new SelectBean("1", "农村宅基地", false));
        tdytBeanList.add(new SelectBean("2", "公共设施农用地", false));
        tdytBeanList.add(new SelectBean("3", "医卫慈善用地", false));
        tdytBeanList.add(new SelectBean("4", "科教用地", false));
        tdytBeanList.add(new SelectBean("5", "其他", false));

        bzBeanList.clear();
        bzBeanList.add(new SelectBean("1", "已登记，影像无房", false));
        bzBeanList.add(new SelectBean("2", "已登记，登记附图需矢量化", false));
        bzBeanList.add(new SelectBean("3", "已登记，登记附图有矢量图形", false));
        bzBeanList.add(new SelectBean("4", "已登记，登记附图需矢量化，现已扩建", false));
        bzBeanList.add(new SelectBean("5", "已登记，登记附图有矢量图形，现已扩建", false));
        bzBeanList.add(new SelectBean("6", "已登记，登记附图需矢量化，现状无房屋", false));
        bzBeanList.add(new SelectBean("7", "已登记，登记附图有矢量图形，现状无房屋", false));
        bzBeanList.add(new SelectBean("8", "已登记，现状图形与登记面积一致", false));
        bzBeanList.add(new SelectBean("9", "已登记，现状图形与登记面积不一致", false));
        bzBeanList.add(new SelectBean("10", "未登记，现状图形", false));
        bzBeanList.add(new SelectBean("11", "其他", false));

        qlrlxBeanList.clear();
        qlrlxBeanList.add(new SelectBean("1", "个人", false));
        qlrlxBeanList.add(new SelectBean("2", "单位", false));
    }


    private void initRecycler() {
        // Vertical audio list that keeps up to 50 off-screen row views cached.
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        // Binds one audio row. It sizes the bubble by recording length, restarts the animation for
        // the item marked started, and wires a click to play or stop and a long click to delete.
        audioAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Media item, int position) {
                final LinearLayout audioLL = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    audioLL.setLongClickable(false);
                } else {
                    audioLL.setLongClickable(true);
                }
                final ImageView audioIconIv = (ImageView) holder.getView(R.id.audio_img);
                final TextView audioLenTv = (TextView) holder.getView(R.id.time_tv);
                if (item != null) {
                    // The width grows with length through getAudioLenght; the height is fixed at
                    // 35dp, with a 10dp left margin. The label shows the raw getTimeLength value
                    // followed by a double-prime mark.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getAudioLenght(item.getTimeLength()), DensityUtil.dip2px(getActivity(), 35.0f));
                    lp.setMargins(DensityUtil.dip2px(getActivity(), 10.0f), 0, 0, 0);
                    audioLL.setLayoutParams(lp);
                    audioLenTv.setText(item.getTimeLength() + "″");
                }
                // The started flag survives rebinding, so after notifyDataSetChanged the playing
                // item's row picks up its icon's AnimationDrawable and starts it again.
                if (item.isStart()) {
                    animationDrawable = (AnimationDrawable) audioIconIv.getDrawable();
                    animationDrawable.start();
                }
                audioLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the row that is already playing stops it: the flag is cleared,
                        // the animation is reset to frame 0, the player stops and the list is
                        // redrawn.
                        if (isPlay && playMedia != null && playMedia == item) {
                            item.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        }
                        // Otherwise any running animation is reset, only this item is marked
                        // started, and the player stops before the new source begins, so one
                        // recording plays at a time.
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        for (Media m : audioMedias) {
                            if (m == item) {
                                m.setStart(true);
                            } else {
                                m.setStart(false);
                            }
                        }
                        AudioPlayer.stop();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = item;

                        String localpath;
                        // In preview the download URL goes to AudioPlayer.play directly. Otherwise
                        // the local file is used, and a missing local path triggers a download
                        // first.
                        if (mIsOnlinePreview) {
                            localpath = item.getDownloadUrl();
                        } else {
                            localpath = item.getLocalPath();
                        }

                        // Runs inside the Observable's map and writes to
                        // <CONFIG_TASK_PATH>/<F_ID>/<media id>.mp3. The resulting path is then
                        // stored, so the next click plays the local file.
                        if (!mIsOnlinePreview && (item.getLocalPath() == null || item.getLocalPath().equals(""))) {
                            String serverpath1 = item.getDownloadUrl();
                            final Observable<File> rxTasks = Observable.just(1)
                                    .map(new Function<Integer, File>() {
                                        @Override
                                        public File apply(Integer integer) throws Exception {
                                            File file = new File(SurveyApp.CONFIG_TASK_PATH + File.separator
                                                    + fieldKeyValue.get(F_ID));
                                            if (!file.exists()) {
                                                file.mkdirs();
                                            }
                                            //目标文件
                                            File destFile = new File(file.getAbsolutePath(), item.getId() + ".mp3");
                                            // createNewFile returns false without throwing when
                                            // the file already exists.
                                            destFile.createNewFile();
                                            // The download source is the server path, or the
                                            // download URL when the server path is empty. A
                                            // non-empty URL from getObsUrl replaces either one.
                                            // Example: empty server path, URL u and empty obsUrl
                                            // download u.
                                            String serverpath = item.getServerpath();
                                            if (TextUtils.isEmpty(item.getServerpath())) {
                                                serverpath = item.getDownloadUrl();
                                            }
                                            String obsUrl = ((SurveyApp) (getActivity().getApplication())).getSurveyLogic().getObsUrl(serverpath, error);
                                            String finalUrl = serverpath;
                                            if (!TextUtils.isEmpty(obsUrl)) {
                                                finalUrl = obsUrl;
                                            }
                                            boolean success = ((SurveyApp) (getActivity().getApplication())).getSurveyLogic().downloadSamllFile(destFile, error, finalUrl);
                                            if (success) {
                                                return destFile;
                                            } else {
                                                // A failed download becomes an exception carrying
                                                // the error buffer's text. The error consumer below
                                                // receives it and shows it as a toast.
                                                throw new Exception(error.toString());
                                            }
                                        }
                                    });
                            // Both consumers run after RxJavaUtil.transformerToMain is applied;
                            // they touch views and show toasts.
                            rxTasks.compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            //更新录音本地路径
                                            item.setLocalPath(file.getAbsolutePath());
                                            // The new local path is written to the task database.
                                            // If that fails, a toast appears, but playback still
                                            // goes ahead with the downloaded file.
                                            boolean b = TaskDao.getInstance(getActivity()).updateMediaLocalPath(item.getId(), file.getAbsolutePath(), error);
                                            if (!b) {
                                                Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                            }
                                            AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    item.setStart(false);
                                                    if (animationDrawable != null) {
                                                        animationDrawable.selectDrawable(0);
                                                        animationDrawable.stop();
                                                        isPlay = false;
                                                    }
                                                }
                                            });
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // Failure resets the play state and the animation. The
                                            // item keeps an empty local path, so a later click
                                            // tries the download again.
                                            isPlay = false;
                                            item.setStart(false);
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } else {
                            AudioPlayer.play(localpath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    item.setStart(false);
                                    if (animationDrawable != null) {
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable.stop();
                                        isPlay = false;
                                    }
                                }
                            });
                        }
                    }
                });

                // Deletion asks for confirmation first. On confirm, the row is deleted by its id
                // and this record's F_ID, removed from the list, and isChange is set so
                // checkChange reports the edit. Returning true consumes the long press, so it does
                // not also fire the click that would start playback.
                audioLL.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                                String where = "f_id = ? and f_galleryid = ?";
                                String id = item.getId();
                                String galleryId = fieldKeyValue.get(F_ID);
                                dataManager.deleteMedia(where, new String[]{id, galleryId});
                                audioMedias.remove(item);

                                isChange = true;
                                if (audioAdapter != null) {
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                audioLL.setLongClickable(!mIsOnlinePreview);
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


        // Outwork field list with a 1dp divider in R.color.divider_color. Its adapter's contents
        // map, keyed by f_fieldname, is what save and the change checks read back.
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        int color = rootView.getResources().getColor(R.color.divider_color);
        ItemDecorationPowerful itemDecoration = new ItemDecorationPowerful(LinearLayoutManager.VERTICAL,
                color, DensityUtil.dip2px(rootView.getContext(), 1));
        outworkeditRecycler.addItemDecoration(itemDecoration);
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter(true);
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
    }

    private void initView() {
        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        // This screen is not read through onActivityResult. SignResultReceiver treats an
        // ACTIVITY_SIGN_ACTIION broadcast without REQUESTCODE as an F_SIGN update.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //启动签字界面
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
        //监听键盘布局
        signP.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHight - rect.bottom;
                boolean show = heightDifference > screenHight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(show);
                }
            }
        });


        wzsLL = rootView.findViewById(R.id.wzs_ll);

        zdkzxx = (TextView) rootView.findViewById(R.id.zdkzxx);
        zdtipTv = (TextView) rootView.findViewById(R.id.zdtipTv);
        fwkzxx = (TextView) rootView.findViewById(R.id.fwkzxx);
        fwtipTv = (TextView) rootView.findViewById(R.id.fwtipTv);
        // Both tips open the extension popup through onClick: zdtipTv passes true, fwtipTv false.
        zdtipTv.setOnClickListener(this);
        fwtipTv.setOnClickListener(this);

        sign = rootView.findViewById(R.id.sign);
        qrlIv = (ImageView) rootView.findViewById(R.id.qlrSignIv);
        dcrIv = (ImageView) rootView.findViewById(R.id.dcrSignIv);
        sfzll = rootView.findViewById(R.id.sfzll);
        sfzhmTv = (TextView) rootView.findViewById(R.id.sfzhm);
        sfzEt = (EditText) rootView.findViewById(R.id.sfzhm_et);
        divider_sfz = rootView.findViewById(R.id.divider_sfz);
        // Only digits and X or x can be typed. The length limit comes from the field's f_length in
        // initDatas.
        sfzEt.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        sfzEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the box with non-empty invalid text only warns. The text stays, and save
                // later keeps the stored number instead of it.
                if (!hasFocus && sfzEt.getText() != null && !TextUtils.isEmpty(sfzEt.getText().toString())) {
                    boolean idValidation = personIdValidation(sfzEt.getText().toString());
                    if (!idValidation) {
                        Toast.makeText(getActivity(), "请输入正确的身份证号码!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //土地用途-单选
        view_tdyt = (View) rootView.findViewById(R.id.view_tdyt);
        name_tdyt = (TextView) rootView.findViewById(R.id.name_tdyt);
        tv_tdyt = (TextView) rootView.findViewById(R.id.tv_tdyt);
        view_bz = (View) rootView.findViewById(R.id.view_bz);
        name_bz = (TextView) rootView.findViewById(R.id.name_bz);
        tv_bz = (TextView) rootView.findViewById(R.id.tv_bz);
        //权利人类型-单选
        view_qlrlx = (View) rootView.findViewById(R.id.view_qlrlx);
        name_qlrlx = (TextView) rootView.findViewById(R.id.name_qlrlx);
        tv_qlrlx = (TextView) rootView.findViewById(R.id.tv_qlrlx);
        //备注说明-单行
        view_bzsm = (View) rootView.findViewById(R.id.view_bzsm);
        name_bzsm = (TextView) rootView.findViewById(R.id.name_bzsm);
        et_bzsm = (TextView) rootView.findViewById(R.id.et_bzsm);

        // Each picker opens a SelectPopup over its option list. A choice updates the current id
        // and the shown name at once, but the TaskField changes only in save.
        view_tdyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPopup mSelectPopup = new SelectPopup(getActivity(), null, 0, tdytBeanList);
                mSelectPopup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean selectBean) {
                        afterTdyt = selectBean.id;
                        tv_tdyt.setText(selectBean.name);
                    }
                });
                mSelectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        view_bz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPopup mSelectPopup = new SelectPopup(getActivity(), null, 0, bzBeanList);
                mSelectPopup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean selectBean) {
                        afterBz = selectBean.id;
                        tv_bz.setText(selectBean.name);
                    }
                });
                mSelectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        view_qlrlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPopup mSelectPopup = new SelectPopup(getActivity(), null, 0, qlrlxBeanList);
                mSelectPopup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean selectBean) {
                        afterQlrlx = selectBean.id;
                        tv_qlrlx.setText(selectBean.name);
                        // Changing the F_QLRLX choice also rebuilds the outwork list and the ID
                        // row's visibility.
                        setQlrlxView(selectBean.id);
                    }
                });
                mSelectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // The listener receives the showBaord results from the layout listener set in initView.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by x or X; matches()
     * requires the whole text to fit. Example: 12345678901234567X passes, while 1234567890123456
     * (16 digits) and any text with spaces fail. No digit meaning or checksum is examined.
     */
    public boolean personIdValidation(String text) {
        String regx = "[0-9]{17}x";
        String reg1 = "[0-9]{17}X";
        String regex = "[0-9]{15}";
        String regex2 = "[0-9]{18}";
        return text.matches(regx) || text.matches(reg1) || text.matches(regex) || text.matches(regex2);
    }

    /**
     * Rebuilds the adapter's list from the outwork fields. It leaves out the extension, signature
     * and ID fields, and the four fields that have their own rows. Choice 1 shows the ID row and
     * drops f_dwmc and f_zzjgdm; choice 2 hides it and drops f_grdw, f_qlr and f_qlrsjh; any other
     * value hides it and drops all five. The row visibility is set only inside the loop, so it
     * stays untouched when no field gets that far.
     */
    private void setQlrlxView(String qlrlx) {
        if (configTaskWyxxAdapter != null) {
            List<TaskField> listDatas = new ArrayList<>();
            for (TaskField taskField : tuban.getTaskFields()) {
                //是否是外业编辑字段
                if (taskField.f_isoutwork == 1 && !taskField.f_fieldname.equals(F_ZDKZXX) && !taskField.f_fieldname.equals(F_FWKZXX)
                        && !taskField.f_fieldname.equals(F_QLRSIGN) && !taskField.f_fieldname.equals(F_DCRSIGN) && !taskField.f_fieldname.equals(F_SFZHM)) {
                    if (F_TDYT.equals(taskField.f_fieldname)) continue;
                    if (F_BZ.equals(taskField.f_fieldname)) continue;
                    if (F_QLRLX.equals(taskField.f_fieldname)) continue;
                    if (F_BZSM.equals(taskField.f_fieldname)) continue;
                    if ("1".equals(qlrlx)) {
                        sfzll.setVisibility(View.VISIBLE);
                        divider_sfz.setVisibility(View.VISIBLE);
                        if ("f_dwmc".equals(taskField.f_fieldname) || "f_zzjgdm".equals(taskField.f_fieldname)) {
                            continue;
                        }
                    } else if ("2".equals(qlrlx)) {
                        sfzll.setVisibility(View.GONE);
                        divider_sfz.setVisibility(View.GONE);
                        if ("f_grdw".equals(taskField.f_fieldname) || "f_qlr".equals(taskField.f_fieldname) || "f_qlrsjh".equals(taskField.f_fieldname)) {
                            continue;
                        }
                    } else {
                        sfzll.setVisibility(View.GONE);
                        divider_sfz.setVisibility(View.GONE);
                        if ("f_grdw".equals(taskField.f_fieldname) || "f_qlr".equals(taskField.f_fieldname) || "f_qlrsjh".equals(taskField.f_fieldname)
                                || "f_dwmc".equals(taskField.f_fieldname) || "f_zzjgdm".equals(taskField.f_fieldname)) {
                            continue;
                        }
                    }
                    listDatas.add(taskField);
                }
            }
            // setDatas gets a fresh list on every call, built from the record's current fields.
            configTaskWyxxAdapter.setDatas(listDatas);
        }
    }

    /**
     * 注册广播
     */
    private void registReciver() {
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app. Each call
        // makes a new receiver, so every call must be paired with the unregister in onDestroyView.
        signResultReciver = new ConfigZjdWy3Fragment.SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        // Runs for request code 122, the code on the CAMERA @Permission of takeMedias.
        ToastUtil.showMsg(getActivity(), "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zdtipTv:
                // The popup opens only once a record is present.
                if (tuban != null) {
                    showInfoPop(true);
                }
                break;
            case R.id.fwtipTv:
                if (tuban != null) {
                    showInfoPop(false);
                }
                break;
        }
    }

    /**
     * 保存外业编辑的字段值
     */
    @Override
    public boolean save(Gallery oldGallery) {
        //保存信息
        if (configTaskWyxxAdapter != null) {
            // Copies edits into the record's TaskField objects in memory and always returns true.
            // First, each adapter entry whose key matches an f_fieldname is converted by
            // f_fieldtype: int and int4 through StringUtil.getInt, double and decimal through
            // StringUtil.getDouble, each with 0 as the fallback; other types keep the string. Keys
            // that match no field are skipped.
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        Object value = contents.get(key);
                        switch (taskField.f_fieldtype) {
                            case "int":
                                value = StringUtil.getInt((String) value, 0);
                                break;
                            case "int4":
                                value = StringUtil.getInt((String) value, 0);
                                break;
                            case "double":
                                value = StringUtil.getDouble((String) value, 0);
                                break;
                            case "decimal":
                                value = StringUtil.getDouble((String) value, 0);
                                break;
                        }
                        taskField.setValue(value);
                        break;
                    }
                }
            }
        }
        // i counts the five specially handled fields as they are met, so the loop stops after the
        // last of them instead of scanning the rest. If the record lacks one, the loop runs to the
        // end.
        int i = 0;
        for (TaskField taskField : tuban.getTaskFields()) {
            // A valid ID number is stored. Invalid text, empty text included, is replaced by the
            // snapshot value or by an empty string, so clearing the box keeps the old number.
            if (taskField.f_fieldname.equals(F_SFZHM)) {
                if (sfzEt.getText() != null) {
                    if (personIdValidation(sfzEt.getText().toString())) {
                        String sfzhm = "";
                        if (sfzEt.getText() != null) {
                            sfzhm = sfzEt.getText().toString();
                        }
                        taskField.setValue(sfzhm);
                    } else {
                        String sfzhm = "";
                        if (!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM))) {
                            sfzhm = fieldKeyValue.get(F_SFZHM);
                        }
                        taskField.setValue(sfzhm);
                    }
                }
                i++;
            } else if (F_TDYT.equals(taskField.f_fieldname)) {
                // The choice is read back from the shown name, not from afterTdyt. The first
                // option whose name equals the text supplies the id, and if none matches, the
                // field keeps its value.
                if (tv_tdyt != null && tv_tdyt.getText() != null) {
                    for (SelectBean selectBean : tdytBeanList) {
                        if (selectBean.name.equals(tv_tdyt.getText().toString())) {
                            taskField.setValue(selectBean.id);
                            break;
                        }
                    }
                }
                i++;
            } else if (F_BZ.equals(taskField.f_fieldname)) {
                if (tv_bz != null && tv_bz.getText() != null) {
                    for (SelectBean selectBean : bzBeanList) {
                        if (selectBean.name.equals(tv_bz.getText().toString())) {
                            taskField.setValue(selectBean.id);
                            break;
                        }
                    }
                }
                i++;
            } else if (F_QLRLX.equals(taskField.f_fieldname)) {
                if (tv_qlrlx != null && tv_qlrlx.getText() != null) {
                    for (SelectBean selectBean : qlrlxBeanList) {
                        if (selectBean.name.equals(tv_qlrlx.getText().toString())) {
                            taskField.setValue(selectBean.id);
                            break;
                        }
                    }
                }
                i++;
            } else if (F_BZSM.equals(taskField.f_fieldname)) {
                // The remark text is stored as typed, empty text included.
                String bzsm = "";
                if (et_bzsm.getText() != null) {
                    bzsm = et_bzsm.getText().toString();
                }
                taskField.setValue(bzsm);
                i++;
            }
            if (i == 5) break;
        }
        return true;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    @Override
    public void addAudio(Media media) {
        // Takes a newly recorded item. It is appended without any database write here, every
        // started flag is cleared so no row animates, and isChange records the edit.
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media1 : audioMedias) {
                media1.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkChange() {
        // The checks run in order and the first difference wins: the isChange flag, adapter
        // entries against field values, the three picker ids and the remark against the snapshot,
        // then the ID number. A field whose stored value is null never equals an entry's string,
        // so any entry for such a field reports a change.
        if (isChange) return isChange;
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        Object value = taskField.getValue();
                        String ov = StringUtil.getString(contents.get(key), "");

                        Object cv = taskField.getValue();
                        if (value != null) {
                            cv = cv.toString();
                        }
                        if (!ov.equals(cv)) {
                            Log.i("yk-->", "是否改变0:" + isChange);
                            return true;
                        }
                    }
                }
            }
        }
        if (tv_tdyt != null) {
            String tdyt = StringUtil.getString(afterTdyt, "null", "");
            String orgintdyt = StringUtil.getString(fieldKeyValue.get(F_TDYT), "null", "");
            if (!tdyt.equals(orgintdyt)) {
                return true;
            }
        }
        if (tv_bz != null) {
            String bz = StringUtil.getString(afterBz, "null", "");
            String orginbz = StringUtil.getString(fieldKeyValue.get(F_BZ), "null", "");
            if (!bz.equals(orginbz)) {
                return true;
            }
        }
        if (tv_qlrlx != null) {
            String qlrlx = StringUtil.getString(afterQlrlx, "null", "");
            String orginqlrlx = StringUtil.getString(fieldKeyValue.get(F_QLRLX), "null", "");
            if (!qlrlx.equals(orginqlrlx)) {
                return true;
            }
        }
        if (et_bzsm != null && et_bzsm.getText() != null) {
            String bzsm = StringUtil.getString(et_bzsm.getText().toString(), "null", "");
            String orginbzsm = StringUtil.getString(fieldKeyValue.get(F_BZSM), "null", "");
            if (!bzsm.equals(orginbzsm)) {
                return true;
            }
        }
        // A valid text with a non-empty snapshot is compared, and the result is also stored in
        // isChange. A valid text with an empty snapshot, or an emptied box with a non-empty
        // snapshot, counts as a change. Invalid non-empty text falls through to the final return,
        // as in save, which keeps the snapshot for such text. Example: snapshot 123456789012345
        // and box 12345 is not a change by itself.
        if (sfzEt != null) {
            if (TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && sfzEt.getText() == null) {
                return false;
            }
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && sfzEt.getText() != null) {
                String s1 = fieldKeyValue.get(F_SFZHM);
                String s2 = sfzEt.getText().toString();
                if (personIdValidation(s2)) {
                    isChange = !StringUtil.getString(s1, "").equals(StringUtil.getString(s2, ""));
                    Log.i("yk-->", "是否改变:" + isChange);
                    return isChange;
                }
            }
            if (TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && sfzEt.getText() != null && !TextUtils.isEmpty(sfzEt.getText()) && personIdValidation(sfzEt.getText().toString())) {
                isChange = true;
                return true;
            }
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && TextUtils.isEmpty(sfzEt.getText())) {
                isChange = true;
                return true;
            }
        }
        Log.i("yk-->", "是否改变3:" + isChange);
        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // Makes the same comparisons as checkChange, but without the isChange flag and the remark
        // text, so audio, media and signature edits are not reported. Field values are compared
        // through toString, and null stays null.
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        String ov = contents.get(key);
                        Object cv = taskField.getValue() == null ? null : taskField.getValue().toString();
                        if (!ov.equals(cv)) {
                            return true;
                        }
                    }
                }
            }
        }
        if (tv_tdyt != null) {
            String tdyt = StringUtil.getString(afterTdyt, "null", "");
            String orgintdyt = StringUtil.getString(fieldKeyValue.get(F_TDYT), "null", "");
            if (!tdyt.equals(orgintdyt)) {
                return true;
            }
        }
        if (tv_bz != null) {
            String bz = StringUtil.getString(afterBz, "null", "");
            String orginbz = StringUtil.getString(fieldKeyValue.get(F_BZ), "null", "");
            if (!bz.equals(orginbz)) {
                return true;
            }
        }
        if (tv_qlrlx != null) {
            String qlrlx = StringUtil.getString(afterQlrlx, "null", "");
            String orginqlrlx = StringUtil.getString(fieldKeyValue.get(F_QLRLX), "null", "");
            if (!qlrlx.equals(orginqlrlx)) {
                return true;
            }
        }
        // When the box exists, this step always decides the result. Both empty gives false. A
        // non-empty snapshot is compared with the raw text, without validation. Any other case, an
        // empty snapshot with some text, gives true.
        if (sfzEt != null) {
            if (TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && TextUtils.isEmpty(sfzEt.getText())) {
                return false;
            } else if (!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && sfzEt.getText() != null) {
                return !fieldKeyValue.get(F_SFZHM).equals(sfzEt.getText().toString());
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches the header texts and the tip rules and shows the extension block, then re-reads the
     * picker fields from the record. It needs the views from onCreateView. The tips are not
     * recomputed here; they change on the next initDatas or refreshZdFwTipView.
     */
    public void setZs(boolean zs) {
        isHaveZs = zs;
        //证书信息
        if (isHaveZs) {
            zdkzxx.setText("宗地登记资料（证书信息）");
            fwkzxx.setText("房屋登记资料（证书信息）");
        } else {
            zdkzxx.setText("宗地勘丈信息:");
            fwkzxx.setText("房屋勘丈信息:");
        }
        wzsLL.setVisibility(View.VISIBLE);
        if (configTaskWyxxAdapter != null) {
            // Only outwork fields outside the excluded names are visited. F_SFZHM shows the ID
            // row, and the picker fields reload their choice and marks. setQlrlxView runs
            // afterwards and can hide the ID row again for any F_QLRLX choice other than 1.
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_isoutwork == 1 && !taskField.f_fieldname.equals(F_ZDKZXX) && !taskField.f_fieldname.equals(F_FWKZXX)
                        && !taskField.f_fieldname.equals(F_QLRSIGN) && !taskField.f_fieldname.equals(F_DCRSIGN) && !taskField.f_fieldname.equals(F_ZSXX)
                        && !taskField.f_fieldname.equals(F_JZDXX) && !taskField.f_fieldname.equals(F_BZSM)) {
                    if (taskField.f_fieldname.equals(F_SFZHM)) {
                        sfzll.setVisibility(View.VISIBLE);
                        divider_sfz.setVisibility(View.VISIBLE);
                    } else if (F_TDYT.equals(taskField.f_fieldname)) {
                        view_tdyt.setVisibility(View.VISIBLE);
                        afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        for (SelectBean selectBean : tdytBeanList) {
                            if (selectBean.id.equals(afterTdyt)) {
                                selectBean.isSelect = true;
                                tv_tdyt.setText(selectBean.name);
                            } else {
                                selectBean.isSelect = false;
                            }
                        }
                    } else if (F_BZ.equals(taskField.f_fieldname)) {
                        view_bz.setVisibility(View.VISIBLE);
                        afterBz = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        for (SelectBean selectBean : bzBeanList) {
                            if (selectBean.id.equals(afterBz)) {
                                selectBean.isSelect = true;
                                tv_bz.setText(selectBean.name);
                            } else {
                                selectBean.isSelect = false;
                            }
                        }
                    } else if (F_QLRLX.equals(taskField.f_fieldname)) {
                        view_qlrlx.setVisibility(View.VISIBLE);
                        afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(taskField.getValue()), "null", "");
                        for (SelectBean selectBean : qlrlxBeanList) {
                            if (selectBean.id.equals(afterQlrlx)) {
                                selectBean.isSelect = true;
                                tv_qlrlx.setText(selectBean.name);
                            } else {
                                selectBean.isSelect = false;
                            }
                        }
                    }
                }
            }
            setQlrlxView(afterQlrlx);
        }
    }

    private void takeCamera(int type) {
        // The hosting activity must be a MainActivity because getMapType is read from it. A
        // non-zero type is sent as f_type_type, and the result returns to onActivityResult under
        // TAKE_MEDIO.
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", fieldKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", 0);
        intent.putExtra("request_code", 10003);
        if (type != 0) {
            intent.putExtra("f_type_type", type);
        }
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Imports picked images. Each path whose file exists is copied into saveDir under its own
        // name and recorded as a new media row of type 1.
        if (requestCode == PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> mSelectedImageRes = data.getStringArrayListExtra("picker_result");
                if (mSelectedImageRes != null && mSelectedImageRes.size() > 0) {
                    for (String path : mSelectedImageRes) {
                        File srcFile = new File(path);
                        if (!srcFile.exists()) continue;
                        if (!new File(saveDir).exists()) new File(saveDir).mkdirs();
                        //目标文件路径
                        String destFilePath = saveDir + File.separator + srcFile.getName();
                        //目标文件
                        File destFile = new File(destFilePath);
                        // An existing destination is reused without copying, so two picks with the
                        // same file name share one file but still get separate media rows.
                        if (!destFile.exists()) {
                            try {
                                destFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            FileUtil.copyFile(path, destFilePath);
                        }
                        // Recompresses at quality 40 while the copy is still 10 MB or more and
                        // each pass makes it smaller. SIZE10M is 10 * 1024 * 1024 = 10485760 bytes.
                        long lastLength = Long.MAX_VALUE;
                        while (destFile.length() >= SIZE10M && destFile.length() < lastLength) {
                            lastLength = destFile.length();
                            ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(destFilePath), destFile, 40);
                        }

                        // Each row gets a random UUID and the current time in milliseconds. The
                        // server path has the form media/<user id>/<F_ID>/<time>/<type>/<id>.jpg,
                        // for example media/u1/g1/<millis>/1/<uuid>.jpg.
                        Media media = new Media();
                        media.setId(UUID.randomUUID().toString());
                        media.setGalleryOrDailyTaskId(fieldKeyValue.get(F_ID));
                        media.setLocalPath(destFilePath);
                        media.setTime(String.valueOf(System.currentTimeMillis()));
                        media.setType(1);
                        media.setServerpath(String.format(Locale.getDefault(),
                                "media/%s/%s/%s/%s/%s.%s",
                                ((SurveyApp) (getActivity().getApplication())).getUserID(),
                                fieldKeyValue.get(F_ID),
                                media.getTime(),
                                media.getType(),
                                media.getId(),
                                "jpg"));
                        if (who == 0) {
                            media.setTypeType(202);
                        } else {
                            media.setTypeType(203);
                        }
                        this.dataManager.insertMedia(media, error);
                        isChange = true;
                    }
                }
                // The open popup gets the list for who, newest first. An empty result leaves the
                // popup's list as it was.
                if (infoPop != null) {
                    String whereGQClaues = "f_galleryid=? and f_typetype = ? ";
                    String[] whereGQArgs;
                    if (who == 0) {
                        whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                    } else {
                        whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                    }
                    List<Media> gqs = this.dataManager.selectMedias(whereGQClaues, whereGQArgs, "order by f_time desc", null, error);
                    if (CollectionUtil.isNotEmpty(gqs)) {
                        infoPop.setScanImages(who, gqs);
                    }
                }
            }
        } else if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing isAdd extra counts as true. No row is inserted here; only the flag
                    // and the popup list are updated.
                    if (data.getBooleanExtra("isAdd", true)) {
                        isChange = true;
                        if (infoPop != null) {
                            String whereGQClaues = "f_galleryid=? and f_typetype = ? ";
                            String[] whereGQArgs;
                            if (who == 0) {
                                whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                            } else {
                                whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                            }
                            List<Media> gqs = this.dataManager.selectMedias(whereGQClaues, whereGQArgs, "order by f_time desc", null, error);
                            if (CollectionUtil.isNotEmpty(gqs)) {
                                infoPop.setScanImages(who, gqs);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 23) {
            // Code 23 is the one onShowImgs passes to MediaPicViewActivity. With RESULT_OK and a
            // deleteMedia extra, that row is deleted and the list for who is replaced even when it
            // is now empty, so the deleted image disappears.
            if (resultCode == Activity.RESULT_OK) {
                Media changeMedia = (Media) data.getSerializableExtra("deleteMedia");
                if (changeMedia != null) {
                    String where = "f_id = ? and f_galleryid = ?";
                    String id = changeMedia.getId();
                    String galleryId = fieldKeyValue.get(F_ID);
                    dataManager.deleteMedia(where, new String[]{id, galleryId});

                    isChange = true;

                    if (infoPop != null) {
                        String whereGQClaues = "f_galleryid=? and f_typetype = ? ";
                        String[] whereGQArgs;
                        if (who == 0) {
                            whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                        } else {
                            whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                        }
                        List<Media> gqs = this.dataManager.selectMedias(whereGQClaues, whereGQArgs, "order by f_time desc", null, error);
                        if (gqs == null) {
                            gqs = new ArrayList<>();
                        }
                        infoPop.setScanImages(who, gqs);
                    }
                }
            } else if (resultCode == 2) {
                // Result code 2 carries a media item whose type-type changed. After the row is
                // updated and changeMediaTypetypeListener is told, both lists are reloaded, 202
                // into slot 0 and 203 into slot 1, since the item may have moved between them.
                Media changeMedia = (Media) data.getSerializableExtra("changeMedia");
                if (changeMedia != null) {
                    this.dataManager.updateMediaTypetype(changeMedia.getTypeType(), " f_id = ? ", new String[]{changeMedia.getId()});
                    if (changeMediaTypetypeListener != null) {
                        changeMediaTypetypeListener.onChange(changeMedia.getTypeType());
                    }

                    isChange = true;

                    if (infoPop != null) {
                        String whereGQClaues = "f_galleryid=? and f_typetype = ? ";
                        String[] whereGQArgs;
                        whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
                        List<Media> gqs = this.dataManager.selectMedias(whereGQClaues, whereGQArgs, "order by f_time desc", null, error);
                        if (gqs == null) {
                            gqs = new ArrayList<>();
                        }
                        infoPop.setScanImages(0, gqs);

                        whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
                        gqs = this.dataManager.selectMedias(whereGQClaues, whereGQArgs, "order by f_time desc", null, error);
                        if (gqs == null) {
                            gqs = new ArrayList<>();
                        }
                        infoPop.setScanImages(1, gqs);
                    }
                }
            }
        }

        // The superclass also sees every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Receives signature broadcasts; the sign extra is Base64 image data that is decoded into a
     * bitmap. Without REQUESTCODE, the value updates F_SIGN in the record, the snapshot and
     * signImg. With a code, the popup receives it first; then 112 updates F_DCRSIGN and dcrIv, and
     * 111 updates F_QLRSIGN and qrlIv, in the snapshot only.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            int requestCode = intent.getIntExtra("REQUESTCODE", -1);
            String path = intent.getStringExtra("sign");
            // -1 is the default that getIntExtra returns when REQUESTCODE is absent.
            if (requestCode == -1) {
                //无请求码时更新f_sign签名
                if (tuban == null)
                    return;
                List<TaskField> fields = tuban.getTaskFields();
                for (TaskField taskField : fields) {
                    if (taskField.f_fieldname.equals(ConfigZjdWy3Fragment.F_SIGN)) {
                        taskField.setValue(path);
                        fieldKeyValue.put(ConfigZjdWy3Fragment.F_SIGN, path);
                        isChange = true;
                        break;
                    }
                }
                if (signImg == null)
                    return;
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(path), 0, Base64Codec.decode(path).length));
            } else {
                if (infoPop != null) {
                    infoPop.onSignResult(requestCode, path);
                }
                // Any other code reaches only the popup.
                if (requestCode == 112) {
                    fieldKeyValue.put(F_DCRSIGN, path);
                    isChange = true;
                    dcrIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(path), 0, Base64Codec.decode(path).length));
                } else if (requestCode == 111) {
                    fieldKeyValue.put(F_QLRSIGN, path);
                    isChange = true;
                    qrlIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(path), 0, Base64Codec.decode(path).length));
                }
            }
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        // Runs for request code 12, the code on the RECORD_AUDIO @Permission of
        // getAudioPermission.
        ToastUtil.showMsg(getActivity(), "请打开该权限,否则无法进行录制视频!");
    }

    //设置音频，图片，视频范围
    private int getAudioLenght(long timelength) {
        // width - ajustWidth is simply 150dp in pixels, so the screen width cancels out. Lengths
        // are clamped to 180, and the pixels per unit come from integer division before the
        // multiply. Example where dip2px triples: 450 / 180 = 2, so a 60-unit recording gets 150 +
        // 2 * 60 = 270 px, and anything from 180 up gets 150 + 360 = 510 px.
        int width = DensityUtil.getScreenWidth(getActivity());
        int ajustWidth = width - DensityUtil.dip2px(getActivity(), 150f);
        if (timelength > MaxAudioTime) timelength = MaxAudioTime;
        return DensityUtil.dip2px(getActivity(), 50f) + (int) ((width - ajustWidth) / MaxAudioTime * timelength);
    }

    public void setChangeMediaTypetypeListener(ChangeMediaTypetypeListener changeMediaTypetypeListener) {
        // The listener is told the new type-type after result code 2 arrives under request 23.
        this.changeMediaTypetypeListener = changeMediaTypetypeListener;
    }

    @Override
    public void onSave() {
        // Runs after the popup saves. It closes the popup with a toast, shows both signature
        // images if both are now present and the row was hidden, then recomputes the tips, which
        // can also set isChange.
        if (infoPop != null) {
            infoPop.dismiss();
            Toast.makeText(getActivity(), "保存成功!", Toast.LENGTH_SHORT).show();
        }
        if (!(sign.getVisibility() == View.VISIBLE) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN))) {
            sign.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN))) {
                sign.setVisibility(View.VISIBLE);
                dcrIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_DCRSIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_DCRSIGN)).length));
                qrlIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_QLRSIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_QLRSIGN)).length));
            }
        }
        refreshZdFwTipView();
    }

    public void refreshZdFwTipView() {
        // Recomputes both tips from the record's current extension JSON, the signature snapshot
        // and the media rows, using the three-state rule of initDatas. It also sets isChange when
        // the JSON no longer equals the value in fieldKeyValue, since that JSON has no view for
        // checkChange to compare; a null JSON never counts.
        if (tuban != null) {
            String zdkz = null;
            String fwkz = null;
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_ZDKZXX)) {
                    zdkz = (String) taskField.getValue();
                } else if (taskField.f_fieldname.equals(F_FWKZXX)) {
                    fwkz = (String) taskField.getValue();
                }
            }
            String whereGQClaues = "f_galleryid=? and f_typetype = ? ";
            String[] whereGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(202)};
            List<Media> zdGqs = this.dataManager.selectMedias(whereGQClaues, whereGQArgs, "order by f_time desc", null, error);

            String whereFWGQClaues = "f_galleryid=? and f_typetype = ? ";
            String[] whereFWGQArgs = new String[]{fieldKeyValue.get(F_ID), String.valueOf(203)};
            List<Media> fwGqs = this.dataManager.selectMedias(whereFWGQClaues, whereFWGQArgs, "order by f_time desc", null, error);
            if (isHaveZs) { //有证书信息
                //宗地状态刷新
                if (zdkz != null && !zdkz.equals(fieldKeyValue.get(F_ZDKZXX))) {
                    isChange = true;
                }
                KZInfoBean zdkzInfo = JSON.parseObject(zdkz, KZInfoBean.class);
                if (zdkzInfo != null && !TextUtils.isEmpty(zdkzInfo.getGs()) && !TextUtils.isEmpty(zdkzInfo.getMj()) && !TextUtils.isEmpty(zdkzInfo.getZsbh())
                        && !TextUtils.isEmpty(zdkzInfo.getCzmj()) && !TextUtils.isEmpty(zdkzInfo.getZdqsxz()) && !TextUtils.isEmpty(zdkzInfo.getZdszd())
                        && !TextUtils.isEmpty(zdkzInfo.getZdszx()) && !TextUtils.isEmpty(zdkzInfo.getZdszn()) && !TextUtils.isEmpty(zdkzInfo.getZdszb())
                        && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(zdGqs)) {
                    zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    zdtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                        (zdkzInfo == null || (TextUtils.isEmpty(zdkzInfo.getGs()) && TextUtils.isEmpty(zdkzInfo.getMj()) && TextUtils.isEmpty(zdkzInfo.getZsbh()))) &&
                        CollectionUtil.isEmpty(zdGqs)) {
                    zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    zdtipTv.setText("请填写");
                } else {
                    zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    zdtipTv.setText("部分信息填写");
                }

                //房屋状态刷新
                if (fwkz != null && !fwkz.equals(fieldKeyValue.get(F_FWKZXX))) {
                    isChange = true;
                }
                KZInfoBean fwkzInfo = JSON.parseObject(fwkz, KZInfoBean.class);
                if (fwkzInfo != null && !TextUtils.isEmpty(fwkzInfo.getFwjg()) && !TextUtils.isEmpty(fwkzInfo.getCs()) && !TextUtils.isEmpty(fwkzInfo.getGs()) && !TextUtils.isEmpty(fwkzInfo.getMj()) && !TextUtils.isEmpty(fwkzInfo.getZsbh())
                        && !TextUtils.isEmpty(fwkzInfo.getCzmj()) && !TextUtils.isEmpty(fwkzInfo.getFwyt()) && !TextUtils.isEmpty(fwkzInfo.getFwxz()) && !TextUtils.isEmpty(fwkzInfo.getJzxg()) && !TextUtils.isEmpty(fwkzInfo.getSzcs())
                        && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(fwGqs)) {
                    fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    fwtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                        (fwkzInfo == null || (TextUtils.isEmpty(fwkzInfo.getGs()) && TextUtils.isEmpty(fwkzInfo.getFwjg()) && TextUtils.isEmpty(fwkzInfo.getCs()) && TextUtils.isEmpty(fwkzInfo.getMj()) && TextUtils.isEmpty(fwkzInfo.getZsbh()))) &&
                        CollectionUtil.isEmpty(fwGqs)) {
                    fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    fwtipTv.setText("请填写");
                } else {
                    fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    fwtipTv.setText("部分信息填写");
                }
            } else {
                //宗地状态刷新
                if (zdkz != null && !zdkz.equals(fieldKeyValue.get(F_ZDKZXX))) {
                    isChange = true;
                }
                KZInfoBean zdkzInfo = JSON.parseObject(zdkz, KZInfoBean.class);
                // Without isHaveZs, this rule also requires getBeen() to be non-empty for the
                // first state and empty for the second, which initDatas does not check.
                if (zdkzInfo != null && !TextUtils.isEmpty(zdkzInfo.getGs()) && !TextUtils.isEmpty(zdkzInfo.getMj()) && CollectionUtil.isNotEmpty(zdkzInfo.getBeen())
                        && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(zdGqs)) {
                    zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    zdtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                        (zdkzInfo == null || (TextUtils.isEmpty(zdkzInfo.getGs()) && TextUtils.isEmpty(zdkzInfo.getMj()) && CollectionUtil.isEmpty(zdkzInfo.getBeen()))) &&
                        CollectionUtil.isEmpty(zdGqs)) {
                    zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    zdtipTv.setText("请填写");
                } else {
                    zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    zdtipTv.setText("部分信息填写");
                }
                //房屋状态刷新
                if (fwkz != null && !fwkz.equals(fieldKeyValue.get(F_FWKZXX))) {
                    isChange = true;
                }
                KZInfoBean fwkzInfo = JSON.parseObject(fwkz, KZInfoBean.class);
                if (fwkzInfo != null && !TextUtils.isEmpty(fwkzInfo.getFwjg()) && !TextUtils.isEmpty(fwkzInfo.getCs()) && !TextUtils.isEmpty(fwkzInfo.getGs()) && !TextUtils.isEmpty(fwkzInfo.getMj()) && CollectionUtil.isNotEmpty(fwkzInfo.getBeen())
                        && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && CollectionUtil.isNotEmpty(fwGqs)) {
                    fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    fwtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                        (fwkzInfo == null || (TextUtils.isEmpty(fwkzInfo.getGs()) && TextUtils.isEmpty(fwkzInfo.getFwjg()) && TextUtils.isEmpty(fwkzInfo.getCs()) && TextUtils.isEmpty(fwkzInfo.getMj()) && CollectionUtil.isEmpty(fwkzInfo.getBeen()))) &&
                        CollectionUtil.isEmpty(fwGqs)) {
                    fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    fwtipTv.setText("请填写");
                } else {
                    fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    fwtipTv.setText("部分信息填写");
                }
            }
        }
    }

    @Override
    public void onShowImgs(List<Media> medias, int position, int who, boolean showSingle) {
        // Remembers who, so the delete or move result under code 23 refreshes the right list, then
        // opens the viewer on the given media.
        this.who = who;
        MediaPicViewActivity.startFromFragment(ConfigZjdWy3Fragment.this, position, showSingle, false, medias, true, who, 23);
    }

    /**
     * 显示宗地/房屋信息弹窗
     *
     * @param isZd 是否为宗地信息
     */
    private void showInfoPop(boolean isZd) {
        // One popup is created lazily and reused. Every call rebinds it to the current record,
        // isHaveZs, isZd and the data manager before showing it, then sets this fragment as the
        // listener and passes the scan media.
        if (infoPop == null) {
            infoPop = new MeasurePopup(getActivity(), rootView);
        }
        infoPop.setTask(tuban, isHaveZs, isZd, dataManager);
        infoPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        infoPop.setListener(ConfigZjdWy3Fragment.this);
        infoPop.setOnlineScans(scanMedias);
    }

    private void showComfrimDlg(String message, HighlightMessageDialog.HighlightDialogListener listener) {
        // Two-button confirmation. The caller's listener decides what each button does and must
        // dismiss the dialog itself; setSize is applied after show().
        final HighlightMessageDialog dialog = new HighlightMessageDialog(getActivity(), null,
                message, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    public void setScanMedias(List<Media> medias) {
        scanMedias = medias;
    }

    public void select() {
        // Opens the photo picker without its camera entry. The chosen paths come back under
        // PHOTO_CODE as the picker_result string list.
        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    @Override
    public void onSelectScan(int who) {
        // A popup request to add media to list who: 0 maps to 202 and any other value to 203, then
        // the permission-annotated chain below runs.
        this.who = who;
        takeMedias(who == 0 ? 202 : 203);
    }

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias(int type) {
        // takeMedias carries the CAMERA @Permission with code 122 and forwards the type to
        // getAudioPermission, which carries RECORD_AUDIO with code 12 and shows the source dialog.
        getAudioPermission(type);
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(final int type) {
        // 选择拍照或从相册选取
        final PicSourceDialog dialog = new PicSourceDialog(getActivity(), 0);
        dialog.setListener(new PicSourceDialog.OnPicSourceListener() {
            @Override
            public void onTakePhoto(int which) {
                takeCamera(type);
                dialog.dismiss();
            }

            @Override
            public void onChoosePhoto(int which) {
                select();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
