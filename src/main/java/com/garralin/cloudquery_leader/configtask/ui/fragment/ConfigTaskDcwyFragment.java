/*
 * Shows and edits the outwork record of one feature as a signature image, a list of audio clips, a
 * list of free-text fields and five picker fields (f_dcjg, f_dcnf, f_dczt, f_dcrw, f_hcdy). The
 * constructor, or initDatas(ConfigTaskTuban), captures field values from the tuban. onCreateView
 * then binds views, builds both adapters, fills the option lists and calls initDatas() to populate
 * the screen. Picker choices go into the after* strings while the origin* strings keep the loaded
 * values. checkChange compares these pairs, and the text adapter's contents against the field
 * values. save writes both back into the TaskField objects, while audio clips are read from and
 * deleted through dataManager and downloaded on demand for playback.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

import app.base64.Base64Codec;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.YearPickerDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import app.db2.TaskDao;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.dialog.SelectPopup;

import app.recycler.ItemViewHolder;

public class ConfigTaskDcwyFragment extends BaseWithAudioFragment {
    private ViewGroup rootView;
    /**
     * Shared buffer handed to the media query, the OBS URL lookup and the download call so they
     * can append error text; a failed download throws an exception whose message is this buffer's
     * contents.
     */
    private StringBuffer error=new StringBuffer();
    //底部签名部分
    private RelativeLayout signP;
    /**
     * Kept in a field so onDestroyView can detach the keyboard listener that initView registers.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private ImageView signIcon,signImg;
    private TextView signName;

    private RelativeLayout signView;
    /**
     * Intent action that SignResultReceiver is registered for; a matching broadcast must carry the
     * signature as a Base64 string in the "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private SignResultReceiver signResultReciver;
    //录音部分
    private RecyclerView audioRecordRecycler;
    private com.wenld.multitypeadapter.CommonAdapter<Media> audioAdapter;
    /**
     * One drawable shared by all rows: it is the image of the row most recently bound while its
     * clip was started, so every stop call resets whichever animation started last.
     */
    private AnimationDrawable animationDrawable;
    private List<Media> audioMedias=new ArrayList<>();
    /**
     * Upper bound used by getAudioLenght; a clip longer than this is drawn at the same width as
     * one of exactly this length.
     */
    public static final int MaxAudioTime = 180;
    /**
     * isPlay and playMedia together identify the clip now playing, so a second tap on the same
     * clip stops it instead of restarting it.
     */
    private boolean isPlay;
    private Media playMedia;

    //文字编辑部分
    private RecyclerView outworkeditRecycler;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    private ConfigTaskTuban tuban;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskDataManager dataManager;

    //是否有修改
    private boolean isChange;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * When true, audio plays from the download URL, no clips are read from the database and
     * long-press delete is turned off.
     */
    private boolean mIsOnlinePreview;//是否是在线预览


    private View view_dc,
            view_dcjg,//督察机构
            view_dcnf,//督察年份
            view_dczt,//督察状态
            view_dcrw,//督察任务
            view_hcdy;//核查对象
    private TextView name_dcjg,name_dcnf,name_dczt,name_dcrw,name_hcdy;
    private TextView  tv_dcjg,tv_dcnf,tv_dczt,tv_dcrw,tv_hcdy;

    /**
     * Option lists for the pickers; each SelectBean's isSelect marks the entry matching the
     * current value, recomputed in initDatas().
     */
    private List<SelectBean> jgBeanList = new ArrayList<>();
    private List<SelectBean> ztBeanList = new ArrayList<>();
    private List<SelectBean> rwBeanList = new ArrayList<>();
    private List<SelectBean> dyBeanList = new ArrayList<>();
    /**
     * Current picker values, written to the fields by save; note afterHcdw pairs with originHcdy.
     */
    private  String afterDcjg,afterDcnf,afterDczt,afterDcrw,afterHcdw;
    /**
     * Values as loaded by initDatas(); checkChange compares each against its after* counterpart.
     */
    private  String originDcjg,originDcnf,originDczt,originDcrw,originHcdy;

    /**
     * Snapshot of every outwork field's value (f_isoutwork == 1) at load time, keyed by the
     * TaskField object itself.
     */
    private Map<TaskField,Object> orginValues =new HashMap<>();

    /**
     * Holds the string values of f_id, f_sign and f_tbbh; f_id keys the audio query, the delete
     * call and the download folder.
     */
    private Map<String,String> fieldKeyValue =new HashMap<>();

    private static final String F_ID="f_id";
    private static final String F_SIGN="f_sign";
    private static final String F_TBBH="f_tbbh";

    private static final String F_DCJG="f_dcjg";
    private static final String F_DCNF="f_dcnf";
    private static final String F_DCZT="f_dczt";
    private static final String F_DCRW="f_dcrw";
    private static final String F_HCDY="f_hcdy";

    /**
     * Captures the loaded values before any view exists. The three keyed fields must hold String
     * or null, because their values are cast to String.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskDcwyFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean mIsOnlinePreview){
        this.taskInfo=taskInfo;
        this.tuban=tuban;
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField,taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_ID)||taskField.f_fieldname.equals(F_SIGN)||taskField.f_fieldname.equals(F_TBBH))
                fieldKeyValue.put(taskField.f_fieldname,(String) taskField.getValue());
        }

        this.mIsOnlinePreview=mIsOnlinePreview;
        // Database file is CONFIG_TASK_PATH/<f_tablename>.db; for a table named "t1" the manager
        // opens .../t1.db with the tuban's field list.
        dataManager=  ConfigTaskDataManagerFactory.getConfigTaskDataManager
                (getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator+taskInfo.f_tablename+".db",taskInfo.f_tablename,tuban.getTaskFields());
    }



    /**
     * Leaves taskInfo, tuban and dataManager unset; with a null tuban, initDatas() skips all of
     * its work.
     */
    public  ConfigTaskDcwyFragment(){

    }

    /**
     * Width in pixels of a clip's bubble: the span dip2px(150) is divided by MaxAudioTime in
     * integer arithmetic, multiplied by the capped length, then dip2px(50) is added. If
     * dip2px(150) is 300 and dip2px(50) is 100, a 60 second clip gives 300/180 = 1, then 1*60 +
     * 100 = 160; a 240 second clip is capped to 180 and gives 280.
     */
    private int getAudioLenght(long timeLength) {

        int sceenWidth = DensityUtil.getScreenWidth(getActivity());
        int minAudioWidth = sceenWidth - DensityUtil.dip2px(getActivity(), 150);
        if (timeLength>MaxAudioTime)
            timeLength=MaxAudioTime;
        int Lenght = (int) ((sceenWidth-minAudioWidth) / MaxAudioTime * timeLength) +DensityUtil.dip2px(getActivity(), 50) ;
        return Lenght;
    }

    /**
     * Fills every view from tuban, so it must run after initView and initRecycler; it reads the
     * option lists built by initEnum to show the name that matches each stored id.
     */
    private void initDatas(){
        if (tuban!=null){
        isChange=false;
        //签名
        if (taskInfo.f_needsign == 1) {
            signP.setVisibility(View.VISIBLE);
            // Shows the stored signature by decoding its Base64 text into bytes and then into a
            // bitmap; an empty or absent value leaves the image as it is.
            if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")) {
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(
                        fieldKeyValue.get(F_SIGN)), 0, Base64Codec.decode(fieldKeyValue.get( F_SIGN)).length));
            }
        } else {
            signP.setVisibility(View.GONE);
        }
            // Cleared first so repeated calls, such as through initDatas(ConfigTaskTuban), don't
            // duplicate clips.
            audioMedias.clear();
            if(!mIsOnlinePreview) {
                // Query arguments: clips whose f_galleryid equals this record's f_id and whose
                // f_type is 3, returned oldest first by f_time.
                String[] selectionArg = {fieldKeyValue.get(F_ID), String.valueOf(3)};

                //从数据库查询所有录音
                List<Media> mList = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", selectionArg, " order by f_time asc", null, error);
                audioMedias.addAll(mList);
                // audioAdapter exists only after initRecycler; before that the list is filled and
                // setItems in initRecycler picks it up.
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }


        // All five picker rows start hidden; each one becomes visible only if the tuban contains
        // its field, so a tuban without f_dcrw never shows that row.
        view_dcjg.setVisibility(View.GONE);
        view_dcnf.setVisibility(View.GONE);
        view_dczt.setVisibility(View.GONE);
        view_dcrw.setVisibility(View.GONE);
        view_hcdy.setVisibility(View.GONE);
        // Collects outwork fields other than the five picker fields; because of the else-if chain,
        // a picker field is never added even when its f_isoutwork is 1.
        List<TaskField> list=new ArrayList<>();
        for (TaskField taskField : tuban.getTaskFields()) {
            if (F_DCJG.equals(taskField.f_fieldname)) {
                view_dcjg.setVisibility(View.VISIBLE);
                name_dcjg.setText(taskField.f_alias+":");
                // Concatenating with "" turns a null value into the text "null", and "null" is
                // what StringUtil.getString receives as its second argument; checkChange
                // normalizes both sides with the same call so the comparison is consistent.
                originDcjg = StringUtil.getString(taskField.getValue() + "", "null", "");
                afterDcjg=originDcjg;
                //回显字典对应的name
                for (SelectBean bean : jgBeanList) {
                    if (bean.id.equals(afterDcjg)) {
                        bean.isSelect = true;
                        tv_dcjg.setText(bean.name);
                    } else {
                        bean.isSelect = false;
                    }
                }
    } else if (F_DCNF.equals(taskField.f_fieldname)) {
                view_dcnf.setVisibility(View.VISIBLE);
                name_dcnf.setText(taskField.f_alias+":");
                originDcnf = StringUtil.getString(taskField.getValue() + "", "null", "");
                afterDcnf=originDcnf;
                // The year is shown exactly as stored, with no lookup.
                tv_dcnf.setText(afterDcnf);
            } else if (F_DCZT.equals(taskField.f_fieldname)) {
                view_dczt.setVisibility(View.VISIBLE);
                name_dczt.setText(taskField.f_alias+":");

                // f_dczt is set to "HC" whatever the stored value is, so checkChange never sees it
                // change and save always writes "HC".
                originDczt = "HC";
                afterDczt = "HC";
            } else if (F_DCRW.equals(taskField.f_fieldname)) {
                view_dcrw.setVisibility(View.VISIBLE);
                name_dcrw.setText(taskField.f_alias+":");

                originDcrw = StringUtil.getString(taskField.getValue() + "", "null", "");
                afterDcrw=originDcrw;

                //回显字典对应的name
                for (SelectBean bean : rwBeanList) {
                    if (bean.id.equals(afterDcrw)) {
                        bean.isSelect = true;
                        tv_dcrw.setText(bean.name);
                    } else {
                        bean.isSelect = false;
                    }
                }
            } else if (F_HCDY.equals(taskField.f_fieldname)) {
                view_hcdy.setVisibility(View.VISIBLE);
                name_hcdy.setText(taskField.f_alias+":");

                originHcdy = StringUtil.getString(taskField.getValue() + "", "null", "");
                afterHcdw=originHcdy;

                //回显字典对应的name
                for (SelectBean bean : dyBeanList) {
                    if (bean.id.equals(afterHcdw)) {
                        bean.isSelect = true;
                        tv_hcdy.setText(bean.name);
                    } else {
                        bean.isSelect = false;
                    }
                }
        } else if (taskField.f_isoutwork==1) {
                list.add(taskField);
            }
        }
    // Hands the remaining outwork fields to the text adapter, whose contents map checkChange and
    // save read back.
    configTaskWyxxAdapter.setDatas(list);



    // view_dc is shown only when f_tbbh is empty or the text "null" in any letter case; "NULL"
    // shows it, "A001" hides it.
    if (TextUtils.isEmpty(fieldKeyValue.get(F_TBBH))||"null".equalsIgnoreCase(fieldKeyValue.get(F_TBBH)))
                view_dc.setVisibility(View.VISIBLE);
    else
        view_dc.setVisibility(View.GONE);
    }

    }

    /**
     * Rebuilds the four option lists from scratch; the third argument preselects the entry whose
     * id equals the matching origin* value. On first creation origin* are still null, so nothing
     * is preselected until initDatas() runs.
     */
    private void initEnum(){
        jgBeanList.clear();
        jgBeanList.add(new SelectBean("BJ", "北京督察局", "BJ".equals(originDcjg)));
        jgBeanList.add(new SelectBean("SY", "沈阳督察局", "SY".equals(originDcjg)));
        jgBeanList.add(new SelectBean("SH", "上海督察局", "SH".equals(originDcjg)));
        jgBeanList.add(new SelectBean("NJ", "南京督察局", "NJ".equals(originDcjg)));
        jgBeanList.add(new SelectBean("JN", "济南督察局", "JN".equals(originDcjg)));
        jgBeanList.add(new SelectBean("GZ", "广州督察局", "GZ".equals(originDcjg)));
        jgBeanList.add(new SelectBean("WH", "武汉督察局", "WH".equals(originDcjg)));
        jgBeanList.add(new SelectBean("CD", "成都督察局", "CD".equals(originDcjg)));
        jgBeanList.add(new SelectBean("XA", "西安督察局", "XA".equals(originDcjg)));
        jgBeanList.add(new SelectBean("ZD", "总督察办", "ZD".equals(originDcjg)));

        ztBeanList.clear();
        ztBeanList.add(new SelectBean("HC", "核查", "HC".equals(originDczt)));
        ztBeanList.add(new SelectBean("YS", "疑似", "YS".equals(originDczt)));
        ztBeanList.add(new SelectBean("WT", "问题", "WT".equals(originDczt)));
        ztBeanList.add(new SelectBean("ZG", "整改", "ZG".equals(originDczt)));

        rwBeanList.clear();
        rwBeanList.add(new SelectBean("01", "农村乱占耕地建房", "01".equals(originDcrw)));
        rwBeanList.add(new SelectBean("02", "重点工程项目未批先建",  "02".equals(originDcrw)));
        rwBeanList.add(new SelectBean("03", "挖田造湖",  "03".equals(originDcrw)));
        rwBeanList.add(new SelectBean("04", "“大棚房”问题",  "04".equals(originDcrw)));
        rwBeanList.add(new SelectBean("05", "批而未供土地",  "05".equals(originDcrw)));
        rwBeanList.add(new SelectBean("06", "闲置土地",  "06".equals(originDcrw)));
        rwBeanList.add(new SelectBean("07", "永久基本农田保护制度落实情况",  "07".equals(originDcrw)));
        rwBeanList.add(new SelectBean("08", "补充耕地项目",  "08".equals(originDcrw)));
        rwBeanList.add(new SelectBean("09", "省域内城乡建设用地增减挂钩项目",  "09".equals(originDcrw)));
        rwBeanList.add(new SelectBean("10", "跨省域调剂项目拆旧复垦情况",  "10".equals(originDcrw)));
        rwBeanList.add(new SelectBean("11", "省级土地卫片执法监管职责履行情况",  "11".equals(originDcrw)));
        rwBeanList.add(new SelectBean("12", "2019年耕地保护督察发现问题整改情况",  "12".equals(originDcrw)));

        dyBeanList.clear();
        dyBeanList.add(new SelectBean("A", "项目",  "A".equals(originHcdy)));
        dyBeanList.add(new SelectBean("B", "图斑",  "B".equals(originHcdy)));
        dyBeanList.add(new SelectBean("C", "房屋",  "C".equals(originHcdy)));
        dyBeanList.add(new SelectBean("D", "其他",  "D".equals(originHcdy)));
    }

    /**
     * Needs the views bound by initView; builds the audio adapter over the shared audioMedias list
     * and the text-field adapter that initDatas() fills.
     */
    private void initRecycler() {
        //录音相关
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 bound rows off-screen, so those rows are not rebound each time they
        // scroll back into view.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Media media, int position) {
                //设置秒数
                LinearLayout audioContain = (LinearLayout) holder.getView(R.id.time_length);
                if(mIsOnlinePreview){
                    audioContain.setLongClickable(false);
                }else{
                    audioContain.setLongClickable(true);
                }
                ImageView mImage = (ImageView) holder.getView(R.id.audio_img);
                TextView mTime = (TextView) holder.getView(R.id.time_tv);
                if (media != null) {
                    // Bubble width comes from getAudioLenght, height is 35dp, and the 10dp left
                    // margin sets the bubbles' starting offset.
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()),DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10),0,0,0);
                    audioContain.setLayoutParams(layoutParams);
                    mTime.setText(media.getTimeLength() + "″");
                }
                // A row bound while its clip is started becomes the owner of the shared
                // animationDrawable and starts animating; notifyDataSetChanged in the click
                // handler relies on this to animate the newly tapped row.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) mImage.getDrawable();
                    animationDrawable.start();
                }
                audioContain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the clip already playing stops the animation and the player,
                        // clears its started flag and returns without playing anything.
                        if (isPlay && playMedia != null && playMedia == media) {
                            media.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        } else {
                            // For any other clip, the previous animation is stopped, only the
                            // tapped clip is flagged as started, the player is stopped and the
                            // rows are rebound before the new clip plays.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media media1 : audioMedias) {
                                if (media1 == media) {
                                    media1.setStart(true);
                                } else {
                                    media1.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = media;
                            // Preview mode always plays the download URL; otherwise the local file
                            // path is used.
                            String audioPath = mIsOnlinePreview ? media.getDownloadUrl() : media.getLocalPath();
                            // Plays at once in preview or when a local file path is set; otherwise
                            // the else branch downloads the file first and then plays it.
                            if (mIsOnlinePreview||(!mIsOnlinePreview && media.getLocalPath() != null && !media.getLocalPath().equals(""))) {
                                AudioPlayer.play(audioPath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        media.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay = false;
                                        }
                                    }
                                });
                            }
                            else
                            {
                                String serverPath = media.getDownloadUrl();
                                // Runs the download as a one-item stream; the compose step applies
                                // RxJavaUtil's transformer before the result reaches the success
                                // consumer or the error consumer.
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer result) throws Exception {
                                        // The file lands in CONFIG_TASK_PATH/<f_id>/<media
                                        // id>.mp3; for media id "m1" that is .../<f_id>/m1.mp3,
                                        // and the folder is created if missing.
                                        File saveDir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID)+"");
                                        if (!saveDir.exists()) {
                                            saveDir.mkdirs();
                                        }
                                        File file = new File( saveDir.getAbsolutePath(), media.getId() + ".mp3");
                                        file.createNewFile();
                                        // Prefers the media's server path and falls back to the
                                        // download URL when the server path is empty.
                                        String filePath= TextUtils.isEmpty(media.getServerpath())?serverPath:media.getServerpath();
                                        // Resolves the path through getObsUrl; an empty result
                                        // means the raw path is used as the download address.
                                        String realPath = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(filePath,error);
                                        if (TextUtils.isEmpty(realPath))
                                            realPath = filePath;
                                        boolean result2 = ((SurveyApp) getActivity().getApplication()).getSurveyLogic()
                                                .downloadSamllFile(file, error, realPath);
                                        if (result2)
                                            return file;
                                        // A failed download becomes an exception carrying the
                                        // error buffer's text, which the error consumer shows as a
                                        // toast.
                                        throw new Exception(error.toString());
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        //回写本地文件路径
                                        media.setLocalPath(file.getAbsolutePath());
                                        // Persists the new local path so later taps take the
                                        // direct-play branch; the in-memory path is already set
                                        // even if this write fails.
                                        if (!TaskDao.getInstance(getActivity()).updateMediaLocalPath(media.getId(), file.getAbsolutePath(), error)) {
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        //播放
                                        AudioPlayer.play(file.getAbsolutePath()
                                                , new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mp) {
                                                        media.setStart(false);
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
                                        // Undoes the play state set by the tap so the next tap
                                        // starts fresh.
                                        isPlay = false;
                                        media.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        // Any failure in the download chain ends here as a toast
                                        // showing the exception message.
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                    }

                }});
                // Long press asks for confirmation; on yes, it deletes the clip's row matching its
                // id and this record's f_id, drops it from the list and marks the record changed.
                audioContain.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dlg) {
                                dlg.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dlg) {
                                dlg.dismiss();
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{media.getId(),fieldKeyValue.get(F_ID)});
                                audioMedias.remove(media);
                                isChange = true;
                                if (audioAdapter != null)
                                    audioAdapter.notifyDataSetChanged();
                            }
                        });
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                audioContain.setLongClickable(!mIsOnlinePreview);
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


        //外业文字信息
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(1,
                rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);


    }

    /**
     * Binds every view and attaches the click handlers; onCreateView calls it before the other
     * init methods, which depend on these fields.
     */
    private void initView() {
        view_dc = rootView.findViewById(R.id.view_dc);

        view_dcjg = rootView.findViewById(R.id.view_dcjg);
        view_dcnf = rootView.findViewById(R.id.view_dcnf);
        view_dczt = rootView.findViewById(R.id.view_dczt);
        view_dcrw = rootView.findViewById(R.id.view_dcrw);
        view_hcdy = rootView.findViewById(R.id.view_hcdy);

        name_dcjg= (TextView) rootView.findViewById(R.id.name_dcjg);
        name_dcnf= (TextView) rootView.findViewById(R.id.name_dcnf);
        name_dczt= (TextView) rootView.findViewById(R.id.name_dczt);
        name_dcrw= (TextView) rootView.findViewById(R.id.name_dcrw);
        name_hcdy= (TextView) rootView.findViewById(R.id.name_hcdy);

        tv_dcjg = (TextView) rootView.findViewById(R.id.tv_dcjg);
        tv_dcnf = (TextView) rootView.findViewById(R.id.tv_dcnf);
        tv_dczt = (TextView) rootView.findViewById(R.id.tv_dczt);
        tv_dcrw = (TextView) rootView.findViewById(R.id.tv_dcrw);
        tv_hcdy = (TextView) rootView.findViewById(R.id.tv_hcdy);

        //签名
        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        //录音
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        // Opens SignActivity; the new signature reaches this screen only through a broadcast that
        // SignResultReceiver handles.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });



        //外业文字信息
        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // Treats the keyboard as shown when the hidden height exceeds a third of the root view.
        // With a 1920 px root and r.bottom 1000 the difference is 920 > 640, so it is visible;
        // with r.bottom 1800 it is 120, so it is not.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                final int heightDiff = getActivity().getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                boolean visible = heightDiff > getActivity().getWindow().getDecorView().getRootView().getHeight() / 3;
                if (onKeyBoardLister != null)
                    onKeyBoardLister.showBaord(visible);
            }
        };
        // Registers on signP's tree observer and stores the same listener in
        // keyboardLayoutListener in one expression.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = onGlobalLayoutListener);


        view_dcjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the jgBeanList options at the bottom of rootView; a choice updates only
                // afterDcjg and the label, leaving the field itself untouched until save.
                SelectPopup popup = new SelectPopup(getActivity(),null,0,jgBeanList);
                popup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean typeBean) {
                        afterDcjg=typeBean.id;
                        tv_dcjg.setText(typeBean.name);
                    }
                });
                popup.showAtLocation(rootView,Gravity.BOTTOM, 0, 0);
            }
        });

        view_dcnf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the picker at the current year value, with 2020 passed as
                // StringUtil.getInt's fallback when afterDcnf is not a number, and January 1 as
                // the initial month and day.
                int year = StringUtil.getInt(afterDcnf, 2020);
                YearPickerDialog mYearPickerDialog = new YearPickerDialog(getActivity(), "请选择督察年份", 3,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {

                                // Only the chosen year is kept, stored as text so it compares
                                // directly with originDcnf.
                                afterDcnf=""+year;
                                tv_dcnf.setText(afterDcnf);
                            }
                        }, year, 1, 1);
                mYearPickerDialog.show();
            }
        });


        view_dcrw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPopup popup = new SelectPopup(getActivity(),null,0,rwBeanList);
                popup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean typeBean) {
                        afterDcrw=typeBean.id;
                        tv_dcrw.setText(typeBean.name);
                    }
                });
                popup.showAtLocation(rootView,Gravity.BOTTOM, 0, 0);
            }
        });
        view_hcdy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPopup popup = new SelectPopup(getActivity(),null,0,dyBeanList);
                popup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean typeBean) {
                        afterHcdw=typeBean.id;
                        tv_hcdy.setText(typeBean.name);
                    }
                });
                popup.showAtLocation(rootView,Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Receives a new signature: writes it into the f_sign field and fieldKeyValue, flags the
     * record as changed and shows the decoded image. Nothing is updated when tuban is null.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String fsign = intent.getStringExtra("sign");
                if (tuban != null) {
                    for (TaskField field : tuban.getTaskFields()) {
                        if (field.f_fieldname.equals(F_SIGN)) {
                            field.setValue(fsign);
                            fieldKeyValue.put(F_SIGN,fsign);
                            isChange=true;
                            break;
                        }
                    }
                    if (signImg!=null)
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fsign), 0, Base64Codec.decode(fsign).length));
                }
            }
        }
    }

    /**
     * Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach the receiver;
     * onDestroyView unregisters it.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTIVITY_SIGN_ACTIION);
        ContextCompat.registerReceiver(getActivity(), signResultReciver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Two-button confirmation dialog with the buttons labelled no and yes; the size, 85% by 22%,
     * is applied after show().
     */
    private void showComfrimDlg(String message, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog dlg = new HighlightMessageDialog(getActivity(), null,
                message, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }


    /**
     * Appends a newly recorded clip and marks the record changed; every clip's started flag is
     * cleared so no row animates after the rebind.
     */
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media1 : audioMedias) {
                media1.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Checks in order the isChange flag, then each text entry against its field's value as a
     * string, then the five picker pairs. For example, content "5" against an Integer field value
     * 5 compares "5" with "5" and counts as unchanged.
     */
    @Override
    public boolean checkChange() {
        if (isChange)
            return true;
        if (configTaskWyxxAdapter!=null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        String value1 = contents.get(key);
                        Object value2 = field.getValue();
                        if (value2 != null)
                            value2 = value2 + "";
                        if (!value1.equals(value2))
                            return true;
                    }
                }
            }
        }
        if(!StringUtil.getString(afterDcjg, "null", "").equals(StringUtil.getString(originDcjg, "null", "")))
            return true;
        if(!StringUtil.getString(afterDcnf, "null", "").equals(StringUtil.getString(originDcnf, "null", "")))
            return true;
        if(!StringUtil.getString(afterDczt, "null", "").equals(StringUtil.getString(originDczt, "null", "")))
            return true;
        if(!StringUtil.getString(afterDcrw, "null", "").equals(StringUtil.getString(originDcrw, "null", "")))
            return true;
        if(!StringUtil.getString(afterHcdw, "null", "").equals(StringUtil.getString(originHcdy, "null", "")))
            return true;
        return  isChange;
    }


    /**
     * Same comparison as checkChange without the isChange flag, so audio edits and a new signature
     * alone don't count as changes.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (configTaskWyxxAdapter!=null)
        {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        String value1 = contents.get(key);
                        Object value2 = field.getValue();
                        if (value2 != null)
                            value2 = value2 + "";
                        if (!value1.equals(value2))
                            return true;
                    }
                }
            }
        }
        if(!StringUtil.getString(afterDcjg, "null", "").equals(StringUtil.getString(originDcjg, "null", "")))
            return true;
        if(!StringUtil.getString(afterDcnf, "null", "").equals(StringUtil.getString(originDcnf, "null", "")))
            return true;
        if(!StringUtil.getString(afterDczt, "null", "").equals(StringUtil.getString(originDczt, "null", "")))
            return true;
        if(!StringUtil.getString(afterDcrw, "null", "").equals(StringUtil.getString(originDcrw, "null", "")))
            return true;
        if(!StringUtil.getString(afterHcdw, "null", "").equals(StringUtil.getString(originHcdy, "null", "")))
            return true;
        return false;
    }

    /**
     * Swaps in a new tuban and refreshes the value snapshot and f_tbbh; f_id and f_sign keep the
     * values from the constructor. Views must already exist, because initDatas() writes to them.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban=tuban;
        orginValues.clear();
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork==1){
                orginValues.put(taskField,taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_TBBH))
                fieldKeyValue.put(F_TBBH,(String) taskField.getValue());
        }

        initDatas();
    }

    /**
     * Order matters: the receiver and views come first, the adapters need the views, initEnum
     * builds the lists initDatas() reads, and initDatas() fills the screen last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_dcwy, container, false);
        registReciver();
        initView();
        initRecycler();
        initEnum();
        initDatas();
        return rootView;
    }

    /**
     * Detaches the keyboard listener and unregisters the signature receiver registered in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        if (signResultReciver != null)
            getActivity().unregisterReceiver(signResultReciver);
    }
    @Override
    public void setOrginGallery(Gallery gallery) {

    }
    /**
     * Copies each text entry into its field, converting by f_fieldtype: "int4" and "int" go
     * through StringUtil.getInt with fallback 0, "double" and "decimal" through getDouble with
     * fallback 0.0, and other types stay strings; "12" on an int4 field becomes 12. It changes
     * only the TaskField objects in tuban, does not use gallery and always returns true.
     */
    @Override
    public boolean save(Gallery gallery) {
        //保存文字信息
        if (configTaskWyxxAdapter!=null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        Object tempValue = contents.get(key);
                        switch (field.f_fieldtype) {
                            case "int4":
                            case "int":
                                tempValue = StringUtil.getInt((String) tempValue, 0);
                                break;
                            case "double":
                            case "decimal":
                                tempValue = StringUtil.getDouble((String) tempValue, 0.0);
                                break;
                        }
                        field.setValue(tempValue);
                        break;
                    }
                }
            }
        }
        // Writes the five picker values into their fields; f_hcdy receives afterHcdw, and f_dczt
        // receives the "HC" set in initDatas().
        for (TaskField field : tuban.getTaskFields()) {
            if (F_DCJG.equals(field.f_fieldname)) {
                field.setValue(afterDcjg);
            } else if (F_DCNF.equals(field.f_fieldname)) {
                field.setValue(afterDcnf);
            } else if (F_DCZT.equals(field.f_fieldname)) {
                field.setValue(afterDczt);
            } else if (F_DCRW.equals(field.f_fieldname)) {
                field.setValue(afterDcrw);
            } else if (F_HCDY.equals(field.f_fieldname)) {
                field.setValue(afterHcdw);
            }
        }
        return true;
    }
    /**
     * Stored for the layout listener from initView, which passes the keyboard's visibility to it
     * on each layout pass while it is set.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

}
