/*
 * Edits one record, a ConfigTaskTuban of TaskField values. The fragment shows a signature image,
 * recorded audio clips, a list of editable outwork fields and, depending on setZs, either a list
 * of fixed ZSType entries or two tips that open KzInfoDialog. Construction takes a snapshot of the
 * record and opens its per-table database; onCreateView then registers the signature receiver,
 * finds the views, builds the adapters and loads the data, in that order. Edits come back through
 * shared state: the record's TaskField objects, the fieldKeyValue map holding f_id and f_sign, and
 * the isChange flag. ZSType and KzInfoDialog edits are written to the database at once, while
 * outwork field edits are only copied into the TaskFields by save.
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

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.ZSAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaMeta;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.ZSType;
import com.garralin.cloudquery_leader.configtask.db.bean.ZSUploadBean;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.base64.Base64Codec;
import app.db2.TaskDao;
import app.dialog.KzInfoDialog;
import app.dialog.CertificateItemsDialog;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

/**
 * Holds one record's edit state. The no-argument constructor leaves taskInfo, tuban and
 * dataManager null, so only the three-argument constructor yields an instance whose views and
 * handlers can work.
 */
@Deprecated
public class ConfigZjdWy2Fragment extends BaseWithAudioFragment  implements View.OnClickListener{
    /**
     * Inflated layout; every view lookup and the divider colour in initRecycler go through it.
     */
    private ViewGroup rootView;
    /**
     * Broadcast action the SignResultReceiver is registered for; the sender puts the Base64
     * signature text in the "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    private RelativeLayout signP;
    private TextView signName;
    private ImageView signImg;
    private RelativeLayout signView;
    private ImageView signIcon;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;

    /**
     * Animation of the row last bound while its Media was marked started; click, completion and
     * error handlers reset it to frame 0 and stop it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Length cap in getAudioLenght, beyond which audio bubbles stop growing.
     */
    public static final int MaxAudioTime = 180;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    /**
     * Buffer handed to the database, URL and download calls to collect error text; the download
     * step throws its contents as the exception message.
     */
    private StringBuffer error = new StringBuffer();
    private RecyclerView audioRecordRecycler;
    private com.wenld.multitypeadapter.CommonAdapter<Media> audioAdapter;

    /**
     * playMedia and isPlay together mark which clip is playing, so a second click on the same row
     * stops it instead of restarting it.
     */
    private Media playMedia;
    private boolean isPlay;

    /**
     * Backing list of audioAdapter; initDatas refills it in place, so the adapter keeps the same
     * reference.
     */
    private List<Media> audioMedias = new ArrayList();
    /**
     * Set by a signature result, an added clip or a deleted clip; checkChange returns true as soon
     * as it is set, and initDatas clears it.
     */
    private boolean isChange;

    /**
     * Values of f_isoutwork == 1 fields, captured at construction and again in
     * initDatas(ConfigTaskTuban), keyed by the TaskField object itself.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();

    private SignResultReceiver signResultReciver;
    private RecyclerView outworkeditRecycler;


    /**
     * Receives the signature result broadcast. It stores the Base64 string in the f_sign TaskField
     * and in fieldKeyValue, marks the record changed and shows the decoded bitmap. The image is
     * updated whenever tuban is set, even if no f_sign field is found.
     */
    class SignResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                String signStr = intent.getStringExtra("sign");
                if(tuban != null){
                    Iterator<TaskField> iterator = tuban.getTaskFields().iterator();
                    while (iterator.hasNext()){
                        TaskField taskField = iterator.next();
                        if(taskField.f_fieldname.equals(F_SIGN)){
                            taskField.setValue(signStr);
                            fieldKeyValue.put(F_SIGN, signStr);
                            isChange = true;
                            break;
                        }
                    }
                    if(signImg != null) {
                        // decodeByteArray returns null for bytes that are not an image, and
                        // setImageBitmap(null) then clears the view.
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(signStr), 0, Base64Codec.decode(signStr).length));
                    }
                }
            }

        }
    }

    /**
     * taskInfo gives the table name and the needsign flag; tuban's TaskField list is where the
     * adapters, dialogs and save write their values.
     */
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * When true, clips play from their download URL, local media are not loaded and deletion by
     * long click is turned off.
     */
    private boolean mIsOnlinePreview;
    private ConfigTaskDataManager dataManager;
    private static final String F_SIGN =  "f_sign";
    private static final String F_ID = "f_id";

    /**
     * Holds only f_id and f_sign. f_id serves as the gallery id for media queries, as the folder
     * name for downloads and as the key for database updates.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();

    public ConfigZjdWy2Fragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWy2Fragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        for(TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
            // Only these two names are copied; every other field is read from tuban when it is
            // needed.
            if(taskField.f_fieldname.equals(F_ID) || taskField.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(taskField.f_fieldname, (String) taskField.getValue());
            }
        }

        this.mIsOnlinePreview = isOnlinePreview;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator  + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
    }

    /**
     * Returns the width in pixels of an audio bubble. width - maxWidth is 150dp in pixels; this is
     * divided by MaxAudioTime with integer division, multiplied by the clamped length, and 50dp is
     * added. At density 3: 450 / 180 = 2, so a length of 90 gives 2 * 90 + 150 = 330 px, and any
     * length of 180 or more gives 510 px.
     */
    private int getAudioLenght(long timeLength){
        int width = DensityUtil.getScreenWidth(getActivity());
        int maxWidth = width - DensityUtil.dip2px(getActivity(), 150);
        if(timeLength > MaxAudioTime)
            timeLength = MaxAudioTime;
        return (int) ((width - maxWidth) / MaxAudioTime * timeLength) + DensityUtil.dip2px(getActivity(), 50);
    }

    /**
     * Fills the views from tuban. It resets isChange, shows the signature panel only when
     * f_needsign is 1, reloads the audio list unless previewing online, and hands the outwork
     * fields to the field adapter. It needs initView and initRecycler to have run, since it uses
     * signP, signImg and configTaskWyxxAdapter.
     */
    private void initDatas() {
        if(tuban !=null){
            isChange = false;
            if(taskInfo.f_needsign == 1){
                signP.setVisibility(View.VISIBLE);
                // A missing or empty signature leaves whatever image the view already shows.
                if(fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals(""))
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_SIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_SIGN)).length));
            }else{
                signP.setVisibility(View.GONE);
            }

            // The list is cleared before the preview check, so in online preview it stays empty.
            audioMedias.clear();
            if(!mIsOnlinePreview){

                // Loads media rows of type 3 in this record's gallery, oldest first.
                List<Media> audios = dataManager.selectMedias("where f_galleryid=? and f_type = ? " ,
                        new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)}, " order by f_time asc", null, error);

                audioMedias.addAll(audios);

                // After initRecycler has run, the in-place refill must be announced to the
                // adapter.
                if(audioAdapter != null){
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }

            // Only fields flagged f_isoutwork == 1 appear in this list; setZs later narrows it
            // further by metadata.
            List<TaskField> haoyaoFields = new ArrayList<>();
            for (TaskField field : tuban.getTaskFields()) {
                if (field.f_isoutwork == 1) {
                    haoyaoFields.add(field);
                }
            }
            configTaskWyxxAdapter.setDatas(haoyaoFields);
        }
    }



    /**
     * Builds the audio adapter with play, download and delete handling per row. It then sets up
     * the outwork field list with a 1dp divider, and the layout manager for the ZSType list whose
     * adapter setZs attaches later.
     */
    private void initRecycler() {

        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class , R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ItemViewHolder holder, Media item, int position) {
                LinearLayout framelayout = (LinearLayout) holder.getView(R.id.time_length);

                if(mIsOnlinePreview){
                    framelayout.setLongClickable(false);
                }else{
                    framelayout.setLongClickable(true);
                }
                ImageView imageView = (ImageView) holder.getView(R.id.audio_img);
                TextView textView = (TextView) holder.getView(R.id.time_tv);

                if(item != null){
                    // Bubble width comes from getAudioLenght; the height is fixed at 35dp, with a
                    // 10dp left margin.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(item.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0 ,0);
                    framelayout.setLayoutParams(layoutParams);
                    textView.setText(item.getTimeLength() + "″");
                }
                // A clicked row starts animating here, on bind, because the click handler only
                // sets flags and calls notifyDataSetChanged. The started row's drawable becomes
                // the shared animationDrawable.
                if(item.isStart()){
                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                }
                framelayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second click on the clip that is playing clears its flag, stops
                        // playback and the animation, and refreshes the list.
                        if(isPlay && playMedia != null && playMedia == item){
                            item.setStart(false);
                            if(animationDrawable != null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        }else{
                            // Any other click stops the previous animation and player, marks only
                            // this clip as started, then plays it.
                            if(animationDrawable != null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for(Media audio : audioMedias){
                                if(audio == item)
                                    audio.setStart(true);
                                else
                                    audio.setStart(false);
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = item;
                            // Online preview plays the download URL directly; otherwise the local
                            // file is used.
                            String localPath = mIsOnlinePreview? item.getDownloadUrl() : item.getLocalPath();
                            // A local record whose clip has no local file is downloaded first. The
                            // work runs in the map step, and RxJavaUtil.transformerToMain delivers
                            // the result to the two handlers below.
                            if(!mIsOnlinePreview && (item.getLocalPath() == null || item.getLocalPath().equals(""))) {
                                String downloadUrl = item.getDownloadUrl();
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws Exception {
                                        // Files go under <CONFIG_TASK_PATH>/<f_id>/<media id>.mp3,
                                        // so the clips of one record share a folder.
                                        File filehome = new File(SurveyApp.CONFIG_TASK_PATH + File.separator  + fieldKeyValue.get(F_ID));
                                        if(!filehome.exists())
                                            filehome.mkdirs();
                                        File file = new File(filehome.getAbsolutePath(), item.getId() + ".mp3");
                                        file.createNewFile();
                                        //serverapth 为obs路径
                                        String downloadPath = TextUtils.isEmpty(item.getServerpath()) ? item.getDownloadUrl() : item.getServerpath();
                                        // A non-empty URL from getObsUrl replaces the chosen path;
                                        // otherwise the server path, or failing that the download
                                        // URL, is fetched as is.
                                        String obsurl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(downloadPath, error);
                                        if(!TextUtils.isEmpty(obsurl)){
                                            downloadPath = obsurl;
                                        }
                                        boolean result = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(file, error, downloadPath);
                                        if(result)
                                            return file;
                                        // A failed download surfaces as an exception carrying the
                                        // buffered error text, which the error handler shows as a
                                        // toast.
                                        throw new Exception(error.toString());
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        // The local path is kept on the Media and stored through
                                        // TaskDao, so later clicks skip the download. A failed
                                        // store only shows a toast, and playback still goes ahead.
                                        item.setLocalPath(file.getAbsolutePath());
                                        if(!TaskDao.getInstance(getActivity()).updateMediaLocalPath(item.getId(), file.getAbsolutePath(), error)){
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // Completion clears the started flag without a list
                                                // refresh; isPlay is reset only inside the
                                                // animationDrawable check.
                                                item.setStart(false);
                                                if(animationDrawable != null){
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
                                        // A download failure rolls back the play state set by the
                                        // click, so the next click starts afresh.
                                        isPlay = false;
                                        item.setStart(false);
                                        if(animationDrawable != null){
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                AudioPlayer.play(localPath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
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
                    }
                });

                // Long click asks for confirmation. On yes, it deletes the clip's media row
                // matched by its id and f_id, drops the clip from the list and marks the record
                // changed.
                framelayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener(){
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }
                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[] {item.getId(), fieldKeyValue.get(F_ID)});
                                audioMedias.remove(item);
                                isChange = true;
                                if(audioAdapter != null){
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                framelayout.setLongClickable(!mIsOnlinePreview);
            }
        };
        // The adapter gets the same list object that initDatas and addAudio modify.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));
        // Its contents map, which pairs field names with edited text, is read by checkChange,
        // checkChangeWithoutAudio and save.
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter(true);
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);

        // Only the layout manager is set here; setZs(true) attaches the ZSAdapter.
        zslxRecylcer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    }

    /**
     * Finds the views and wires the signature button, keyboard detection and the two tips. It must
     * run before initRecycler, which uses the recyclers found here.
     */
    private void initView() {
        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);

        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SignActivity; the signature comes back through the ACTIVITY_SIGN_ACTIION
                // broadcast, not as an activity result.
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);

        // Detects the keyboard after each layout pass by comparing the gap between the root view's
        // height and the bottom of the visible frame with a third of that height. For a 1920 px
        // root with the visible frame ending at 1100, the gap of 820 exceeds 640, so
        // showBaord(true) is sent.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int screenHeight =  getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                if(heightDifference > screenHeight/3){
                    if(onKeyBoardLister != null)
                        onKeyBoardLister.showBaord(true);
                }else{
                    if(onKeyBoardLister != null)
                        onKeyBoardLister.showBaord(false);
                }
            }
        });

        // zslxLL and wzsLL are the two panels whose visibility setZs switches.
        zslxLL = rootView.findViewById(R.id.zslxLL);
        zslxTv = rootView.findViewById(R.id.zslxTv);
        zslxRecylcer = rootView.findViewById(R.id.zslxRecylcer);
        wzsLL = rootView.findViewById(R.id.wzs_ll);
        zdkzxx = rootView.findViewById(R.id.zdkzxx);
        zdtipTv = rootView.findViewById(R.id.zdtipTv);
        fwkzxx = rootView.findViewById(R.id.fwkzxx);
        fwtipTv = rootView.findViewById(R.id.fwtipTv);

        // Both tips route to this fragment's onClick, which tells them apart by view id.
        zdtipTv.setOnClickListener(this);
        fwtipTv.setOnClickListener(this);
    }

    /**
     * Registers the signature receiver as not exported, so only broadcasts from this app reach it;
     * onDestroyView unregisters it.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the receiver is live before the views exist, the views must be found
        // before the adapters are built, and initDatas needs the adapters.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd2, container, false);
        registReciver();
        initView();

        initRecycler();

        initDatas();
        return rootView;
    }


    @Override
    public void setOrginGallery(Gallery orginGallery) {
    }

    @Override
    public void addAudio(Media audio) {
        audioMedias.add(audio);
        isChange = true;
        if(audioAdapter != null){
            for(Media media : audioMedias){
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkChange() {
        HashMap<String, String> hashMap;
        if(isChange){
            return isChange;
        }else if(configTaskWyxxAdapter != null){
            hashMap = configTaskWyxxAdapter.contents;
            Set<String> set = hashMap.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                for(TaskField taskField : tuban.getTaskFields()){
                    // Each adapter key is matched against the field names; keys with no matching
                    // field are ignored.
                    if(taskField.f_fieldname.equals(key)){
                        String orgin = hashMap.get(key);
                        Object o = taskField.getValue();
                        Object o1 = taskField.getValue();
                        if(o != null) {
                            o1 = o1.toString();
                        }
                        if(!orgin.equals(o1)){
                            return true;
                        }
                    }
                }
            }
        }

        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        HashMap<String, String> hashMap;
        if (configTaskWyxxAdapter != null) {
            hashMap = configTaskWyxxAdapter.contents;
            Set<String> set = hashMap.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        String orgin = hashMap.get(key);
                        Object o1 = taskField.getValue();
                        if (o1 != null) {
                            o1 = o1.toString();
                        }
                        if (!orgin.equals(o1)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean save(Gallery gallery) {
        HashMap<String, String> hashMap;
        if (configTaskWyxxAdapter != null) {
            hashMap = configTaskWyxxAdapter.contents;
            Set<String> set = hashMap.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        String parseType = taskField.f_fieldtype;
                        Object value = hashMap.get(key);
                        switch (parseType){
                            case "int":
                            case "int4":
                                value = StringUtil.getInt((String) value, 0);
                                break;
                            case "double":
                            case "decimal":
                                value = StringUtil.getDouble((String) value, 0.0);
                                break;
                            case "varchar":
                            case "text":
                                break;
                        }
                        taskField.setValue(value);
                        // Stops at the first field with this name.
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Shows a two-button confirmation with the given message and routes the buttons to the given
     * listener; the size is applied after show().
     */
    private void showComfrimDlg(String message, HighlightMessageDialog.HighlightDialogListener highlightDialogListener) {
        HighlightMessageDialog dialog = new HighlightMessageDialog(this.getActivity(), null, message, 2);
        dialog.setListener(highlightDialogListener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * These views are found in initView; setZs toggles zslxLL and wzsLL, and onClick reacts to
     * zdtipTv and fwtipTv.
     */
    private TextView zslxTv;
    private View wzsLL;
    private TextView zdkzxx;
    private TextView zdtipTv;
    private TextView fwkzxx;
    private TextView fwtipTv;
    private RecyclerView zslxRecylcer;
    private View zslxLL;

    /**
     * Created by setZs(true) on its first call and reused afterwards.
     */
    private ZSAdapter zsAdapter;

    /**
     * Fixed ZSType templates, built once in the static block and shared by every instance of this
     * fragment; setZs rewrites each entry's writed status in place.
     */
    private static List<ZSType> zstypes = new ArrayList<>();


    static{
        //1、 创建ZSType
        ZSType zsType1 = new ZSType();
        // Builds three templates: the first two have six blank MediaMeta rows each, the third has
        // a single row, and all start with writed 0.
        zsType1.name = "房屋所有权证";
        zsType1.writed = 0;
        List<MediaMeta> zs1datas = new ArrayList<>();
        zs1datas.add(new MediaMeta("证书编号", null));
        zs1datas.add(new MediaMeta("权利人名称", null));
        zs1datas.add(new MediaMeta("坐落", null));
        zs1datas.add(new MediaMeta("房屋面积", null));
        zs1datas.add(new MediaMeta("发证机关", null));
        zs1datas.add(new MediaMeta("发证时间", null));
        zsType1.datas = zs1datas;

        ZSType zsType2 = new ZSType();
        zsType2.name = "集体土地/宅基地使用证";
        zsType2.writed = 0;
        List<MediaMeta> zs2datas = new ArrayList<>();
        zs2datas.add(new MediaMeta("证书编号", null));
        zs2datas.add(new MediaMeta("权利人名称", null));
        zs2datas.add(new MediaMeta("坐落", null));
        zs2datas.add(new MediaMeta("宗地面积", null));
        zs2datas.add(new MediaMeta("发证机关", null));
        zs2datas.add(new MediaMeta("发证时间", null));
        zsType2.datas = zs2datas;


        ZSType zsType3 = new ZSType();
        zsType3.name = "其他";
        zsType3.writed = 0;
        List<MediaMeta> zs3datas = new ArrayList<>();
        zs3datas.add(new MediaMeta("证书名称", null));
        zsType3.datas = zs3datas;


        zstypes.add(zsType1);
        zstypes.add(zsType2);
        zstypes.add(zsType3);
    }

    /**
     * Opens CertificateItemsDialog for one ZSType. The dialog is seeded with the rows already
     * saved for that type in the f_zsxx JSON array, or with the type's template rows when no entry
     * matches or the JSON is empty or unparsable.
     */
    private void showDetailInfo(ZSType zsType) {
        if(zsType != null){

            if (CollectionUtil.isEmpty(zsType.datas)) {
                ToastUtil.showMsg(getActivity(), "当前无子类!");
                return;
            }

            String jsonString = null;
            if(tuban != null){
                Iterator<TaskField> iterator = tuban.getTaskFields().iterator();
                while (iterator.hasNext()){
                    TaskField taskField = iterator.next();
                    if(taskField.f_fieldname.equals(F_ZSXX)){
                        jsonString = (String) taskField.getValue();
                        break;
                    }
                }
            }
            List<ZSUploadBean> zsUploadBeans = null;
            if(!TextUtils.isEmpty(jsonString)){
                try {
                    // Parse failures are only logged; zsUploadBeans stays null and the template is
                    // used.
                    zsUploadBeans = JSON.parseArray(jsonString, ZSUploadBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List<MediaMeta> metas = new ArrayList<>();
            boolean isNoZs = true;
            if(CollectionUtil.isNotEmpty(zsUploadBeans)){
                for(ZSUploadBean zsUploadBean : zsUploadBeans){
                    // Entries are matched to the type by display name, and the first match wins.
                    if(zsUploadBean.getTypeName().equals(zsType.name)){
                        isNoZs = false;
                        metas.addAll(zsUploadBean.getMetas());
                        break;
                    }
                }

            }
            if(isNoZs){
                metas.addAll(zsType.datas);
            }


            // One dialog instance is reused; its title, rows and listener are replaced on every
            // call.
            if(task2PagerDialog == null){
                task2PagerDialog = new CertificateItemsDialog(getActivity());
            }
            task2PagerDialog.setTitleAndMetas(zsType.name, metas);
            task2PagerDialog.setOnMetasChangedListener(new CertificateItemsDialog.OnMetasChangedListener() {
                @Override
                public void onMetasChanged(List<MediaMeta> metas) {
                    String jsonString = null;
                    if(tuban != null) {
                        Iterator<TaskField> iterator = tuban.getTaskFields().iterator();
                        while (iterator.hasNext()) {
                            TaskField taskField = iterator.next();
                            if (taskField.f_fieldname.equals(F_ZSXX)) {
                                jsonString = (String) taskField.getValue();
                                break;
                            }
                        }
                    }

                    List<ZSUploadBean> zsUploadBeans = null;
                    if(!TextUtils.isEmpty(jsonString)) {
                        zsUploadBeans = JSON.parseArray(jsonString, ZSUploadBean.class);
                    }
                    boolean isNoContain = true;
                    ZSUploadBean zsUploadBean2 = null;
                    // Missing or empty JSON starts a new array holding just this type's entry.
                    if(CollectionUtil.isEmpty(zsUploadBeans)){
                        zsUploadBeans = new ArrayList<>();
                        zsUploadBean2 = new  ZSUploadBean(zsType.name,metas);
                        zsUploadBeans.add(zsUploadBean2);
                        isNoContain = false;
                    }else{
                        for(ZSUploadBean zsUploadBean : zsUploadBeans){
                            if(zsUploadBean.getTypeName().equals(zsType.name)){
                                isNoContain = false;
                                zsUploadBean.setMetas(metas);
                                break;
                            }
                        }
                    }
                    if(isNoContain){
                        zsUploadBean2 = new  ZSUploadBean(zsType.name,metas);
                        zsUploadBeans.add(zsUploadBean2);
                    }
                    for(TaskField taskField : tuban.getTaskFields()){
                        if(taskField.f_fieldname.equals(F_ZSXX)) {
                            taskField.setValue(JSON.toJSONString(zsUploadBeans));
                            break;
                        }
                    }
                    // 更新数据库.
                    dataManager.updateData(tuban, "f_id=?", new String[]{fieldKeyValue.get(F_ID)});
                    //刷新列表
                    setZs(true);
                }
            });
            task2PagerDialog.show();
        }else {
            ToastUtil.showMsg(getActivity(), "当前无子类!");
        }
    }

    /**
     * Created on first use in showDetailInfo.
     */
    private CertificateItemsDialog task2PagerDialog;


    /**
     * Field whose value is the JSON array of ZSUploadBean entries.
     */
    private static final String F_ZSXX = "f_zsxx";

    /**
     * Switches between the two panels. With true, it attaches ZSAdapter, recomputes each
     * template's writed status from f_zsxx, and lists outwork fields whose metadata contains
     * {f_sfydjzl}=='1', leaving out f_zsxx. With false, it lists those whose metadata contains
     * {f_sfydjzl}=='2', leaving out f_zdkzxx and f_fwkzxx. The field list is replaced only when
     * configTaskWyxxAdapter exists.
     */
    public void setZs(boolean isZs){
        List<TaskField> haoyaoFields = new ArrayList<>();

        if(isZs){
            zslxLL.setVisibility(View.VISIBLE);
            wzsLL.setVisibility(View.GONE);
            if(zsAdapter == null){
                zsAdapter = new ZSAdapter();
            }
            // The listener is set again on each call, so the latest registration handles item
            // clicks.
            zsAdapter.setOnZSItemClickListener(new ZSAdapter.OnZSItemClickListener(){
                @Override
                public void onClick(ZSType item, int index) {
                    showDetailInfo(item);
                }
            });

            zslxRecylcer.setAdapter(zsAdapter);

            String jsonString = null;
            if(tuban != null){
                Iterator<TaskField> iterator = tuban.getTaskFields().iterator();
                while (iterator.hasNext()){
                    TaskField taskField = iterator.next();
                    if(taskField.f_fieldname.equals(F_ZSXX)){
                        jsonString = (String) taskField.getValue();
                        break;
                    }
                }
            }
            List<ZSUploadBean> zsUploadBeans = null;
            try {
                // Any exception here is only logged and leaves the list null, which resets every
                // status to 0.
                zsUploadBeans = JSON.parseArray(jsonString, ZSUploadBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every template is reset to 0 first, so types without a saved entry show as
            // unwritten.
            for(ZSType zsType : zstypes){
                zsType.writed = 0;
            }
            // writed becomes 0 when all rows are empty or the entry has no rows, 1 when all rows
            // are filled, and 2 when they are mixed. For example, six rows with three filled give
            // 2.
            if(CollectionUtil.isNotEmpty(zsUploadBeans)){
                for(ZSUploadBean zsUploadBean : zsUploadBeans){
                    for(ZSType zsType : zstypes){
                        if(zsUploadBean.getTypeName().equals(zsType.name)){
                            if(CollectionUtil.isNotEmpty(zsUploadBean.getMetas())){
                                boolean isAllEmpty = true;
                                boolean isAllFull = true;
                                for (MediaMeta mediaMeta : zsUploadBean.getMetas()) {
                                    String value = mediaMeta.getValue();
                                    if (TextUtils.isEmpty(value)) {
                                        isAllFull = false;
                                        continue;
                                    }
                                    isAllEmpty = false;
                                }
                                if (isAllEmpty) {
                                    zsType.writed = 0;
                                }

                                if (isAllFull) {
                                    zsType.writed = 1;
                                }

                                if (!isAllEmpty && !isAllFull) {
                                    zsType.writed = 2;
                                }
                            }else{
                                zsType.writed = 0;
                            }

                            // Only the first template with a matching name is updated for each
                            // entry.
                            break;
                        }
                    }
                }
            }else{
                for(ZSType zsType : zstypes){
                    zsType.writed = 0;
                }
            }
            zsAdapter.setDatas(zstypes);

            if(configTaskWyxxAdapter == null)
                return;
            for(TaskField taskField : tuban.getTaskFields()){
                // f_metadata must be non-null for every outwork field reached here, since contains
                // is called on it.
                if(taskField.f_isoutwork == 1 && !taskField.f_fieldname.equals(F_ZSXX) && taskField.f_metadata.contains("{f_sfydjzl}=='1'"))
                    haoyaoFields.add(taskField);
            }
        }else{
            zslxLL.setVisibility(View.GONE);
            wzsLL.setVisibility(View.VISIBLE);
            if(configTaskWyxxAdapter == null)
                return;
            for(TaskField taskField : tuban.getTaskFields()){
                if(taskField.f_isoutwork == 1 && !taskField.f_fieldname.equals(F_ZDKZXX) && !taskField.f_fieldname.equals(F_FWKZXX)
                        && taskField.f_metadata.contains("{f_sfydjzl}=='2'"))
                    haoyaoFields.add(taskField);
            }
        }

        // Replaces the field list set earlier by initDatas.
        configTaskWyxxAdapter.setDatas(haoyaoFields);

    }

    /**
     * Created anew for each tip click and kept so the result callback can dismiss it.
     */
    private KzInfoDialog jzdDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zdtipTv:
                String zdJsonString = null;
                if(tuban != null){
                    Iterator<TaskField> iterator = tuban.getTaskFields().iterator();
                    while (iterator.hasNext()){
                        TaskField taskField = iterator.next();
                        if(taskField.f_fieldname.equals(F_ZDKZXX)){
                            zdJsonString = (String) taskField.getValue();
                            break;
                        }
                    }
                }
                KZInfoBean zdinfoBean = null;
                if(!TextUtils.isEmpty(zdJsonString)){
                    try {
                        zdinfoBean = JSON.parseObject(zdJsonString, KZInfoBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showJzdDialog(true, zdinfoBean);
                break;
            case R.id.fwtipTv:
                String fwJsonString = null;
                if(tuban != null){
                    Iterator<TaskField> iterator = tuban.getTaskFields().iterator();
                    while (iterator.hasNext()){
                        TaskField taskField = iterator.next();
                        if(taskField.f_fieldname.equals(F_FWKZXX)){
                            fwJsonString = (String) taskField.getValue();
                            break;
                        }
                    }
                }
                KZInfoBean fwinfoBean = null;
                if(!TextUtils.isEmpty(fwJsonString)){
                    try {
                        fwinfoBean = JSON.parseObject(fwJsonString, KZInfoBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showJzdDialog(false, fwinfoBean);
                break;
        }
    }

    /**
     * Fields holding the JSON for the two KzInfoDialog variants; both are left out of the field
     * list when setZs(false) runs.
     */
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_FWKZXX = "f_fwkzxx";

    /**
     * The result string is stored in the field chosen by isZd, the record is saved by f_id, and
     * the dialog closes; when tuban is null, the dialog stays open.
     */
    private void showJzdDialog(boolean isZd, KZInfoBean jsonString) {
        jzdDialog = new KzInfoDialog(getActivity(), isZd, jsonString);
        jzdDialog.setListener(new KzInfoDialog.KzInfoDialogListener() {
            @Override
            public void onResult(String result) {
                if(tuban != null){
                    for(TaskField taskField : tuban.getTaskFields()){
                        if(isZd ? taskField.f_fieldname.equals(F_ZDKZXX) : taskField.f_fieldname.equals(F_FWKZXX)) {
                            taskField.setValue(result);
                            break;
                        }
                    }

                    // 更新数据库.
                    dataManager.updateData(tuban, "f_id=?", new String[]{fieldKeyValue.get(F_ID)});

                    jzdDialog.dismiss();

                }
            }
        });
        jzdDialog.show();
    }

    /**
     * Swaps in another record, takes a new snapshot of its outwork values and fills the views
     * again; it needs onCreateView to have run.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        orginValues.clear();
        for(TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
        }
        initDatas();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(signResultReciver != null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

}
