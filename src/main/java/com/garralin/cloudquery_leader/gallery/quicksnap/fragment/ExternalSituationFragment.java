/*
 * Shows and edits one gallery's text fields and its recorded clips. The layout switches between
 * two sets of rows based on gallery type 908, and online preview mode locks editing. onCreateView
 * inflates the layout, registers the broadcast receivers, binds views and builds the clip adapter
 * in initView, then fills fields and loads clips in initDatas. Each tap on a clip plays it through
 * AudioPlayer, downloading and caching the file first when there is no local copy; isPlay,
 * playMedia and animationDrawable are shared across all rows. The orgin* fields hold a snapshot of
 * the gallery that checkChange compares against; save writes the fields back, and saveOk takes a
 * fresh snapshot.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap.fragment;

import app.recycler.ItemViewHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.SnapTypeActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.ChooseSdxzActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.CommonAdapter;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import app.db2.TaskDao;
import app.dialog.SelectPopup;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


public class ExternalSituationFragment extends BaseWithAudioFragment implements View.OnClickListener {

    /**
     * Passes broadcast results into onActivityResult, using the broadcast intent itself as the
     * result data. Any extras that onActivityResult reads, such as typeName or sdxz, must
     * therefore travel on that broadcast.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra. If either code is absent, the broadcast is dropped; for
            // example, an intent carrying only request_code 1009 does nothing.
            int requestCode = intent.getIntExtra("request_code",-9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            if(requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Created and registered in registOnActivityResultReceiver on each onCreateView, and
     * unregistered in onDestroyView.
     */
    private ActivityResultReceiver activityResultReceiver;
    private SignResultReceiver signResultReciver;

    private View rootView;
    private LinearLayout snapNameLl;
    private View snapNameDiver;
    private TextView headerName;
    private EditText gallerynameEdt;
    private EditText placeNameEdt;
    private LinearLayout typeNameP;
    private View typeNameDivider;
    private TextView headerType;
    private TextView typeName;
    /**
     * Request code for SnapTypeActivity; onActivityResult matches it to fill typeName from the
     * typeName extra.
     */
    private static final int TYPE_SELECT = 1009;

    private View descP;
    private TextView headerDesc;
    private EditText descTv;
    private TextView snap2task;

    private View sdxzP;
    private View sdxzDivider;
    private TextView sdxzTv;
    /**
     * Request code for ChooseSdxzActivity; onActivityResult matches it to fill sdxzTv from the
     * sdxz extra.
     */
    private static final int TYPE_SDXZ = 1010;

    private View wyhcjlP;
    private EditText wyhcjlEt;
    private View wyhcjlDivider;

    private ImageView dikuaiImg;
    private CommonAdapter<Media> audioAdapter;
    private RecyclerView audioRecordRecycler;
    /**
     * Set by addAudio, by a confirmed delete and by checkChange when a field differs from its
     * snapshot. Only saveOk clears it.
     */
    private boolean isChange;
    /**
     * The clip most recently started by a tap. Together with isPlay, it decides whether a tap on a
     * row stops playback or starts it.
     */
    private Media playMedia;
    private boolean isPlay;

    /**
     * Cap in seconds on a clip's length when getAudioLenght sizes its bar; longer clips get the
     * full width.
     */
    public static final int MaxAudioTime = 180;
    /**
     * Animation of the last bound row whose media has isStart set. All rows share it, so stopping
     * it only affects that one row's icon.
     */
    private AnimationDrawable animationDrawable;


    private View signP;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signIcon;
    private ImageView signImg;

    private LinearLayout bottomAction;

    /**
     * Buffer passed to the TaskDao and SurveyLogic calls. Its text is read back into toasts, or
     * into the IOException, after a call reports failure.
     */
    private StringBuffer error = new StringBuffer();

    private Gallery gallery;
    /**
     * Handed to audioAdapter.setItems. The code changes this list and then calls
     * notifyDataSetChanged to redraw the rows.
     */
    private List<Media> audioMedias = new ArrayList<>();

    private String originSdxz;
    private String originWyhcjl;
    private String originSign;

    /**
     * Snapshot of the gallery's values taken by initDatas and setOrginGallery. checkChange and
     * checkChangeWithoutAudio compare the current field text against it.
     */
    private String orginName;
    private String orginDesc;
    private String orginEditName;
    private String orginTypeName;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private ScrollLayout scrollLayout;
    /**
     * Copied from the gallery in the constructor. 908 selects the task rows in initView and the
     * task fields in initDatas; with the empty constructor it stays 0.
     */
    private int GALLERY_TYPE;

    /**
     * Action filter for signResultReciver, registered as not exported.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";


    private LinearLayout xzqExternalLl;
    private TextView xzqTv;
    private View xzqExternalDiver;

    private LinearLayout tasknameExternalLl;
    private TextView tasknameTv;
    private View tasknameExternalDiver;

    private LinearLayout tbbhExternalLl;
    private TextView tbbhTv;
    private View tbbhExternalDiver;
    /**
     * Rows shown only when GALLERY_TYPE is 908 and hidden otherwise. initView clears the list
     * before refilling it, so a second view creation does not add duplicates.
     */
    private List<View> taskViews = new ArrayList<>();

    private boolean mIsOnlinePreview = false;//是否是在线浏览

    /**
     * Leaves gallery null. initDatas then fills no fields, and saveOk does nothing.
     */
    public ExternalSituationFragment() {
        // Required empty public constructor
    }

    /**
     * The gallery must be non-null, because its type is read here.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ExternalSituationFragment(ScrollLayout scrollLayout, Gallery gallery, boolean isOnlinePreview) {
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.GALLERY_TYPE = gallery.getGalleryType();
        this.mIsOnlinePreview = isOnlinePreview;
    }

    private void choseType(){
                TypeSelectDialog selectDialog = new TypeSelectDialog(getActivity(), R.style.ActionSheetDialogStyle);
                selectDialog.setSelection(6,typeName.getText().toString());
                selectDialog.setOnSelectListener(new TypeSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String result) {
                        typeName.setText(result);
                    }
                });
                selectDialog.show();
    }

    /**
     * screenWidth - audioMaxLength cancels to dip2px(150), so the width is dip2px(50) +
     * (dip2px(150) / 180) * min(time, 180), the share per second computed in floating point. For
     * example, if dip2px(150) is 450 px and dip2px(50) is 150 px, each second adds 2.5 px, and a
     * 60 s clip is 150 + 150 = 300 px wide.
     */
    private int getAudioLenght(long audioTime){
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int audioMaxLength = screenWidth - DensityUtil.dip2px(getActivity(),150);
        long audioTime2 = audioTime > MaxAudioTime?MaxAudioTime:audioTime;
        return  DensityUtil.dip2px(getActivity(),50) + (int) ((screenWidth - audioMaxLength) / (float) MaxAudioTime * audioTime2);
    }

    private void hntzzChoseType(){
        TaskField tf = new TaskField();
        tf.f_diclevel = 1;
        tf.value = typeName.getText().toString();

        List<EnumDomain> datas = EnumDataManager.getInstance().getEnumDomains(100028, tf.f_diclevel);

        if (CollectionUtil.isNotEmpty(datas)) {
            Collections.sort(datas, new Comparator<EnumDomain>() {
                @Override
                public int compare(EnumDomain o1, EnumDomain o2) {
                    return o1.f_level - o2.f_level;
                }
            });
            List<SelectBean> selectBeans = new ArrayList<>();
            for (EnumDomain ed: datas) {
                selectBeans.add(new SelectBean(String.valueOf(ed.f_id), ed.f_name, ed.f_name.equals(tf.value), ed.f_level));
            }

            SelectPopup dialog = new SelectPopup(this.getActivity(),tf, 0,selectBeans);
            dialog.setOnSelectListener(new SelectPopup.OnSelectListener() {
                @Override
                public void onSelect(TaskField field, SelectBean bean) {
                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(bean.id));
                    gallery.setType(enumDomain.f_code);
                    orginTypeName = bean.name;
                    typeName.setText(bean.name);
                }
            });

            dialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
        else{
            ToastUtil.showMsgInCenterLong(getActivity(), "没有找到类型字典");
        }
    }

    /**
     * Must run after initView, because it writes into the bound views and notifies audioAdapter.
     */
    private void initDatas(){
        // A null gallery leaves every field empty, but the dictionary below is still initialised.
        if (gallery != null) {
            //如果是在线浏览，则直接显示原有数据，不允许编辑
            if (mIsOnlinePreview) {
                gallerynameEdt.setEnabled(false);
                placeNameEdt.setEnabled(false);
                typeName.setEnabled(false);
                descTv.setEnabled(false);
                typeNameP.setEnabled(false);
            } else {
                gallerynameEdt.setEnabled(true);
                placeNameEdt.setEnabled(true);
                typeName.setEnabled(true);
                descTv.setEnabled(true);
                typeNameP.setEnabled(true);
            }

            // Only a non-empty name replaces the text and orginName, so an empty name leaves
            // orginName as it was (null on first load).
            if (gallery.getName() != null && !gallery.getName().toString().equals("")) {
                placeNameEdt.setText(gallery.getName());
                orginName = gallery.getName();
            }
            descTv.setText(gallery.getDesc());
            orginDesc = gallery.getDesc();

            typeName.setText(gallery.getType());
            orginTypeName = gallery.getType();

            gallerynameEdt.setText(gallery.getGalleryName());
            orginEditName = gallery.getGalleryName();

            // Only type 908 has the task rows that these three fields fill.
            if (GALLERY_TYPE == 908) {
                tbbhTv.setText(gallery.getTbbh());
                xzqTv.setText(gallery.getXzqmc());
                tasknameTv.setText(gallery.getTaskType());
            }

            // Cleared first so that a repeated load does not duplicate clips.
            audioMedias.clear();
            if (mIsOnlinePreview) {
                //在线浏览，直接取出相应的录音
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        // Only media of type 3 go into the clip list.
                        if (media.getType() == 3) {
                            audioMedias.add(media);
                        }
                    }

                    // Orders the clips by their time values, compared as strings in ascending
                    // order.
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(Media o1, Media o2) {
                            String t1 = StringUtil.getString(o1.getTime(), "null", "");
                            String t2 = StringUtil.getString(o2.getTime(), "null", "");
                            return t1.compareTo(t2);
                        }
                    });
                    // The guard matters only if this runs before initRecycler; onCreateView builds
                    // the adapter first.
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Loads the gallery's type-3 media in ascending order into audioMedias. A false
                // return shows a toast with the collected error and leaves the rows unrefreshed.
                if (!TaskDao.getInstance(getActivity()).loadMediaByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                } else {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        //初始化字典
        EnumDataManager.init(getActivity(), PubDef.APP_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Sets up a vertical clip list that keeps up to 50 off-screen rows in its view cache. Each
     * bound row gets its width, its seconds label, and tap and long-press listeners.
     */
    private void initRecycler(){
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout){

            @Override
            protected void convert(ItemViewHolder holder, final Media audio, int position) {
                final LinearLayout timeLayout = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    //在线浏览，长按操作无效
                    timeLayout.setLongClickable(false);
                } else {
                    timeLayout.setLongClickable(true);
                }
                final ImageView ivTime = (ImageView) holder.getView(R.id.audio_img);
                final TextView timeTv = (TextView) holder.getView(R.id.time_tv);
                if (audio != null) {
                    // Bar width comes from getAudioLenght, with a 35 dp height and a 10 dp left
                    // margin. The label shows the length in seconds followed by ″.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLayout.setLayoutParams(layoutParams);
                    timeTv.setText(audio.getTimeLength() + "″");
                }
                // The icon's drawable must be an AnimationDrawable. The started row becomes the
                // shared animationDrawable, so a redraw after a tap animates the right row.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) ivTime.getDrawable();
                    animationDrawable.start();
                }

                timeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A second tap on the playing clip (same object, not just equal) stops it.
                        // It resets the icon to its first frame, stops the player, clears isPlay
                        // and redraws.
                        if (isPlay && playMedia != null && playMedia == audio) {
                            audio.setStart(false);

                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            // Any other tap first stops the old icon and marks only the tapped
                            // clip as started. The redraw then rebinds that row, which starts its
                            // animation.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media audio2 : audioMedias) {
                                if (audio2 == audio) {
                                    audio2.setStart(true);
                                } else {
                                    audio2.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = audio;
                            // Preview mode plays the download URL directly; otherwise the stored
                            // local path is used.
                            String path = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();

                            // This amounts to: preview mode, or a non-empty local path. Either way
                            // the path can be played at once, and completion resets the clip's
                            // flag.
                            if (mIsOnlinePreview || (!mIsOnlinePreview && (audio.getLocalPath() != null && !audio.getLocalPath().equals("")))) {
                                AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        audio.setStart(false);
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay = false;
                                        }
                                    }
                                });
                            } else {
                                audio.getDownloadUrl();
                                // With no local copy, the map step builds the target file,
                                // resolves a URL and downloads into the file, returning it on
                                // success; a failure throws, which routes to the error consumer.
                                Observable.just(1)
                                        .map(new Function<Integer, File>() {
                                            @Override
                                            public File apply(Integer integer) throws Exception {
                                                // The cache file is GALLERY_DIR_PATH/<gallery
                                                // id>/<media id>.mp3, and its directory is created
                                                // if missing. createNewFile leaves any existing file
                                                // as it is.
                                                File fileDir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                                if(!fileDir.exists()){
                                                    fileDir.mkdirs();
                                                }
                                                File file = new File(fileDir.getAbsolutePath(), audio.getId() + ".mp3");
                                                file.createNewFile();
                                                // Uses the server path when set, and the download
                                                // URL otherwise. getObsUrl resolves it, and an empty
                                                // result falls back to that same path.
                                                String serverPath = TextUtils.isEmpty(audio.getServerpath()) ? audio.getDownloadUrl() : audio.getServerpath();
                                                String url = ((SurveyApp)getActivity().getApplication()).getSurveyLogic().getObsUrl(serverPath,error);
                                                if(TextUtils.isEmpty(url)){
                                                    url = serverPath;
                                                }
                                                if (((SurveyApp)getActivity().getApplication()).getSurveyLogic().downloadSamllFile(file, error, url)) {
                                                    return file;
                                                }
                                                // A failed download removes the empty file and
                                                // reaches the error consumer below with its error.
                                                file.delete();
                                                throw new IOException(error.toString());
                                            }
                                        })
                                        .compose(RxJavaUtil.transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) throws Exception {
                                                // Stores the new path on the media and in TaskDao,
                                                // so the next tap takes the direct-play branch. A
                                                // failed database write only shows a toast; playback
                                                // still goes ahead.
                                                audio.setLocalPath(file.getAbsolutePath());
                                                if(!TaskDao.getInstance(getActivity()).updateMediaLocalPath(audio.getId(), file.getAbsolutePath(), error)){
                                                    Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                                }
                                                AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mediaPlayer) {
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
                                                // Resets the clip, its icon and isPlay, and redraws
                                                // so no row stays animated. Then it shows the
                                                // failure message.
                                                audio.setStart(false);
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                }
                                                isPlay = false;
                                                if (audioAdapter != null) {
                                                    audioAdapter.notifyDataSetChanged();
                                                }
                                                Toast.makeText(getActivity(),throwable.getMessage(),Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }
                    }
                });

                // A long press asks for confirmation. A confirmed delete goes through TaskDao,
                // passing whether the gallery type differs from 908.
                timeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showComfrimDlg("是否删除该语音？", new com.garralin.cloudquery_leader.view.HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();

                                if (TaskDao.getInstance(getActivity()).deleteMediaById(audio.getId(),gallery, gallery.getId(), true,gallery.getGalleryType() != 908,
                                        error)) {
                                    // The clip leaves the list only after TaskDao reports success;
                                    // on failure the list is unchanged and the error is shown.
                                    audioMedias.remove(audio);
                                    isChange = true;
                                    if (audioAdapter != null) {
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                }
                                else{
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Returning true consumes the long press, so no tap (play) follows when
                        // the finger lifts.
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                timeLayout.setLongClickable(!mIsOnlinePreview);
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Needs rootView already inflated. It binds every view, sets labels by role, attaches
     * listeners, builds the clip list and picks rows by gallery type.
     */
    private void initView() {
        snapNameLl = rootView.findViewById(R.id.snap_name_ll);
        snapNameDiver = rootView.findViewById(R.id.snap_name_diver);
        headerName = rootView.findViewById(R.id.header_name);
        gallerynameEdt = rootView.findViewById(R.id.gallery_name_edt);
        placeNameEdt = rootView.findViewById(R.id.place_name_tv);
        typeNameP = rootView.findViewById(R.id.type_name_p);
        typeNameDivider = rootView.findViewById(R.id.type_name_divier);
        headerType = rootView.findViewById(R.id.header_type);
        typeName = rootView.findViewById(R.id.type_name);
        descP = rootView.findViewById(R.id.descP);
        headerDesc = rootView.findViewById(R.id.tv_desc);
        descTv = rootView.findViewById(R.id.desc_tv);
        snap2task = rootView.findViewById(R.id.snap_2_task);

        sdxzP = rootView.findViewById(R.id.sdxz_p);
        sdxzDivider = rootView.findViewById(R.id.sdxz_divider);
        sdxzTv = rootView.findViewById(R.id.sdxz_tv);

        wyhcjlP = rootView.findViewById(R.id.wyhcjl_p);
        wyhcjlEt = rootView.findViewById(R.id.wyhcjl_et);
        wyhcjlDivider = rootView.findViewById(R.id.wyhcjl_divider);
        // Role id "10007" gets its own header texts and hint, and the snap-to-task button is
        // hidden; every other role shows it.
        if("10007".equals(((SurveyApp) getActivity().getApplication()).getRoleId())) {
            headerName.setText("线索名称：");
            headerType.setText("违法类型：");
            typeName.setHint("请选择违法类型");
            headerDesc.setText("线索描述：");
            snap2task.setVisibility(View.GONE); // 隐藏
        } else {
            headerName.setText(R.string.kpmc);
            headerType.setText("快拍类型：");
            typeName.setHint("请选择快拍类型");
            headerDesc.setText("外业描述：");
            snap2task.setVisibility(View.VISIBLE); // 显示
        }

        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        signView.setOnClickListener(this);

        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        // Builds audioAdapter here, before onCreateView calls initDatas, which notifies it.
        initRecycler();

        sdxzP.setOnClickListener(this);
        typeNameP.setOnClickListener(this);
        snap2task.setOnClickListener(this);

        // Runs on every layout pass and treats the keyboard as shown when the area below the
        // visible frame is over a third of the root height. For example, with root 1920 px and
        // visible bottom 1100, the gap is 820 > 640, so it is shown.
        gallerynameEdt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int screenHeight = getActivity().getWindow().getDecorView()
                        .getRootView().getHeight();

                int heightDifference = screenHeight - r.bottom;

                boolean isBaordShow = (heightDifference > screenHeight / 3);

                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isBaordShow);
                }
            }
        });

        xzqExternalLl = rootView.findViewById(R.id.xzq_external_ll);
        xzqTv = rootView.findViewById(R.id.xzq_tv);
        xzqExternalDiver = rootView.findViewById(R.id.xzq_external_diver);

        tasknameExternalLl = rootView.findViewById(R.id.taskname_external_ll);
        tasknameTv = rootView.findViewById(R.id.taskname_tv);
        tasknameExternalDiver = rootView.findViewById(R.id.taskname_external_diver);

        taskViews.clear();
        tbbhExternalLl = rootView.findViewById(R.id.tbbh_external_ll);
        tbbhTv = rootView.findViewById(R.id.tbbh_tv);
        tbbhExternalDiver = rootView.findViewById(R.id.tbbh_external_diver);
        taskViews.add(tbbhExternalLl);
        taskViews.add(tbbhTv);
        taskViews.add(tbbhExternalDiver);

        taskViews.add(sdxzP);
        taskViews.add(sdxzDivider);

        taskViews.add(wyhcjlP);
        taskViews.add(wyhcjlDivider);

        taskViews.add(signP);

        // Type 908 shows the task rows and hides the name, type and description rows; every other
        // type does the reverse.
        if(GALLERY_TYPE == 908){
            for(View v : taskViews){
                v.setVisibility(View.VISIBLE);
            }
            snapNameLl.setVisibility(View.GONE);
            snapNameDiver.setVisibility(View.GONE);
            typeNameP.setVisibility(View.GONE);
            typeNameDivider.setVisibility(View.GONE);
            descP.setVisibility(View.GONE);
        }
        else{
            for(View v : taskViews){
                v.setVisibility(View.GONE);
            }
            snapNameLl.setVisibility(View.VISIBLE);
            snapNameDiver.setVisibility(View.VISIBLE);
            typeNameP.setVisibility(View.VISIBLE);
            typeNameDivider.setVisibility(View.VISIBLE);
            descP.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both receivers are registered as not exported, so broadcasts from other apps do not reach
     * them.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);

        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Two-button confirmation dialog; the listener gets the negative and positive clicks. The size
     * fractions 0.85 and 0.22 are applied after show.
     */
    private void showComfrimDlg(String msg, com.garralin.cloudquery_leader.view.HighlightMessageDialog.HighlightDialogListener listener) {
        com.garralin.cloudquery_leader.view.HighlightMessageDialog dialog = new com.garralin.cloudquery_leader.view.HighlightMessageDialog(getActivity(), null, msg, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否","是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    @Override
    public void addAudio(Media audio) {
        audioMedias.add(audio);
        isChange = true;
        if (audioAdapter != null) {
            for(Media media :  audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkChange() {
        if (gallerynameEdt.getText() != null && !gallerynameEdt.getText().toString().equals("")
                && !gallerynameEdt.getText().toString().equals(orginEditName)) {
            isChange = true;
        }
        if (placeNameEdt.getText() != null && !placeNameEdt.getText().toString().equals("")
                && !placeNameEdt.getText().toString().equals(orginName)) {
            isChange = true;
        }
        if (!descTv.getText().toString().equals(orginDesc)) {
            isChange = true;
        }
        if (!typeName.getText().toString().equals(orginTypeName)) {
            isChange = true;
        }
        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        if (gallerynameEdt.getText() != null && !gallerynameEdt.getText().toString().equals("")
                && !gallerynameEdt.getText().toString().equals(orginEditName)) {
            return true;
        }
        if (placeNameEdt.getText() != null && !placeNameEdt.getText().toString().equals("")
                && !placeNameEdt.getText().toString().equals(orginName)) {
            return true;
        }
        if (!descTv.getText().toString().equals(orginDesc)) {
            return true;
        }
        if (!typeName.getText().toString().equals(orginTypeName)) {
            return true;
        }

        return false;
    }

    public EditText getPlaceNameEdt() {
        return placeNameEdt;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TYPE_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                String type = data.getStringExtra("typeName");
                if (type == null) {
                    return;
                }
                typeName.setText(type);
            }
        } else if (requestCode == TYPE_SDXZ) {
            if (resultCode == Activity.RESULT_OK) {
                String sdxz = StringUtil.getString(data.getStringExtra("sdxz"), "");
                sdxzTv.setText(sdxz);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int requestCode;
        switch (view.getId()) {
            case R.id.sign_view:
                startActivity(new Intent(getActivity(), SignActivity.class));
                return;
            case R.id.sdxz_p:
                intent = new Intent(getActivity(), ChooseSdxzActivity.class);
                intent.putExtra("sdxz", sdxzTv.getText().toString());
                requestCode = TYPE_SDXZ;
                break;
            // The host must be MainActivity. The detail page runs beforeSnapToTaskSave before the
            // snap-to-task page is shown for this gallery.
            case R.id.snap_2_task:
                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().beforeSnapToTaskSave();
                ((MainActivity) getActivity()).pageManager.getSnapToTaskMgr().showLayout(gallery);
                return;
            case R.id.type_name_p:
                intent = new Intent(getActivity(), SnapTypeActivity.class);
                intent.putExtra("type", typeName.getText().toString());
                requestCode = TYPE_SELECT;
                break;
            default:
                return;
        }
        // The request code also travels as the request_code extra, the same key that
        // ActivityResultReceiver reads.
        intent.putExtra("request_code", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_external_situation, container, false);
        registOnActivityResultReceiver();
        initView();
        initDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public boolean save(Gallery gallery) {
        if (gallerynameEdt.getText() != null && !gallerynameEdt.getText().toString().equals("")) {
            gallery.setGalleryName(gallerynameEdt.getText().toString());
        }
        if (placeNameEdt.getText() != null && !placeNameEdt.getText().toString().equals("")) {
            gallery.setName(placeNameEdt.getText().toString());
        }
        gallery.setDesc(descTv.getText().toString());
        gallery.setType(typeName.getText().toString());
        return true;
    }

    /**
     * Snapshots the gallery held here and clears isChange. After save on that same object,
     * checkChange then returns false until something differs again.
     */
    public void saveOk(){
        if(gallery != null){
            setOrginGallery(gallery);
            isChange = false;
        }
    }

    /**
     * Needs the view created, because descTv is set in initView.
     */
    public void setDesc(String desc){
        descTv.setText(desc);
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery.getName() != null && !gallery.getName().toString().equals("")) {
            orginName = gallery.getName();
        }
        orginDesc = gallery.getDesc();
        orginTypeName = gallery.getType();
        orginEditName = gallery.getGalleryName();
    }

    /**
     * Before onCreateView binds the field, the name is ignored rather than failing.
     */
    public void setPlaceName(String name){
        if(placeNameEdt != null) {
            placeNameEdt.setText(name);
        }
    }
}
