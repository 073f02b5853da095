/*
 * Builds an editable screen for one record of a configurable task table, showing the template's
 * field-work fields as radio groups, picker rows and a list of plain editors, next to an optional
 * signature image and a list of voice notes. The constructor stores the template, applies metadata
 * triggers and opens the data and enum stores. onCreateView then runs registReciver, initView,
 * initRecycler and initDatas in that order, since each step uses views or adapters made by the one
 * before. User input is written back into the shared TaskField objects by the click callbacks and
 * save, and each pick passes the field to checkAndRefreshMetainfo, which rewrites visibility,
 * editability and values and rebuilds the layout. The isChange flag, together with a comparison of
 * the editor texts against field values, tells the host whether anything was modified.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.MetaInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.widget.config.GwChoseGroup;
import com.garralin.cloudquery_leader.widget.config.GwRadioGroup;
import com.garralin.cloudquery_leader.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.dialog.SelectPopup;
import app.dialog.SelectGroupPopup;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

import app.recycler.ItemViewHolder;

import app.base64.Base64Codec;

import app.db2.TaskDao;

/**
 * @description: 动态外业信息模版  只支持单条
 */
public class ConfigTaskAutoWyxxFragment extends BaseWithAudioFragment implements GwChoseGroup.OnChoseListener, RadioAdapter.OnRadioClickListener, ConfigTaskWyxxAdapter.onMetainfoListener {

    /**
     * Action that SignResultReceiver is registered for; the broadcast must carry the Base64
     * signature image under the "sign" extra.
     */
    public final static String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * Field names whose values are copied into fieldKeyValue: F_SIGN holds the Base64 signature
     * image, F_ID the record id that keys media rows and the download folder.
     */
    private static final String F_SIGN = "f_sign";
    private static final String F_ID = "f_id";

    //最大的语音限制
    public static final int MaxAudioTime = 180;

    /**
     * Layout inflated in onCreateView; also the anchor for every picker popup and the source of
     * resources for the list divider.
     */
    private ViewGroup rootView;

    /**
     * Voice note list adapter over audioMedias; its item binder drives playback, download and
     * deletion.
     */
    private com.wenld.multitypeadapter.CommonAdapter<Media> audioAdapter;
    private RecyclerView audioRecordRecycler;
    /**
     * Container that initDatas empties and refills with one GwRadioGroup or GwChoseGroup view per
     * visible field of those types.
     */
    private LinearLayout autoUiRoot;
    /**
     * Lists every visible field-work field that is neither a radio nor a picker type, through
     * configTaskWyxxAdapter.
     */
    private RecyclerView outworkeditRecycler;

    /**
     * Holds the typed text of the listed fields in its contents map, keyed by field name; save and
     * both change checks read that map.
     */
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;


    /**
     * Signature panel, shown only when taskInfo.f_needsign is 1.
     */
    private RelativeLayout signP;

    /**
     * Kept so onDestroyView can detach the keyboard detector.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    private TextView signName;

    private RelativeLayout signView;

    /**
     * signImg shows the decoded signature bitmap, both on layout and when a new signature
     * broadcast arrives.
     */
    private ImageView signImg, signIcon;

    /**
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    private SignResultReceiver signResultReciver;


    /**
     * True while a voice note is meant to be playing; together with playMedia it lets a second tap
     * on the same item stop playback.
     */
    private boolean isPlay;

    /**
     * Animation of the item last bound with its start flag set; stopped and reset to frame 0
     * before another item starts or when playback ends.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Item last started by a tap, compared by reference rather than by id.
     */
    private Media playMedia;

    /**
     * When true, stored voice notes are not loaded, playback uses the download URL directly and
     * long-click deletion is off.
     */
    private boolean mIsOnlinePreview;

    /**
     * Receives keyboard show/hide reports from the layout listener; with none set the reports are
     * dropped.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    /**
     * Set by signature, voice, radio and picker changes; checkChange returns true at once when it
     * is set, and initDatas sets it back to false.
     */
    private boolean isChange;

    //错误
    private StringBuffer error = new StringBuffer();

    /**
     * Database path passed to the data manager factory.
     */
    private String dbPath;

    /**
     * Scroll container handed to scrollLayout each time the fragment becomes visible.
     */
    private ContentScrollView scroll_view;

    /**
     * Voice notes of this record; one list instance shared by the adapter, the click handlers and
     * addAudio, so it is edited in place and followed by a refresh.
     */
    private List<Media> audioMedias = new ArrayList<>();

    /**
     * Value of each field-work field as it stood when the template was set; refilled by
     * initDatas(ConfigTaskTuban).
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();

    /**
     * Only the keys F_ID and F_SIGN are stored; values are cast to String when copied from the
     * fields, so a non-string value there would throw ClassCastException.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();

    /**
     * Template whose TaskField list is the single store of values; every callback writes into
     * these objects.
     */
    private ConfigTaskTuban tuban;

    /**
     * Supplies the table name for the data manager and f_needsign for the signature panel.
     */
    private ConfigTaskInfo taskInfo;

    /**
     * Built views per field, filled while initDatas lays out autoUiRoot; picker callbacks look up
     * the row here to show the chosen text.
     */
    private Map<TaskField, GwRadioGroup> radioViews = new HashMap<>();
    private Map<TaskField, GwChoseGroup> choseViews = new HashMap<>();

    /**
     * Parent scroll coordinator; used only in onHiddenChanged.
     */
    private ScrollLayout scrollLayout;

    /**
     * Reads and deletes media rows of the task table.
     */
    private ConfigTaskDataManager dataManager;

    /**
     * Public no-argument constructor for the fragment framework; it leaves tuban null, so
     * initDatas returns at once and nothing is laid out.
     */
    public ConfigTaskAutoWyxxFragment() {
        super();
    }

    /**
     * Stores the template before anything else because checkMetainfo reads tuban to find trigger
     * targets. Each field's triggers are applied in list order, so a field later in the list can
     * overwrite visibility or values set through an earlier one. Field-work values are then
     * snapshotted and the id and signature strings cached, and the data manager and the enum store
     * are prepared.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoWyxxFragment(ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, String dbPath, boolean isOnlinePreview) {
        super();

        this.scrollLayout = scrollLayout;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.dbPath = dbPath;

        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField field : taskFields) {
            checkMetainfo(field);
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals(F_ID) || field.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(field.f_fieldname.equals(F_ID) ? F_ID : F_SIGN, (String) field.getValue());
            }
        }

        mIsOnlinePreview = isOnlinePreview;

        // Media queries and deletions later go through this manager, built for the task's table
        // name and field list.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, taskInfo.f_tablename, tuban.getTaskFields());


        // EnumDataManager is a shared instance; init points it at EUMN.DB under PubDef.APP_PATH,
        // and every dictionary lookup in this class goes through it.
        EnumDataManager domainsDataManager = EnumDataManager.getInstance();
        domainsDataManager.init(getActivity(), PubDef.APP_PATH + File.separator + "EUMN.DB");
    }


    /**
     * Turns enum entries into popup rows keyed by entry id and marked selected when their code is
     * in the field's current value. A value containing "&" is treated as a code list: with value
     * "A&C" and codes A, B, C, the rows for A and C are selected. Otherwise a row is selected only
     * on an exact match, so a one-code value "B" still selects B. Returns null when the enum list
     * is empty or null.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField field) {
        List<SelectBean> selectBeen = null;
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            selectBeen = new ArrayList<>();
            String[] selectCodes = null;
            // A null field value becomes the text "null" here.
            String fieldValueStr = String.valueOf(field.getValue());
            if (fieldValueStr.contains("&")) {
                selectCodes = fieldValueStr.split("&");
            }
            SelectBean selectBean = null;
            for (EnumDomain enumDomain : enumDomains) {
                if (selectCodes != null) {
                    boolean isSelect = false;
                    for (String code : selectCodes) {
                        if (code.equals(enumDomain.f_code)) {
                            isSelect = true;
                            break;
                        }
                    }
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name,
                            isSelect);
                } else {
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name,
                            String.valueOf(field.getValue()).equals(enumDomain.f_code));
                }
                selectBeen.add(selectBean);
            }
        }
        return selectBeen;
    }


    /**
     * Builds a two-level list: entries with f_pid -1 become groups, and each entry whose f_pid
     * equals a group's id becomes a row under it, selected when its code is one of the
     * "&"-separated parts of the field value. A group's row list is created on its first child,
     * and entries whose parent is not a top-level entry are left out. Returns null for an empty
     * enum list.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> enumDomains, TaskField field) {
        List<SelectGroupBean> groupBeen = null;
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            groupBeen = new ArrayList<>();
            for (EnumDomain enumDomain : enumDomains) {
                if(enumDomain.f_pid== -1){
                    groupBeen.add(new SelectGroupBean(String.valueOf(enumDomain.f_id),enumDomain.f_name));
                }
            }
            if(CollectionUtil.isNotEmpty(groupBeen)){
                for (SelectGroupBean groupBean:groupBeen){
                     for (EnumDomain enumDomain:enumDomains){
                         // Group ids were made with String.valueOf(f_id), so parsing them back
                         // gives the parent id to compare.
                         if(enumDomain.f_pid==Integer.valueOf(groupBean.id)){
                             List<SelectBean> selectBeen=groupBean.getSelectBeen();
                             if(selectBeen==null){
                                 selectBeen=new ArrayList<>();
                                 groupBean.setSelectBeen(selectBeen);
                             }
                             selectBeen.add(new SelectBean(String.valueOf(enumDomain.f_id),enumDomain.f_name,
                                     Arrays.asList(String.valueOf(field.getValue()).split("&")).contains(enumDomain.f_code)));
                         }
                     }
                }
            }

        }
        return groupBeen;
    }


    /**
     * Handles the signature broadcast: writes the Base64 text from the "sign" extra into the
     * f_sign field and fieldKeyValue, marks the record changed and shows the decoded image if the
     * view exists. Only the first field named f_sign is updated, and nothing happens without a
     * template.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String signValue = intent.getStringExtra("sign");
            if (tuban != null) {
                List<TaskField> taskFields = tuban.getTaskFields();
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals("f_sign")) {
                        field.setValue(signValue);
                        fieldKeyValue.put("f_sign", signValue);
                        isChange = true;
                        break;
                    }

                }
                // The Base64 text is decoded once for the bytes and again for their length.
                if (signImg != null)
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(signValue), 0, Base64Codec.decode(signValue).length));
            }

        }


    }

    /**
     * Width in pixels of a voice note bubble: 50dp plus a share of 150dp in proportion to the
     * length in seconds, capped at MaxAudioTime. screenWidth - width is always dip2px(150), so the
     * screen width cancels out. The per-second step uses integer division: if 150dp is 450px, 450
     * / 180 = 2, so a 60 s note gets 50dp + 120px and anything from 180 s up gets 50dp + 360px.
     */
    private int getAudioLenght(long timeLength) {
        //单位秒
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int width = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        timeLength = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        return DensityUtil.dip2px(getActivity(), 50) + (int) (((screenWidth - width) / MaxAudioTime) * timeLength);
    }


    /**
     * 初始化数据
     */
    private void initDatas() {
        // No template means nothing to show, as after the no-argument constructor.
        if (tuban == null) {
            return;
        }

        //先要设置成false
        isChange = false;

        // The signature image is drawn only when a non-empty f_sign string is cached; otherwise
        // the panel shows without it.
        if (taskInfo.f_needsign == 1) {
            signP.setVisibility(View.VISIBLE);
            //显示签名
            if (fieldKeyValue.get("f_sign") != null && !fieldKeyValue.get("f_sign").equals("")) {

                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get("f_sign")), 0, Base64Codec.decode(fieldKeyValue.get("f_sign")).length));

            }
        } else {
            signP.setVisibility(View.GONE);
        }

        //清空语音，加载语音的图层数据
        audioMedias.clear();
        // In preview audioMedias stays empty after the clear.
        if (!mIsOnlinePreview) {
            // 添加语音数据
            String selection = "where f_galleryid=? and f_type = ? ";
            String[] args = new String[2];
            args[0] = fieldKeyValue.get("f_id");
            args[1] = String.valueOf(3);
            List<Media> medias = dataManager.selectMedias(selection, args, " order by f_time asc", null, error);
            audioMedias.addAll(medias);
            // The adapter is null only before initRecycler has run.
            if (audioAdapter != null) {
                audioAdapter.setItems(audioMedias);
                audioAdapter.notifyDataSetChanged();
            }
        }


        // Only visible field-work fields (f_isoutwork 1) are shown: the radio type goes to radio
        // groups, the four picker types to GwChoseGroup rows, and any other type to the editor
        // list. A hidden field is dropped after its type is checked and is not shown elsewhere.
        List<TaskField> radioFields = new ArrayList<>();

        List<TaskField> choseFields = new ArrayList<>();

        List<TaskField> autoFields = new ArrayList<>();

        //遍历图层字段，刷新数据
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField field : taskFields) {
            if (field.f_isoutwork != 1) {
                continue;
            }
            //单选
            if (field.f_displaytype == AutoUICommom.RADIO_TYPE) {
                if (field.isVisible)
                    radioFields.add(field);
                continue;
            } else if (field.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL
                    || field.f_displaytype == AutoUICommom.SING_ONE_LEVEL
                    || field.f_displaytype == AutoUICommom.SING_TWO_LEVEL
                    || field.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL) {
                if (field.isVisible)
                    choseFields.add(field);
                continue;
            }
            if (field.isVisible)
                autoFields.add(field);
        }
        // The editor list receives only the visible field-work fields that are neither radio nor
        // picker types.
        configTaskWyxxAdapter.setDatas(autoFields);

        // Each rebuild clears the container first, so views from a previous pass are discarded;
        // radio groups come first, then picker rows, each in template order.
        autoUiRoot.removeAllViews();
        if (radioFields.size() != 0) {
            for (TaskField radioField : radioFields) {
                // A radio field without a dictionary number, or whose dictionary has no entries,
                // gets no view at all; Integer.valueOf throws NumberFormatException on a
                // non-numeric f_dicno.
                if (TextUtils.isEmpty(radioField.f_dicno)) {
                    continue;
                }
                int type = Integer.valueOf(radioField.f_dicno);
                List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(type);
                if (CollectionUtil.isNotEmpty(domains)) {
                    //给条目添加单选项
                    Map<String, String> sources = new LinkedHashMap<>();

                    // The linked map keeps the dictionary order of options; keys are entry ids and
                    // labels are entry names.
                    for (EnumDomain domain : domains) {
                        sources.put(String.valueOf(domain.f_id), domain.f_name);
                    }

                    GwRadioGroup group = new GwRadioGroup(getActivity(), radioField, sources);
                    View radioView = group.getView();
                    // A later rebuild puts a new group for the same field, replacing the old view
                    // reference.
                    radioViews.put(radioField, group);
                    group.setOnRadioClickListener(this);
                    autoUiRoot.addView(radioView);
                }

            }

        }
        if (choseFields.size() != 0) {
            for (TaskField chosField : choseFields) {
                // Picker rows are created even without f_dicno; the missing dictionary is reported
                // only when the row is tapped.
                GwChoseGroup chosView = new GwChoseGroup(getActivity(), chosField);
                View view = chosView.getView();
                choseViews.put(chosField, chosView);
                chosView.setOnChoseListener(this);
                autoUiRoot.addView(view);
            }

        }


    }


    /**
     * Sets up both lists; must run after initView finds the recyclers and before initDatas, which
     * fills both adapters.
     */
    private void initRecycler() {

        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 off-screen rows without rebinding them.
        audioRecordRecycler.setItemViewCacheSize(50);
        // Binds each voice note: sets bubble width and length text, restarts the animation of an
        // item whose start flag is set, and wires tap-to-play and long-press-to-delete.
        audioAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {


            @Override
            protected void convert(final ItemViewHolder holder, final Media audio, final int position) {

                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    linearLayout.setLongClickable(false);
                } else {
                    linearLayout.setLongClickable(true);
                }

                ImageView audioImg = (ImageView) holder.getView(R.id.audio_img);

                TextView timeTV = (TextView) holder.getView(R.id.time_tv);
                if (audio != null) {
                    // Height is fixed at 35dp with a 10dp left margin; only the width depends on
                    // the note length.
                    ViewGroup.MarginLayoutParams margin = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()),
                            DensityUtil.dip2px(getActivity(), 35));
                    margin.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    linearLayout.setLayoutParams(margin);
                    timeTV.setText(audio.getTimeLength() + "″");

                }
                // Rebinding is what starts an animation: a tap sets the flags and calls
                // notifyDataSetChanged, and this branch then takes the drawable of the started
                // row.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the item already playing stops it: clears its flag, resets the
                        // animation, stops the player and returns without starting anything.
                        if (isPlay && playMedia != null) {
                            if (playMedia == audio) {
                                audio.setStart(false);
                                if (animationDrawable != null) {
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                }
                                AudioPlayer.stop();
                                notifyDataSetChanged();
                                isPlay = false;
                                return;
                            }
                        }
                        // Any other tap first stops the current animation and player, then marks
                        // only the tapped item as started so the rebind animates just that row.
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        for (Media media : audioMedias) {
                            if (media == audio)
                                media.setStart(true);
                            else media.setStart(false);
                        }
                        AudioPlayer.stop();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = audio;
                        // In preview the remote URL is played; otherwise the local file.
                        String playPath = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();

                        //本地路径不存在，先下载再播放
                        if (!mIsOnlinePreview && (audio.getLocalPath() == null || audio.getLocalPath().equals(""))) {

                            //下载url
                            String downLoadUrl = audio.getDownloadUrl();
                            // Downloads into CONFIG_TASK_PATH/<f_id>/<media id>.mp3, preferring
                            // the server path over the download URL, and the URL from getObsUrl
                            // over both when it is not empty. A failed download throws with the
                            // text collected in the shared error buffer, which ends in the error
                            // consumer below.
                            Observable.just(1)
                                    .map(new Function<Integer, File>() {
                                        @Override
                                        public File apply(Integer integer) throws Exception {
                                            File targetDir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                            if (!targetDir.exists()) {
                                                targetDir.mkdirs();
                                            }
                                            File targetFile = new File(targetDir.getAbsolutePath(), audio.getId() + ".mp3");
                                            // createNewFile leaves an existing file in place, so a
                                            // leftover file with the same id becomes the download
                                            // target.
                                            targetFile.createNewFile();

                                            //下载音频文件
                                            String serverPath = (TextUtils.isEmpty(audio.getServerpath())) ? audio.getDownloadUrl() : audio.getServerpath();

                                            //先获取Obs Url
                                            String obsurl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(serverPath, error);

                                            String finalUrl = TextUtils.isEmpty(obsurl) ? serverPath : obsurl;

                                            boolean downLoadResult = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(targetFile, error, finalUrl);

                                            if (downLoadResult) {
                                                return targetFile;
                                            }
                                            throw new Exception(error.toString());
                                        }
                                    }).compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // The local path is set on the item and written to the
                                            // media table so later taps play the file without
                                            // downloading; a failed write only shows a toast, and
                                            // playback still goes ahead.
                                            audio.setLocalPath(file.getAbsolutePath());
                                            //这里再把audio的localpath写入到数据库中
                                            boolean isSuccess = TaskDao.getInstance(getActivity()).updateMediaLocalPath(audio.getId(), file.getAbsolutePath(), error);
                                            if (!isSuccess) {
                                                Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                            }
                                            //开始播放
                                            AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    // On completion this item's flag and the held
                                                    // animation are reset; the list is not rebound.
                                                    audio.setStart(false);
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
                                            // A failed download clears the play state and shows
                                            // the exception message, which for a failed download
                                            // is the error buffer text.
                                            isPlay = false;
                                            audio.setStart(false);
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                        } else {
                            // Local or preview playback starts at once; the completion callback
                            // resets state as in the download path.
                            AudioPlayer.play(playPath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    audio.setStart(false);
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

                // Long press asks for confirmation, then deletes the media row matching both the
                // item id and the record's f_id, removes the item from the shared list and marks
                // the record changed; answering no only closes the dialog.
                linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{audio.getId(), fieldKeyValue.get("f_id")});
                                audioMedias.remove(audio);
                                isChange = true;
                                if (audioAdapter != null) {
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                linearLayout.setLongClickable(!mIsOnlinePreview);
            }
        };
        // Same list instance as audioMedias, so in-place edits elsewhere show after a notify.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //设置分割线
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, rootView.getResources().getColor(com.garralin.cloudquery_gansu.R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        // Created here so initDatas can call setDatas; this fragment is registered as its
        // onMetainfoListener.
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();

        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
        configTaskWyxxAdapter.setOnMetainfoListener(this);

    }

    /**
     * Looks up the views and wires the signature panel and keyboard detection; must run before
     * initRecycler and initDatas.
     */
    private void initView() {

        scroll_view = rootView.findViewById(R.id.scroll_view);

        autoUiRoot = rootView.findViewById(R.id.auto_ui);

        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);


        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);

        // Opens SignActivity with a plain startActivity; a signature is applied only when the
        // ACTIVITY_SIGN_ACTIION broadcast reaches SignResultReceiver.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });

        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);

        // Detects the soft keyboard from layout changes: the part of the window below the visible
        // frame is taken as keyboard height, and the keyboard counts as shown when that exceeds a
        // third of the root height. With a root 1920px tall and visible bottom at 1100, 820 > 640
        // means shown; a bottom at 1800 gives 120, hidden.
        signP.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                // r will be populated with the coordinates of your view that area still visible.
                                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                                int heightDiff = getActivity().getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                                boolean isShow = (heightDiff > getActivity().getWindow().getDecorView().getRootView().getHeight() / 3);
                                //键盘管理
                                if (onKeyBoardLister == null) {
                                    return;
                                }
                                onKeyBoardLister.showBaord(isShow);
                            }
                        });

    }

    /**
     * Registered once per onCreateView and undone in onDestroyView; RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Two-button confirm dialog with "否" as negative and "是" as positive; its size is set after
     * show.
     */
    private void showComfrimDlg(String content, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog dialog = new HighlightMessageDialog(getActivity(), null, content, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Inflates the layout, then runs setup in the order registReciver, initView, initRecycler,
     * initDatas.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_auto_wyxx_config_task, container, false);

        registReciver();

        initView();
        initRecycler();
        initDatas();

        return rootView;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Detaches the keyboard listener and the signature receiver registered in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
    }

    /**
     * Copies every entry of the editor contents into the matching field, converting by
     * f_fieldtype: "int"/"int4" through StringUtil.getInt with 0 as fallback, "double"/"decimal"
     * through getDouble with 0, other types as the raw string. Keys matching no field are ignored,
     * only the first field with that name is updated, and the result is always true; the gallery
     * argument is not read, which lets onCheckMetainfo pass null.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> content = configTaskWyxxAdapter.contents;
            Set<String> keys = content.keySet();
            for (String key : keys) {
                List<TaskField> taskFields = tuban.getTaskFields();
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals(key)) {
                        Object value;
                        switch (field.f_fieldtype) {
                            case "int":
                            case "int4":
                                value = StringUtil.getInt(content.get(key), 0);
                                break;
                            case "double":
                            case "decimal":
                                value = StringUtil.getDouble(content.get(key), 0d);
                                break;
                            default:
                                value = content.get(key);
                                break;
                        }
                        field.setValue(value);
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reports a change when any editor entry differs from its field's value as text, with a null
     * field value compared as null. The isChange flag is not consulted here.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> content = configTaskWyxxAdapter.contents;
            Set<String> keys = content.keySet();
            for (String key : keys) {
                List<TaskField> taskFields = tuban.getTaskFields();
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals(key)) {
                        if (!content.get(key).equals(field.getValue() == null ? null : field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Adds a recorded note to the shared list, marks the record changed and clears every start
     * flag so no row animates after the refresh.
     */
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media audio : audioMedias) {
                audio.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 查找是否有元数据,有则改变字段为可见
     */
    public void checkMetainfo(TaskField field) {

        if (field.getMetaInfo() == null)
            return;
        List<MetaInfoBean.TriggersBean> triggers = field.getMetaInfo().getTriggers();
        if (CollectionUtil.isEmpty(triggers)) {
            return;
        }
        for (MetaInfoBean.TriggersBean trigger : triggers) {
            MetaInfoBean.TriggersBean.ConditionBean condition = trigger.getCondition();
            boolean result = ConfigCompareUtil.compare(field.getValue(), condition);
            if (!result)
                continue;
            List<MetaInfoBean.TriggersBean.EffectsBean> effects = trigger.getEffects();
            if (CollectionUtil.isEmpty(effects)) {
                continue;
            }
            for (MetaInfoBean.TriggersBean.EffectsBean effect : effects) {
                String targetFiledName = effect.getTargetFiled();
                if (TextUtils.isEmpty(targetFiledName)) {
                    continue;
                }
                List<TaskField> fields = tuban.getTaskFields();
                for (TaskField field1 : fields) {
                    if (field1.f_fieldname.equals(targetFiledName)) {
                        int visiable = effect.getVisiable();
                        field1.isVisible = (visiable != -1);
                        int editable = effect.getEditable();
                        if (editable == 1) {
                            field1.f_isedit = 1;
                        } else if (editable == -1) {
                            field1.f_isedit = 0;
                        }
                        String value = effect.getValue();
                        if (value != null) {
                            field1.setValue(value);
                        }
                    }
                }

            }
        }
    }

    /**
     * Each time this fragment is shown, its scroll view becomes the one scrollLayout follows.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            scrollLayout.setAssociatedScrollView(scroll_view);
        }
    }

    /**
     * Returns true at once when the flag is set; otherwise compares each editor entry with its
     * field value as text, by the same rule as checkChangeWithoutAudio.
     */
    @Override
    public boolean checkChange() {

        //先判断是否已有改动
        if (isChange) {
            return isChange;
        }

        //再比较其他数据
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> content = configTaskWyxxAdapter.contents;
            Set<String> keys = content.keySet();
            for (String key : keys) {
                List<TaskField> taskFields = tuban.getTaskFields();
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals(key)) {
                        String oldValue = content.get(key);
                        Object newValue;
                        Object oldFieldValue = field.getValue();
                        newValue = oldFieldValue == null ? oldFieldValue : oldFieldValue.toString();
                        if (!oldValue.equals(newValue)) {
                            return true;
                        }
                    }
                }
            }
        }
        return isChange;
    }


    /**
     * Skipped while the editor list is computing a layout, since RecyclerView does not allow
     * adapter changes then and the refresh would call setDatas. Otherwise save(null) first writes
     * the typed text into the fields so the trigger compare sees the current value.
     */
    @Override
    public void onCheckMetainfo(TaskField field) {
        if (outworkeditRecycler.isComputingLayout()) {
            return;
        }
        save(null);
        checkAndRefreshMetainfo(field);
    }


    /**
     * Like checkMetainfo, but a failed condition also acts: each target is shown when visiable is
     * -1 and hidden otherwise, the inverse of the met case, and still receives a non-null effect
     * value, while its editability is left as is. After all triggers the layout is rebuilt with
     * initDatas even when none matched; a field without metadata or triggers returns before the
     * rebuild.
     */
    public void checkAndRefreshMetainfo(TaskField field) {

        if (field.getMetaInfo() == null)
            return;
        List<MetaInfoBean.TriggersBean> triggers = field.getMetaInfo().getTriggers();
        if (CollectionUtil.isEmpty(triggers))
            return;
        for (MetaInfoBean.TriggersBean trigger : triggers) {
            MetaInfoBean.TriggersBean.ConditionBean condition = trigger.getCondition();
            boolean result = ConfigCompareUtil.compare(field.getValue(), condition);
            if (!result) {
                //条件不满足时走相反的影响
                List<MetaInfoBean.TriggersBean.EffectsBean> effectsElse = trigger.getEffects();
                if (CollectionUtil.isNotEmpty(effectsElse)) {
                    for (MetaInfoBean.TriggersBean.EffectsBean effectBean : effectsElse) {
                        String targetFiledName = effectBean.getTargetFiled();
                        if (TextUtils.isEmpty(targetFiledName)) {
                            continue;
                        }
                        List<TaskField> fields = tuban.getTaskFields();
                        for (TaskField field1 : fields) {
                            if (field1.f_fieldname.equals(targetFiledName)) {
                                int visiable = effectBean.getVisiable();
                                field1.isVisible = (visiable == -1);
                                String value = effectBean.getValue();
                                if (value != null) {
                                    field1.setValue(value);
                                }
                            }
                        }
                    }
                }
                continue;
            }

            List<MetaInfoBean.TriggersBean.EffectsBean> effects = trigger.getEffects();
            if (CollectionUtil.isNotEmpty(effects)) {
                for (MetaInfoBean.TriggersBean.EffectsBean effect : effects) {
                    String targetFiledName = effect.getTargetFiled();
                    if (TextUtils.isEmpty(targetFiledName)) {
                        continue;
                    }
                    List<TaskField> fields = tuban.getTaskFields();
                    for (TaskField field1 : fields) {
                        if (field1.f_fieldname.equals(targetFiledName)) {
                            int visiable = effect.getVisiable();
                            field1.isVisible = (visiable != -1);
                            int editable = effect.getEditable();
                            if (editable == 1) {
                                field1.f_isedit = 1;
                            } else if (editable == -1) {
                                field1.f_isedit = 0;
                            }
                            String value = effect.getValue();
                            if (value != null) {
                                field1.setValue(value);
                            }
                        }
                    }

                }
            }
        }

        initDatas();
    }


    /**
     * Swaps in a new template, recomputes the snapshot and cached id and signature, and rebuilds.
     * Unlike the constructor it does not run checkMetainfo, so visibility comes from the fields as
     * given.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        orginValues.clear();
        fieldKeyValue.clear();
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField field : taskFields) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals(F_ID) || field.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(field.f_fieldname.equals(F_ID) ? F_ID : F_SIGN, (String) field.getValue());
            }
        }

        initDatas();

    }

    /**
     * Radio pick: stores the bean's name as the field value, marks a change only when that text
     * differs from the old value, then reruns the field's triggers.
     */
    @Override
    public void onClick(TaskField field, RadioBean bean, int position) {
        if (!String.valueOf(field.getValue()).equals(bean.name)) {
            isChange = true;
        }
        field.setValue(bean.name);
        checkAndRefreshMetainfo(field);
    }

    /**
     * Opens the picker for a row by display type: single pickers use mode 0, multi pickers mode 1;
     * one-level types list dictionary entries flat, two-level types group them under top-level
     * entries. A missing f_dicno shows a toast and nothing opens. Each pick is written back as
     * dictionary codes, the row shows names, isChange is set and the field's triggers rerun.
     */
    @Override
    public void onChoseClick(final TaskField taskField) {
        if (taskField.f_displaytype == AutoUICommom.SING_ONE_LEVEL) {
            //单选一级
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
            List<SelectBean> selectBeen = domainsToSelectBeen(enumDomains, taskField);
            SelectPopup selectPopup = new SelectPopup(getActivity(),
                    taskField, 0, selectBeen);
            selectPopup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                @Override
                public void onSelect(TaskField field, SelectBean selectBean) {
                    // The popup row id is an entry f_id; the stored value is that entry's code and
                    // the shown text its name.
                    EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));

                    isChange = true;

                    field.setValue(domain.f_code);

                    choseViews.get(taskField).setValueText(selectBean.name);
                    checkAndRefreshMetainfo(field);
                }
            });
            selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if (taskField.f_displaytype == AutoUICommom.SING_TWO_LEVEL) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            int type = Integer.valueOf(taskField.f_dicno);
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(type);
            List<SelectGroupBean> selectBeen = domainsToSelectGroupBeen(enumDomains, taskField);
            SelectGroupPopup selectGroupPopup = new SelectGroupPopup(getActivity(),
                    0, selectBeen);
            selectGroupPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            selectGroupPopup.setSingleSelectListener(new SelectGroupPopup.SingleSelectListener() {
                @Override
                public void onSingleSelect(TaskField field, SelectBean selectBean) {
                    EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                    field.setValue(domain.f_code);
                    isChange = true;
                    choseViews.get(taskField).setValueText(selectBean.name);
                    checkAndRefreshMetainfo(field);
                }

            });
        } else if (taskField.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            int type = Integer.valueOf(taskField.f_dicno);
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(type);
            List<SelectBean> selectBeen = domainsToSelectBeen(enumDomains, taskField);
            SelectPopup selectPopup = new SelectPopup(getActivity(),
                    taskField, 1, selectBeen);
            selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            selectPopup.setMultiSelectListener(new SelectPopup.MultiSelectListener() {
                @Override
                public void onMultiSelect(TaskField field, List<SelectBean> selects) {
                    // Codes and names are joined with "&" and the trailing separator dropped:
                    // picking codes A and C stores "A&C" and shows their names joined the same
                    // way; picking nothing stores and shows an empty string.
                    String targetValue = "";
                    String showValue = "";
                    if (CollectionUtil.isNotEmpty(selects)) {
                        for (SelectBean bean : selects) {
                            EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                            targetValue += domain.f_code + "&";
                            showValue += domain.f_name + "&";
                        }
                    }
                    if (targetValue.endsWith("&")) {
                        targetValue = targetValue.substring(0, targetValue.length() - 1);
                    }
                    field.setValue(targetValue);
                    isChange = true;
                    choseViews.get(taskField).setValueText(showValue.endsWith("&") ? showValue.substring(0, showValue.length() - 1) : showValue);
                    checkAndRefreshMetainfo(field);
                }
            });
        } else if (taskField.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL) {
            if (TextUtils.isEmpty(taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            int type = Integer.valueOf(taskField.f_dicno);
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(type);
            List<SelectGroupBean> selectBeen = domainsToSelectGroupBeen(enumDomains, taskField);
            SelectGroupPopup selectGroupPopup = new SelectGroupPopup(getActivity(),
                    1, selectBeen);
            selectGroupPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            selectGroupPopup.setMultiSelectListener(new SelectGroupPopup.MultiSelectListener() {
                @Override
                public void onMultiSelect(TaskField field, List<SelectBean> selects) {
                    // Same joining rule as the one-level multi picker, so the stored text is split
                    // on "&" again by domainsToSelectGroupBeen on the next open.
                    String targetValue = "";
                    String showValue = "";
                    if (CollectionUtil.isNotEmpty(selects)) {
                        for (SelectBean bean : selects) {
                            EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                            targetValue += domain.f_code + "&";
                            showValue += domain.f_name + "&";
                        }
                    }
                    if (targetValue.endsWith("&")) {
                        targetValue = targetValue.substring(0, targetValue.length() - 1);
                    }
                    field.setValue(targetValue);
                    isChange = true;
                    choseViews.get(taskField).setValueText(showValue.endsWith("&") ? showValue.substring(0, showValue.length() - 1) : showValue);
                    checkAndRefreshMetainfo(field);
                }
            });
        }
    }

}
