/*
 * A fragment that edits the f_isoutwork fields of a ConfigTaskTuban, lists and plays its voice
 * recordings, and shows a signature image that arrives by broadcast. onCreateView calls
 * registReciver, initView, initRecycler and initDatas in that order, because initDatas fills views
 * and adapters the earlier steps create. Edits reach the shared TaskField objects in three ways:
 * the ConfigTaskWyxxAdapter contents map (copied in by save), the dialog handlers for the six f_
 * fields shown when isJyjy is set, and the sign receiver. checkChange and checkChangeWithoutAudio
 * compare those values with the baselines captured in initDatas, and isChange covers audio and
 * signature edits.
 */
package com.garralin.cloudquery_gansu.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.SignActivity;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_gansu.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_gansu.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.bean.Media;
import com.garralin.cloudquery_gansu.gallery.record.AudioPlayer;
import com.garralin.cloudquery_gansu.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.ActionSheetDialog;
import com.garralin.cloudquery_gansu.view.ConfirmDialog2;
import com.garralin.cloudquery_gansu.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_gansu.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_gansu.wyjz.imgpath.ImagePathHelper;
import com.wenld.multitypeadapter.a.e;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.i;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works as the outwork-info page of a config task; the constructor with arguments must be used,
 * because the no-argument one leaves taskInfo, tuban, dataManager and scrollLayout null.
 */
public class ConfigTaskWyxxFragment extends BaseWithAudioFragment{
    /**
     * Field name that both the constructor and SignResultReceiver use to find the signature
     * TaskField.
     */
    private static final String F_SIGN = "f_sign";
    private ScrollLayout scrollLayout;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private ContentScrollView scroll_view;
    private RelativeLayout signView,signP;
    private ImageView signImg,signIcon;
    private TextView signName;
    private RecyclerView audioRecordRecycler,outworkeditRecycler;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private boolean mIsOnlinePreview;
    private ViewGroup rootView;
    /**
     * Set by a received signature, an added audio and a deleted audio, none of which show up in
     * the field-value comparisons; initDatas clears it each time the view is built.
     */
    private boolean isChange;
    /**
     * Intent action that registReciver filters on, so only broadcasts with this exact action reach
     * SignResultReceiver.
     */
    public static final String ACTIVITY_SIGN_ACTIION="com.leader.sign_result";
    private ConfigTaskWyxxFragment.SignResultReceiver signResultReciver;
    /**
     * Takes the "sign" string extra from the broadcast, writes it into the f_sign TaskField and
     * fieldKeyValue, and shows it as a bitmap in signImg.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null){
                return;
            }
            // The signature comes as a string, which ImagePathHelper.toBytes turns into image
            // bytes below.
            String sign=intent.getStringExtra("sign");
            if(tuban!=null){
                // Stops at the first TaskField named f_sign; if there is none, isChange stays
                // unchanged but the image is still shown.
                for (TaskField field : tuban.getTaskFields()) {
                    if(field.f_fieldname.equals(F_SIGN)){
                        field.setValue(sign);
                        fieldKeyValue.put("f_sign",sign);
                        isChange=true;
                        break;
                    }
                }
            }else{
                // Without a tuban there is no field to store the signature in, so the image is not
                // shown either.
                return;
            }
            if(signImg!=null) {
                // signImg is null until initView has run, so this check protects broadcasts that
                // arrive before the view exists.
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(ImagePathHelper.toBytes(sign), 0, ImagePathHelper.toBytes(sign).length));
            }
        }
    }
    /**
     * One buffer shared by every data-manager and download call in this fragment; the download
     * step turns its text into the IOException message.
     */
    private StringBuffer error=new StringBuffer();
    /**
     * Upper limit on a recording's getTimeLength used for bubble width; longer clips are drawn at
     * this width.
     */
    public static final int MaxAudioTime=180;
    private ConfigTaskDataManager dataManager;
    private List<Media> audioMedias=new ArrayList<>();
    private com.wenld.multitypeadapter.a_2<Media> audioAdapter;
    private AnimationDrawable animationDrawable;
    /**
     * isPlay and playMedia together tell the click handler whether the tapped item is the one
     * playing, so a second tap stops it instead of restarting it.
     */
    private boolean isPlay;
    private Media playMedia;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    //外业字段的原始值
    private Map<TaskField, Object> orginValues = new HashMap<>();
    //fid 和 galleryID
    private static final String F_ID = "f_id";
    /**
     * Holds only the f_id value, which is the gallery id used for media queries and the download
     * folder, and the current f_sign value.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();
    /*外业修改扩展*/
    private LinearLayout jyjyView;
    /**
     * Recomputed in onCreateView from taskInfo.f_ywlx == 1; when set, the six f_qs to f_ghyt
     * fields are edited through dedicated views instead of the generic list.
     */
    private boolean isJyjy=false;
    private TextView tv_qs,tv_pzydsj,tv_gdsj,tv_gdlx,tv_pzyt,tv_ghyt;
    /**
     * Values of the six isJyjy fields as read in initDatas; the dialogs change only the TaskField
     * values, so a difference from these means the user edited that field.
     */
    private Object qsName,pzydsjName,gdsjName,gdlxName,pzytName,ghytName;
    /**
     * The single letter taken after the first underscore of the f_gdlx and f_pzyt values; the
     * handlers allow gdlx D only with pzyt A, E only with B and F only with C, and any other
     * letter passes.
     */
    private String gdlxCode,pzytCode;//供地类型代码，批准用途代码,这两个代号相互约束。规则：A对应D,B对应E,C对应F。
    /**
     * Leaves every constructor-set field null, so onCreateView would get isJyjy false but later
     * steps need a tuban and scrollLayout.
     */
    public ConfigTaskWyxxFragment() {
        super();
    }
    /**
     * tuban and taskInfo must be non-null: the loop reads tuban's fields and the data-manager path
     * uses taskInfo.f_tablename.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskWyxxFragment(ConfigTaskInfo taskInfo,ConfigTaskTuban tuban,boolean mIsOnlinePreview, ScrollLayout scrollLayout) {
        super();
        this.taskInfo=taskInfo;
        this.tuban=tuban;
        // A single pass records original values of f_isoutwork fields and copies f_id and f_sign
        // into fieldKeyValue; a non-String value in either field would fail the cast.
        for(TaskField field:tuban.getTaskFields()){
            if(field.f_isoutwork==1){
                orginValues.put(field,field.getValue());
            }
            if(field.f_fieldname.equals(F_ID)){
                fieldKeyValue.put(F_ID,(String)field.getValue());
            }else if(field.f_fieldname.equals(F_SIGN)){
                fieldKeyValue.put(F_SIGN,(String)field.getValue());
            }
        }
        this.mIsOnlinePreview=mIsOnlinePreview;
        // The database file is CONFIG_TASK_PATH plus the task's f_tablename plus ".db", for
        // example a table "t1" gives CONFIG_TASK_PATH/t1.db.
        dataManager=new ConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator+taskInfo.f_tablename+".db",taskInfo.f_tablename,tuban.getTaskFields());
        // onCreateView sets isJyjy again from taskInfo, so this value only matters before the view
        // is created.
        if(taskInfo.f_ywlx==1){
            isJyjy=true;
        }
        // onHiddenChanged needs this layout when the fragment becomes visible.
        this.scrollLayout=scrollLayout;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy is rebuilt on each call, so views, adapters and baselines all come
        // from this pass.
        rootView=(ViewGroup)inflater.inflate(R.layout.fragment_wyxx_config_task, container, false);
        // Covers the no-argument constructor, where taskInfo is null and this evaluates to false.
        isJyjy = taskInfo != null && taskInfo.f_ywlx == 1;
        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one receiver registration.
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }
    /**
     * Registers against the host activity, which therefore must be attached when onCreateView
     * runs.
     */
    private void registReciver() {
        signResultReciver = new ConfigTaskWyxxFragment.SignResultReceiver();
        getActivity().registerReceiver(signResultReciver,new IntentFilter(ACTIVITY_SIGN_ACTIION));
    }
    /**
     * Shows the signature area, loads audio records and splits outwork fields between the isJyjy
     * views and the generic list, then sets the list height.
     */
    private void initDatas() {
        if(tuban!=null){
            // Resets the change flag so that loading values into views does not count as a user
            // edit.
            isChange=false;
            if(taskInfo.f_needsign==1){
                signP.setVisibility(View.VISIBLE);
                // An absent or empty signature leaves signImg with whatever the layout supplies.
                if(fieldKeyValue.get(F_SIGN)!=null&&!fieldKeyValue.get(F_SIGN).equals("")){
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(ImagePathHelper.toBytes(fieldKeyValue.get(F_SIGN)), 0, ImagePathHelper.toBytes(fieldKeyValue.get(F_SIGN)).length));
                }
            }else{
                signP.setVisibility(View.GONE);
            }
            audioMedias.clear();
            // In online preview no local media are queried, so the audio list stays empty unless
            // addAudio is called.
            if(!mIsOnlinePreview){
                // Selects media whose f_galleryid is this tuban's f_id and whose f_type is 3, the
                // type this fragment treats as audio.
                String[] conditions={fieldKeyValue.get(F_ID), String.valueOf(3)};
                // Rows are ordered by f_time ascending, so the oldest recording appears first.
                List<Media> temp=dataManager.selectMedias("where f_galleryid=? and f_type = ? ",conditions," order by f_time asc",null,error);
                audioMedias.addAll(temp);
                if(audioAdapter!=null){
                    audioAdapter.a(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }
            // Collects the f_isoutwork fields that the generic adapter should show.
            List<TaskField> outworks=new ArrayList<>();
            for(TaskField field:tuban.getTaskFields()){
                boolean need=true;
                if(field.f_isoutwork==1){
                    // In isJyjy mode each of the six named fields is shown in its own TextView,
                    // its value kept as a baseline and left out of outworks.
                    if(isJyjy) {
                        if (field.f_fieldname.equals("f_qs")) {
                            need = false;
                            qsName = field.getValue();
                            tv_qs.setText(field.getValue()==null?null:String.valueOf(field.getValue()));
                        }else if (field.f_fieldname.equals("f_pzydsj")) {
                            need = false;
                            pzydsjName = field.getValue();
                            tv_pzydsj.setText(field.getValue()==null?null:String.valueOf(field.getValue()));
                        }else if (field.f_fieldname.equals("f_gdsj")) {
                            need = false;
                            gdsjName = field.getValue();
                            tv_gdsj.setText(field.getValue()==null?null:String.valueOf(field.getValue()));
                        }else if (field.f_fieldname.equals("f_gdlx")) {
                            need = false;
                            gdlxName = field.getValue();
                            tv_gdlx.setText(field.getValue()==null?null:String.valueOf(field.getValue()));
                            // Takes the first character after the first underscore; for a value
                            // "x_D1" the split gives ["x","D1"] and gdlxCode becomes "D", while a
                            // value with no underscore leaves the code unset.
                            if (gdlxName != null && !TextUtils.isEmpty((CharSequence) gdlxName)) {
                                String[] split = ((String)gdlxName).split("_");
                                if (split.length > 1) {
                                    gdlxCode = split[1].substring(0, 1);
                                }
                            }
                        }else if (field.f_fieldname.equals("f_pzyt")) {
                            need = false;
                            pzytName = field.getValue();
                            tv_pzyt.setText(field.getValue()==null?null:String.valueOf(field.getValue()));
                            if (pzytName != null && !TextUtils.isEmpty((CharSequence) pzytName)) {
                                String[] split = ((String)pzytName).split("_");
                                if (split.length > 1) {
                                    pzytCode = split[1].substring(0, 1);
                                }
                            }
                        }else if (field.f_fieldname.equals("f_ghyt")) {
                            need = false;
                            ghytName = field.getValue();
                            tv_ghyt.setText(field.getValue()==null?null:String.valueOf(field.getValue()));
                        }
                    }
                    // Non-outwork fields never reach this point, and in isJyjy mode the six named
                    // fields have need set to false.
                    if(need){
                        outworks.add(field);
                    }
                }
            }
            // The adapter must already exist, which initRecycler guarantees by running first.
            configTaskWyxxAdapter.setDatas(outworks);
            // Adds up the natural heights of one inflated, unbound layout per item and gives the
            // list that fixed height, so it shows every row without scrolling inside scroll_view.
            int totalHeight = 0;
            for ( int i = 0; i < configTaskWyxxAdapter.getItemCount(); i++) {
                View listItem = View.inflate(getActivity(),configTaskWyxxAdapter.getLayout(i),null);
                // UNSPECIFIED in both directions lets each row report its full wanted size; rows
                // whose height depends on bound data are measured as empty.
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
            // Width matches the parent and the height is the sum, for example three rows of 120,
            // 120 and 200 px give 440 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
            outworkeditRecycler.setLayoutParams(params);
        }
    }
    /**
     * Builds the audio adapter with its play and delete handlers and creates the empty outwork
     * adapter that initDatas fills later.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        // Keeps up to 50 bound rows off-screen, so rows scrolled out of view are not rebound as
        // often.
        audioRecordRecycler.setItemViewCacheSize(50);
        // Each bound row sizes its bubble from the clip length, starts the animation for the item
        // marked started, and wires tap to play or stop and long press to delete.
        audioAdapter=new com.wenld.multitypeadapter.a_2<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void a(e holder,final Media media,final int position) {
                LinearLayout time_length=(LinearLayout)holder.a(R.id.time_length);
                // Preview rows cannot be deleted; the last line of the bind repeats this because
                // setting a long-click listener enables long click again.
                if(mIsOnlinePreview){
                    time_length.setLongClickable(false);
                }else{
                    time_length.setLongClickable(true);
                }
                ImageView audio_img=(ImageView)holder.a(R.id.audio_img);
                TextView time_tv=(TextView)holder.a(R.id.time_tv);
                if(media!=null){
                    // Bubble width comes from getAudioLenght and height is fixed at 35 dp, with a
                    // 10 dp left margin.
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(),35));
                    params.setMargins(DensityUtil.dip2px(getActivity(),10),0,0,0);
                    time_length.setLayoutParams(params);
                    time_tv.setText(media.getTimeLength()+"″");
                }
                // Only the item whose start flag is set begins animating, and the animation it
                // starts replaces the shared animationDrawable.
                if(media.isStart()){
                    animationDrawable= (AnimationDrawable)audio_img.getDrawable();
                    animationDrawable.start();
                }
                time_length.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checking identity with playMedia tells a tap on the playing item (stop)
                        // apart from a tap on any other item (switch).
                        if(isPlay&&playMedia!=null&&playMedia==media){
                            media.setStart(false);
                            if(animationDrawable!=null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay=false;
                        }else{
                            // Resets the previous item's animation to its first frame before
                            // another item is marked started.
                            if(animationDrawable!=null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            // Marks exactly one item started; the notifyDataSetChanged that
                            // follows rebinds rows, and that starts its animation.
                            for(Media temp:audioMedias){
                                if(temp==media){
                                    temp.setStart(true);
                                }else{
                                    temp.setStart(false);
                                }

                            }
                            // Stopping first means only one clip plays at a time.
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay=true;
                            playMedia=media;
                            String playUri=null;
                            // Preview plays from the download URL; otherwise the local file path
                            // is used.
                            if(mIsOnlinePreview){
                                playUri=media.getDownloadUrl();
                            }else{
                                playUri=media.getLocalPath();
                            }
                            //本地没有音频文件时先下载再播放
                            if (!mIsOnlinePreview&&(media.getLocalPath()==null||media.getLocalPath().equals(""))) {
                                // With no local copy outside preview, the clip is first downloaded
                                // to a local file and then played from it.
                                String url=media.getDownloadUrl();
                                i.a(1)
                                        .c(new Function<Integer, File>() {
                                            @Override
                                            public File apply(Integer integer) throws IOException {
                                                // Files go under CONFIG_TASK_PATH in a folder named
                                                // after this tuban's f_id, created if missing.
                                                File dir=new File(SurveyApp.CONFIG_TASK_PATH+ File.separator +fieldKeyValue.get(F_ID));
                                                if(!dir.exists()){
                                                    dir.mkdirs();
                                                }
                                                // The file name is the media id plus ".mp3", so
                                                // downloading the same media again reuses the same
                                                // path.
                                                File audioF=new File(dir.getAbsolutePath(),media.getId()+".mp3");
                                                audioF.createNewFile();
                                                String serverPath = media.getServerpath();
                                                // Prefers the stored server path and falls back to
                                                // the download URL when it is empty.
                                                if (TextUtils.isEmpty(serverPath)) {
                                                    serverPath = media.getDownloadUrl();
                                                }
                                                // A non-empty result from getObsUrl replaces the
                                                // path; an empty result keeps the path chosen above.
                                                String obsUrl = ((SurveyApp)getActivity().getApplication()).getSurveyLogic().getObsUrl(serverPath, error);
                                                if (!TextUtils.isEmpty(obsUrl)) {
                                                    serverPath = obsUrl;
                                                }
                                                // Returns the file only when downloadSamllFile
                                                // reports success.
                                                if(((SurveyApp)getActivity().getApplication()).getSurveyLogic().downloadSamllFile(audioF,error,serverPath)){
                                                    return audioF;
                                                }
                                                // A failed download removes the empty file created
                                                // above and throws, so that the error Consumer
                                                // receives the buffered error text.
                                                audioF.delete();
                                                throw new IOException(error.toString());
                                            }
                                        })
                                        .a(RxJavaUtil.<File>transformerToMain())
                                        .a(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) throws Exception {
                                                // Stores the new path on the media so later taps
                                                // play locally without downloading.
                                                media.setLocalPath(file.getAbsolutePath());
                                                // The database update failing only shows a toast;
                                                // playback goes on with the in-memory path.
                                                if(!GalleryDbManager.getInstance(getActivity()).updateLocalPath(media.getId(),file.getAbsolutePath(),error)){
                                                    Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                                }
                                                // Completion resets the shared animation and clears
                                                // isPlay, but only when an animation exists.
                                                AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                                        // Resetting to frame zero before stopping shows the
                                                        // idle image, not the frame that happened to be
                                                        // current.
                                                        if(animationDrawable!=null){
                                                            animationDrawable.selectDrawable(0);
                                                            animationDrawable.stop();
                                                            isPlay=false;
                                                        }
                                                    }
                                                });
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                // On a download error the play state and start flag
                                                // are cleared and the message is shown as a toast.
                                                isPlay=false;
                                                media.setStart(false);
                                                if(animationDrawable!=null){
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                }
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });

                            }else{
                                // Local files and preview URLs go straight to AudioPlayer with the
                                // same completion handling as the download path.
                                AudioPlayer.play(playUri, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        if(animationDrawable!=null){
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay=false;
                                        }
                                    }
                                });
                            }


                        }
                    }
                });
                time_length.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Deletion happens only after the user confirms in the two-button dialog.
                        showComfrimDlg("是否删除该语音？", new ConfirmDialog2.ActionDialogListener() {
                            @Override
                            public void onConfirm(ConfirmDialog2 dialog) {
                                dialog.dismiss();
                                // Deletes the row matching both the media id and this tuban's
                                // f_id, then removes the item from the list and sets isChange.
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?",new String[]{media.getId(), fieldKeyValue.get(F_ID)});
                                audioMedias.remove(media);
                                isChange=true;
                                if(audioAdapter!=null){
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancel(ConfirmDialog2 dialog) {
                                dialog.dismiss();
                            }
                        });

                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                time_length.setLongClickable(!mIsOnlinePreview);
            }
        };
        // Binds the shared audioMedias list, so later clear and add calls on it show up after
        // notifyDataSetChanged.
        audioAdapter.a(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
        /*外业修改扩展*/
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        // Created empty here; initDatas gives it the outwork fields and the change checks read its
        // contents map.
        configTaskWyxxAdapter=new ConfigTaskWyxxAdapter();
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
    }
    /**
     * Width grows linearly with length up to MaxAudioTime: with a 1080 px screen and 150 dp giving
     * 450 px, delt is 450/180 = 2, and a 200-second clip is capped to 180 and gets 360 px plus the
     * 50 dp base.
     */
    private int getAudioLenght(long timeLength) {
        int screenW= DensityUtil.getScreenWidth(getActivity());
        int min=screenW- DensityUtil.dip2px(getActivity(),150);
        long duration=timeLength>MaxAudioTime?MaxAudioTime:timeLength;
        // screenW minus min equals the 150 dp value, and integer division drops the remainder, so
        // when that value is under 180 px delt is 0 and every bubble gets only the base width.
        int delt=(screenW-min)/MaxAudioTime;
        int length=(int)(duration*delt)+ DensityUtil.dip2px(getActivity(),50);
        return length;
    }
    /**
     * Shows a confirm dialog with the given message and listener and sizes it after show with the
     * fractions 0.85 and 0.22.
     */
    private void showComfrimDlg(String msg, ConfirmDialog2.ActionDialogListener listener) {
        ConfirmDialog2 dialog=new ConfirmDialog2(getActivity(),null,msg,2);
        dialog.setListener(listener);
        dialog.setButtons("否","是");
        dialog.show();
        dialog.setSize(0.85,0.22);
    }
    /**
     * Finds all views, wires the signature launcher and gives each of the six isJyjy rows a dialog
     * that writes the picked value into its TaskField.
     */
    private void initView() {
        scroll_view=(ContentScrollView)rootView.findViewById(R.id.scroll_view);
        signP=(RelativeLayout)rootView.findViewById(R.id.sign_p);
        signName=(TextView)rootView.findViewById(R.id.sign_name);
        signView=(RelativeLayout)rootView.findViewById(R.id.sign_view);
        signImg=(ImageView)rootView.findViewById(R.id.sign_img);
        signIcon=(ImageView)rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler =(RecyclerView)rootView.findViewById(R.id.audio_record_recycler);
        // Only starts SignActivity; the fragment gets a signature only through SignResultReceiver,
        // not through an activity result.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        /*外业修改扩展*/
        outworkeditRecycler=(RecyclerView)rootView.findViewById(R.id.outwork_edit_infos_recycler);
        jyjyView =(LinearLayout)rootView.findViewById(R.id.view_jyjy);
        LinearLayout view_qs =(LinearLayout)rootView.findViewById(R.id.view_qs);
        LinearLayout view_pzydsj =(LinearLayout)rootView.findViewById(R.id.view_pzydsj);
        LinearLayout view_gdsj =(LinearLayout)rootView.findViewById(R.id.view_gdsj);
        LinearLayout view_gdlx =(LinearLayout)rootView.findViewById(R.id.view_gdlx);
        LinearLayout view_pzyt =(LinearLayout)rootView.findViewById(R.id.view_pzyt);
        LinearLayout view_ghyt =(LinearLayout)rootView.findViewById(R.id.view_ghyt);
        tv_qs=(TextView)rootView.findViewById(R.id.tv_qs);
        tv_pzydsj=(TextView)rootView.findViewById(R.id.tv_pzydsj);
        tv_gdsj=(TextView)rootView.findViewById(R.id.tv_gdsj);
        tv_gdlx=(TextView)rootView.findViewById(R.id.tv_gdlx);
        tv_pzyt=(TextView)rootView.findViewById(R.id.tv_pzyt);
        tv_ghyt=(TextView)rootView.findViewById(R.id.tv_ghyt);
        // The six-field panel shows only in isJyjy mode; its click handlers are wired in both
        // modes.
        if(isJyjy){
            jyjyView.setVisibility(View.VISIBLE);
        }else{
            jyjyView.setVisibility(View.GONE);
        }
        view_qs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog qsDlg=new ActionSheetDialog(getActivity(), R.style.ActionSheetDialogStyle);
                // The dialog is told the current text so it can preselect it; the first argument
                // is passed through unchanged.
                qsDlg.setSelectedItem(9,tv_qs.getText().toString());
                qsDlg.setCallback(new ActionSheetDialog.ActionSheetCallback() {
                    @Override
                    public void onItemSelected(int position, String str) {
                        tv_qs.setText(str);
                        if(isJyjy){
                            // Updates only the TaskField value and leaves qsName alone, so
                            // checkChange sees the edit against the baseline.
                            for(TaskField taskField:tuban.getTaskFields()){
                                if(taskField.f_isoutwork==1){
                                    if(taskField.f_fieldname.equals("f_qs")){
                                        taskField.setValue(str);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
                qsDlg.show();
            }
        });
        view_pzydsj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at the current text and writes the chosen string back to the
                // view and the f_pzydsj field.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(),tv_pzydsj.getText().toString());
                dateTimePicKDialog.dateTimePicKDialog();
                dateTimePicKDialog.setSelCallback(new DateTimePickDialogUtil.ISelCallback() {
                    @Override
                    public void onSelCallback(String dateTime) {
                        tv_pzydsj.setText(dateTime);
                        if(isJyjy){
                            for(TaskField taskField:tuban.getTaskFields()){
                                if(taskField.f_isoutwork==1){
                                    if(taskField.f_fieldname.equals("f_pzydsj")){
                                        taskField.setValue(dateTime);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        view_gdsj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(),tv_gdsj.getText().toString());
                dateTimePicKDialog.dateTimePicKDialog();
                dateTimePicKDialog.setSelCallback(new DateTimePickDialogUtil.ISelCallback() {
                    @Override
                    public void onSelCallback(String dateTime) {
                        tv_gdsj.setText(dateTime);
                        if(isJyjy){
                            for(TaskField taskField:tuban.getTaskFields()){
                                if(taskField.f_isoutwork==1){
                                    if(taskField.f_fieldname.equals("f_gdsj")){
                                        taskField.setValue(dateTime);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        view_gdlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog gdlxDlg=new ActionSheetDialog(getActivity(), R.style.ActionSheetDialogStyle);
                gdlxDlg.setSelectedItem(10,tv_gdlx.getText().toString());
                gdlxDlg.setCallback(new ActionSheetDialog.ActionSheetCallback() {
                    @Override
                    public void onItemSelected(int position, String str) {
                        // The "重置" entry clears the code, the text and the field value; the field
                        // becomes an empty string, not null, so it no longer equals a null
                        // baseline.
                        if ("重置".equals(str)) {
                            gdlxCode=null;
                            tv_gdlx.setText(null);
                            if (isJyjy) {
                                for (TaskField taskField : tuban.getTaskFields()) {
                                    if (taskField.f_isoutwork == 1) {
                                        if (taskField.f_fieldname.equals("f_gdlx")) {
                                            taskField.setValue("");
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The picked entry must contain an underscore followed by at least one
                            // character, for example "x_D1" gives "D".
                            String[] split = str.split("_");
                            String tempCode = split[1].substring(0, 1);
                            // Checks the pairing only when a pzyt code is set; with none, any gdlx
                            // choice is accepted.
                            if (!TextUtils.isEmpty(pzytCode)) {
                                boolean conflict = false;
                                if (tempCode.equals("D")) {
                                    if (!pzytCode.equals("A")) {
                                        conflict = true;
                                    }
                                } else if (tempCode.equals("E")) {
                                    if (!pzytCode.equals("B")) {
                                        conflict = true;
                                    }
                                } else if (tempCode.equals("F")) {
                                    if (!pzytCode.equals("C")) {
                                        conflict = true;
                                    }
                                }
                                // On a conflict nothing changes: the code, text and field keep
                                // their previous values and only a toast is shown.
                                if (conflict) {
                                    ToastUtil.showMsgLongTime(getActivity(), " 您选择的类别有误！\n批准用途-供地类型关系为：A-D/B-E/C-F");
                                    return;
                                }
                            }
                            // The code is stored before the text and field, so a later pzyt pick
                            // is checked against this choice.
                            gdlxCode = tempCode;
                            tv_gdlx.setText(str);
                            if (isJyjy) {
                                for (TaskField taskField : tuban.getTaskFields()) {
                                    if (taskField.f_isoutwork == 1) {
                                        if (taskField.f_fieldname.equals("f_gdlx")) {
                                            taskField.setValue(str);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                gdlxDlg.show();
            }
        });
        view_pzyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog pzytDlg=new ActionSheetDialog(getActivity(), R.style.ActionSheetDialogStyle);
                pzytDlg.setSelectedItem(11,tv_pzyt.getText().toString());
                pzytDlg.setCallback(new ActionSheetDialog.ActionSheetCallback() {
                    @Override
                    public void onItemSelected(int position, String str) {
                        // Clearing pzyt also clears pzytCode, so a following gdlx pick is no
                        // longer checked against it.
                        if ("重置".equals(str)) {
                            pzytCode=null;
                            tv_pzyt.setText(null);
                            if (isJyjy) {
                                for (TaskField taskField : tuban.getTaskFields()) {
                                    if (taskField.f_isoutwork == 1) {
                                        if (taskField.f_fieldname.equals("f_pzyt")) {
                                            taskField.setValue("");
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            String[] split = str.split("_");
                            String tempCode = split[1].substring(0, 1);
                            // The mirror of the gdlx check: a stored D needs A, E needs B and F
                            // needs C, while any other stored code accepts every pzyt choice.
                            if (!TextUtils.isEmpty(gdlxCode)) {
                                boolean conflict = false;
                                if (gdlxCode.equals("D")) {
                                    if (!tempCode.equals("A")) {
                                        conflict = true;
                                    }
                                } else if (gdlxCode.equals("E")) {
                                    if (!tempCode.equals("B")) {
                                        conflict = true;
                                    }
                                } else if (gdlxCode.equals("F")) {
                                    if (!tempCode.equals("C")) {
                                        conflict = true;
                                    }
                                }
                                if (conflict) {
                                    ToastUtil.showMsgLongTime(getActivity(), " 您选择的类别有误！\n批准用途-供地类型关系为：A-D/B-E/C-F");
                                    return;
                                }
                            }
                            pzytCode = tempCode;
                            tv_pzyt.setText(str);
                            if (isJyjy) {
                                for (TaskField taskField : tuban.getTaskFields()) {
                                    if (taskField.f_isoutwork == 1) {
                                        if (taskField.f_fieldname.equals("f_pzyt")) {
                                            taskField.setValue(str);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                pzytDlg.show();
            }
        });
        view_ghyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog ghytDlg=new ActionSheetDialog(getActivity(), R.style.ActionSheetDialogStyle);
                // f_ghyt has no pairing rule; the choice goes straight to the view and the field.
                ghytDlg.setSelectedItem(12,tv_ghyt.getText().toString());
                ghytDlg.setCallback(new ActionSheetDialog.ActionSheetCallback() {
                    @Override
                    public void onItemSelected(int position, String str) {
                        tv_ghyt.setText(str);
                        if(isJyjy){
                            for(TaskField taskField:tuban.getTaskFields()){
                                if(taskField.f_isoutwork==1){
                                    if(taskField.f_fieldname.equals("f_ghyt")){
                                        taskField.setValue(str);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
                ghytDlg.show();
            }
        });
    }
    /**
     * Unregisters the receiver registered by onCreateView, so a recreated view does not leave a
     * second registration active.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
        // onCreateView sets this again from taskInfo.
        isJyjy=false;
    }
    /**
     * Reports edits from the list adapter and the six isJyjy fields, without looking at isChange,
     * so audio and signature changes alone return false.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            Set<String> keys = contents.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                for (TaskField fTmp : tuban.getTaskFields()) {
                    if (fTmp.f_fieldname.equals(key)) {
                        // A field whose value is null is compared as null, so any adapter string
                        // differs from it; other values are compared by their toString text, for
                        // example Integer 5 matches "5".
                        if(!contents.get(key).equals(fTmp.getValue()==null?fTmp.getValue():fTmp.getValue().toString())){
                            return true;
                        }
                    }
                }
            }
        }
        // Compares each named field's current value with the baseline captured in initDatas; a
        // dialog edit makes them differ.
        if(isJyjy) {
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_qs")) {
                    if (!isSameValue(qsName, taskField.getValue())) {
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_pzydsj")){
                    if(!isSameValue(pzydsjName, taskField.getValue())){
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_gdsj")){
                    if(!isSameValue(gdsjName, taskField.getValue())){
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_gdlx")){
                    if(!isSameValue(gdlxName, taskField.getValue())){
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_pzyt")){
                    if(!isSameValue(taskField.getValue(), pzytName)){
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_ghyt")){
                    if(!isSameValue(taskField.getValue(), ghytName)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Null-aware equality: two nulls are equal, and a null and a non-null value are not.
     */
    private static boolean isSameValue(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
    /**
     * Like checkChangeWithoutAudio but returns true at once when isChange was set by audio or
     * signature edits.
     */
    @Override
    public boolean checkChange() {
        // Once set, isChange answers without walking the fields.
        if(isChange){
            return isChange;
        }
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            Set<String> keys = contents.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                for (TaskField fTmp : tuban.getTaskFields()) {
                    if (fTmp.f_fieldname.equals(key)) {
                        if(!contents.get(key).equals(fTmp.getValue()==null?fTmp.getValue():fTmp.getValue().toString())){
                            return true;
                        }
                    }
                }
            }
        }
        if(isJyjy) {
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_qs")) {
                    if (!isSameValue(taskField.getValue(), qsName)) {
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_pzydsj")){
                    if(!isSameValue(taskField.getValue(), pzydsjName)){
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_gdsj")){
                    if(!isSameValue(taskField.getValue(), gdsjName)){
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_gdlx")){
                    if(!isSameValue(taskField.getValue(), gdlxName)){
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_pzyt")){
                    if(!isSameValue(taskField.getValue(), pzytName)){
                        return true;
                    }
                }else if(taskField.f_fieldname.equals("f_ghyt")){
                    if(!isSameValue(taskField.getValue(), ghytName)){
                        return true;
                    }
                }
            }
        }
        // Reaching this line means isChange was false at the top, so the result is false.
        return isChange;
    }
    /**
     * Copies adapter contents into the matching TaskFields, converting by f_fieldtype; the six
     * isJyjy fields were already set directly by their dialogs.
     */
    @Override
    public void save(Gallery gallery) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            Set<String> keys = contents.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                for (TaskField fTmp : tuban.getTaskFields()) {
                    if (fTmp.f_fieldname.equals(key)) {
                        // varchar and text keep the string, int and int4 parse an Integer, decimal
                        // and double parse a Double, and other types keep the string.
                        switch (fTmp.f_fieldtype) {
                            case "varchar":
                            case "text":
                                //write string
                                fTmp.setValue(contents.get(key));
                                break;
                            case "int":
                            case "int4":
                                //write integer
                                try {
                                    // A text that does not parse, such as "12a", stores null
                                    // rather than keeping the old value.
                                    fTmp.setValue(Integer.parseInt(contents.get(key)));
                                } catch (NumberFormatException ex) {
                                    fTmp.setValue(null);
                                }
                                break;
                            case "decimal":
                            case "double":
                                //write double
                                try {
                                    fTmp.setValue(Double.parseDouble(contents.get(key)));
                                } catch (NumberFormatException ex) {
                                    fTmp.setValue(null);
                                }
                                break;
                            // Unknown types keep the raw string, as varchar does.
                            default:
                                fTmp.setValue(contents.get(key));
                                break;
                        }
                        // Stops at the first field whose name matches the key.
                        break;
                    }
                }
            }
        }

    }
    /**
     * Has an empty body, so the gallery passed in is not used.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    /**
     * Appends a new recording, marks the page changed and clears every start flag so no row
     * animates after the refresh.
     */
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange=true;
        if (audioAdapter != null) {
            // The flags are reset only when the adapter exists, because before initRecycler there
            // are no rows to redraw.
            for(Media temp:audioMedias){
                temp.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * When the fragment becomes visible it hands its scroll_view to the shared scrollLayout, which
     * must have come through the constructor.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            scrollLayout.setAssociatedScrollView(scroll_view);
        }
    }
}
