/*
 * Shows and edits one Gallery record and its voice recordings inside a host screen. The
 * constructor stores the gallery, the preview flag and the UiManager, and onCreateView then
 * registers two broadcast receivers, binds views in initView, and fills them in initDatas.
 * initDatas also snapshots the loaded values into the orgin* fields, which checkChange and
 * checkChangeWithoutAudio compare against, and which saveOk refreshes after the host saves. Audio
 * rows play on tap, first downloading any recording that has no local file, and are deleted on
 * long press. Picker results come back through onActivityResult, either directly or forwarded by
 * ActivityResultReceiver.
 */
package com.garralin.cloudquery_gansu.gallery.quicksnap.fragment;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.SignActivity;
import com.garralin.cloudquery_gansu.SnapTypeActivity;
import com.garralin.cloudquery_gansu.UiManager;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_gansu.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_gansu.gallery.ChooseSdxzActivity;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.bean.Media;
import com.garralin.cloudquery_gansu.gallery.record.AudioPlayer;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.view.ActionSheetDialog;
import com.garralin.cloudquery_gansu.view.ConfirmDialog2;
import com.garralin.cloudquery_gansu.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.a.e;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.i;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps two copies of the editable state: the live text in the bound views, and the orgin*
 * snapshot. Together they drive change detection. The shared isChange flag also records audio
 * additions and deletions, which the snapshot does not cover.
 */
public class ExternalSituationFragment extends BaseWithAudioFragment implements View.OnClickListener {
    private View rootView;
    private ScrollLayout scrollLayout;
    private Gallery gallery;
    private LinearLayout snapNameLl;
    private View snapNameDiver;
    private EditText gallerynameEdt;
    private EditText placeNameEdt;
    /**
     * Copied from the gallery in the constructor and stays 0 when the no-argument constructor is
     * used. The value 908 selects the task layout in initView and fills the task fields in
     * initDatas.
     */
    private int GALLERY_TYPE;
    private LinearLayout typeNameP;
    private View typeNameDivider;
    private TextView typeName;
    private LinearLayout type_name_dilei;
    private View type_dilei_divier;
    private TextView type_dilei;
    private View descP;
    private EditText descTv;
    private View sdxzP;
    private View sdxzDivider;
    private TextView sdxzTv;
    private View wyhcjlP;
    private EditText wyhcjlEt;
    private View wyhcjlDivider;
    private View signP;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;

    private BaseFragment.OnKeyBoardLister KeyBoardLister;
    private RecyclerView audioRecordRecycler;
    private LinearLayout bottomAction;
    private AnimationDrawable animationDrawable;
    /**
     * isPlay and playMedia together mark which row is playing. A tap on that same media object
     * while isPlay is true stops playback instead of restarting it.
     */
    private boolean isPlay;
    /**
     * Once set, this flag stays true until saveOk clears it. It is set by addAudio, by an audio
     * deletion, or by checkChange finding a difference in a text field.
     */
    private boolean isChange;
    /**
     * Snapshot of the last loaded or saved values. orginName is only overwritten by a non-empty
     * name, so it can stay null when the gallery had no name.
     */
    private String orginName;
    private String orginEditName;
    private String orginDesc;
    private String orginTypeName;
    private String orginDiLei;
    private Media playMedia;
    private String originSdxz;
    private String originWyhcjl;
    private String originSign;
    /**
     * This single list instance is handed to the adapter in initRecycler. It is therefore only
     * changed in place (clear, add, remove), followed by notifyDataSetChanged.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private com.wenld.multitypeadapter.a_2<Media> audioAdapter;
    /**
     * Passed as an output buffer to database and download calls, and its text is shown in toasts
     * when a call reports failure.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * When true, all fields are disabled, audio comes from the gallery's online media list,
     * playback uses download URLs directly, and long-press deletion is turned off.
     */
    private boolean mIsOnlinePreview;
    private String mChooseSplitStr = "/";
    protected UiManager mUiMgr;

    /**
     * Upper bound, in seconds, used by getAudioLenght; longer recordings are drawn at the same
     * width as a 180-second one.
     */
    public static final int MaxAudioTime = 180;
    private TextView snap2task;
    private LinearLayout xzqExternalLl;
    private View xzqExternalDiver;
    private LinearLayout tasknameExternalLl;
    private View tasknameExternalDiver;
    private LinearLayout tbbhExternalLl;
    private View tbbhExternalDiver;
    /**
     * Views shown only when GALLERY_TYPE is 908 and hidden otherwise. The list is rebuilt on each
     * initView call.
     */
    private List<View> taskViews = new ArrayList<>();
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int TYPE_SELECT = 1009;
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private SignResultReceiver signResultReciver;
    private TextView xzqTv;
    private TextView tbbhTv;
    private TextView tasknameTv;
    private static final int TYPE_SDXZ = 1010;
    private ActivityResultReceiver activityResultReceiver;

    /**
     * Needs initView to have run first, because it writes into the bound views. With a null
     * gallery it does nothing, so the views keep their layout defaults.
     */
    private void initDatas() {

        if (gallery != null) {
            // Preview mode locks every editable field and both picker rows; edit mode unlocks
            // them.
            if (!mIsOnlinePreview) {
                placeNameEdt.setEnabled(true);
                gallerynameEdt.setEnabled(true);
                typeName.setEnabled(true);
                descTv.setEnabled(true);
                typeNameP.setEnabled(true);
                type_dilei.setEnabled(true);
                type_name_dilei.setEnabled(true);
            } else {
                placeNameEdt.setEnabled(false);
                gallerynameEdt.setEnabled(false);
                typeName.setEnabled(false);
                descTv.setEnabled(false);
                typeNameP.setEnabled(false);
                type_dilei.setEnabled(false);
                type_name_dilei.setEnabled(false);

            }
            // An empty name leaves both the edit text and orginName untouched. This matches save
            // and setOrginGallery, which also skip empty names.
            if (gallery.getName() != null && !gallery.getName().toString().equals("")) {
                placeNameEdt.setText(gallery.getName());
                orginName = gallery.getName();
            }
            descTv.setText(gallery.getDesc());
            orginDesc = gallery.getDesc();

            typeName.setText(gallery.getType());
            type_dilei.setText(gallery.getDiLei());
            // The land-class row and its divider are shown only for this one type string;
            // onActivityResult applies the same rule after a new type is picked.
            if (gallery.getType().equals("自然资源分类调查")) {
                type_name_dilei.setVisibility(View.VISIBLE);
                type_dilei_divier.setVisibility(View.VISIBLE);
            } else {
                type_name_dilei.setVisibility(View.GONE);
                type_dilei_divier.setVisibility(View.GONE);
            }
            orginTypeName = gallery.getType();
            orginDiLei = gallery.getDiLei();
            gallerynameEdt.setText(gallery.getGalleryName());
            orginEditName = gallery.getGalleryName();

            // The task-specific text fields are only filled for type 908; for other types they
            // keep their layout text and are hidden by initView.
            if (GALLERY_TYPE == 908) {
                tbbhTv.setText(gallery.getTbbh());
                xzqTv.setText(gallery.getXzqmc());
                tasknameTv.setText(gallery.getTaskType());
            }

            // Cleared first so that calling this again does not duplicate rows.
            audioMedias.clear();
            if (mIsOnlinePreview) {
                // Only media with type 3 are kept from the online list, and they are then sorted
                // by their time strings.
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media.getType() == 3)
                            audioMedias.add(media);
                    }
                    Collections.sort(audioMedias, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareByTime((Media) lhs, (Media) rhs);
                        }

                        private int compareByTime(Media lhs, Media rhs) {
                            // Ordering uses String.compareTo on the values StringUtil.getString
                            // returns, so it is lexical. For example, "09" sorts before "10", but
                            // "9" sorts after "10".
                            return StringUtil.getString(lhs.getTime(), "null", "").compareTo(
                                    StringUtil.getString(rhs.getTime(), "null", ""));
                        }
                    });

                    // initRecycler runs inside initView before this method, so the adapter is
                    // normally present here.
                    if (audioAdapter != null)
                        audioAdapter.notifyDataSetChanged();
                }
            } else {
                // audioMedias and error are passed in as outputs. A true result refreshes the
                // rows; a false result shows a toast with the collected error text.
                if (GalleryDbManager.getInstance(getActivity())
                        .getMedias(gallery.getId(), 3,
                                SortType.Asc, audioMedias, error)) {
                    if (audioAdapter != null)
                        audioAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "获取语音失败：" + error.toString(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called from initView, so the adapter exists before initDatas fills the list. The cache of 50
     * item views keeps bound rows and their listeners around while scrolling.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        // The overridden bind method runs for every row. It sizes the bubble, shows the length,
        // and attaches the tap-to-play and long-press-to-delete listeners for that row's media.
        audioAdapter = new com.wenld.multitypeadapter.a_2<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void a(e holder, final Media media, int position) {
                LinearLayout timeLengthLl = holder.a(R.id.time_length);
                if (mIsOnlinePreview) {
                    timeLengthLl.setLongClickable(false);
                } else {
                    timeLengthLl.setLongClickable(true);
                }
                ImageView audioIcon = holder.a(R.id.audio_img);
                TextView timeLengthTv = holder.a(R.id.time_tv);
                if (media != null) {
                    // Bubble width comes from getAudioLenght, and the height is fixed at 35dp with
                    // a 10dp left margin. For example, a 60-second clip gets a wider bubble than a
                    // 10-second one, up to the 180-second cap.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()),
                            DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLengthLl.setLayoutParams(layoutParams);
                    timeLengthTv.setText(media.getTimeLength() + "″");
                }
                // animationDrawable is one shared field, so it always refers to the icon of the
                // last row bound in the started state. That is the icon the stop paths below reset
                // to frame 0.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) audioIcon.getDrawable();
                    animationDrawable.start();
                }
                timeLengthLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row that is already playing stops the player, clears its
                        // start flag and marks nothing as playing.
                        if (isPlay && playMedia != null && playMedia == media) {
                            media.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            // Otherwise, any running icon animation is reset and exactly one
                            // media, matched by reference, is marked started. The previous
                            // playback is then stopped and the rows are rebound, which starts the
                            // animation on the tapped row.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media nMedia : audioMedias) {
                                if (nMedia == media)
                                    nMedia.setStart(true);
                                else
                                    nMedia.setStart(false);
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = media;
                            // The path is the download URL in preview mode, otherwise the local
                            // file path.
                            String path = mIsOnlinePreview ? media.getDownloadUrl() : media.getLocalPath();
                            // In edit mode, a recording with no local path is fetched first. The
                            // downloaded file is recorded as its local path, so later taps play
                            // from disk.
                            if (!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))) {
                                //路径为空去下载
                                String downpath = media.getDownloadUrl();
                                i.a(1)
                                        .c(new Function<Integer, File>() {
                                            @Override
                                            public File apply(Integer positon) throws IOException {

                                                // The file goes under GALLERY_DIR_PATH/<gallery
                                                // id>/<media id>.mp3. The parent directory is
                                                // created when missing, and an empty file is created
                                                // before downloading into it.
                                                File parent = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                                if (!parent.exists()) {
                                                    parent.mkdirs();
                                                }
                                                File file = new File(parent.getAbsolutePath(), media.getId()
                                                        + ".mp3");
                                                file.createNewFile();

                                                // The server path is preferred over the download
                                                // URL. If getObsUrl returns an empty string, the raw
                                                // path itself is used as the download address.
                                                String path = TextUtils.isEmpty(media.getServerpath()) ? media.getDownloadUrl() : media.getServerpath();
                                                String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl((path), error);
                                                if (TextUtils.isEmpty(obsUrl))
                                                    obsUrl = path;

                                                // On failure the partly created file is deleted and
                                                // an IOException carrying the error text is thrown,
                                                // which reaches the Throwable consumer below.
                                                if (((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(file, error, obsUrl)) {
                                                    return file;
                                                } else {
                                                    file.delete();
                                                    throw new IOException(error.toString());
                                                }

                                            }
                                        })
                                        .a(((RxJavaUtil.transformerToMain())))
                                        .a(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) {
                                                // The new path is stored both on the in-memory media
                                                // and in the database. A database failure only shows
                                                // a toast, and playback still goes ahead from the
                                                // downloaded file.
                                                media.setLocalPath(file.getAbsolutePath());
                                                boolean ret = GalleryDbManager.getInstance(getActivity()).updateMediaLocalPath(media.getId(), file.getAbsolutePath(), error);
                                                if (!ret) {
                                                    Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                                }
                                                AudioPlayer.play(file.getAbsolutePath(),
                                                        new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(
                                                                    MediaPlayer mp) {
                                                                // On completion the media's start flag is cleared,
                                                                // but the rows are not rebound here. isPlay is only
                                                                // reset when an icon animation is held.
                                                                media.setStart(false);
                                                                if (null != animationDrawable) {
                                                                    animationDrawable
                                                                            .selectDrawable(0);
                                                                    animationDrawable.stop();
                                                                    isPlay = false;
                                                                }
                                                            }
                                                        });
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) {
                                                // A failed download resets the start flag, the icon
                                                // and isPlay, rebinds the rows, and shows the
                                                // exception message, which is the error text from
                                                // the download step.
                                                media.setStart(false);
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                }
                                                isPlay = false;
                                                if (audioAdapter != null)
                                                    audioAdapter.notifyDataSetChanged();
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {

                                // This path is either a remote URL in preview mode or an existing
                                // local file in edit mode.
                                AudioPlayer.play(path,
                                        new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                media.setStart(false);
                                                if (null != animationDrawable) {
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
                // Long press asks for confirmation before deleting. The listener returns true so
                // the press is consumed and no click follows it.
                timeLengthLl.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        showComfrimDlg("是否删除该语音？", new ConfirmDialog2.ActionDialogListener() {
                            @Override
                            public void onConfirm(ConfirmDialog2 dlg) {
                                dlg.dismiss();
                                // The fifth argument is false for galleries of type 908 and true
                                // otherwise. On success the row is removed from the shared list
                                // and the gallery counts as changed.
                                if (GalleryDbManager.getInstance(getActivity()).deleteMedia(media.getId(),
                                        gallery, gallery.getId(), true, (gallery.getGalleryType() == 908 ? false : true), error)) {
                                    audioMedias.remove(media);
                                    isChange = true;
                                    if (audioAdapter != null)
                                        audioAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getActivity(), error.toString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel(ConfirmDialog2 dlg) {
                                dlg.dismiss();
                            }
                        });
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                timeLengthLl.setLongClickable(!mIsOnlinePreview);
            }
        };
        // The adapter receives the same list object that initDatas, addAudio and the delete
        // handler change.
        audioAdapter.a(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Builds a two-button dialog with "否" (no) and "是" (yes) labels. The size rate is applied
     * after show() is called.
     */
    private void showComfrimDlg(String msg, ConfirmDialog2.ActionDialogListener l) {
        ConfirmDialog2 cdlg = new ConfirmDialog2(getActivity(), null, msg, 2);
        cdlg.setActionDialogListener(l);
        cdlg.setBtnText("否", "是");
        cdlg.show();
        cdlg.setSizeRate(0.85, 0.22);
    }

    /**
     * Maps a recording length in seconds to a bubble width in pixels for the row binder in
     * initRecycler.
     */
    private int getAudioLenght(long timeLength) {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int restWidth = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        long time = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        // The bubble width is 50dp plus a share of a fixed 150dp band, because screenWidth -
        // restWidth always equals dip2px(150). The share per second is computed in floating
        // point. For example, if dip2px(150) is 300px, a 60-second clip gets dip2px(50) + 100 px.
        // Lengths above 180 are capped first, so the bubble never grows past
        // 50dp plus 150dp.
        return DensityUtil.dip2px(getActivity(), 50) + (int) (((screenWidth - restWidth) / (float) MaxAudioTime) * time);
    }


    /**
     * Binds every view from rootView and must run before initDatas. It also creates the audio
     * adapter and chooses between the task layout and the normal layout by GALLERY_TYPE.
     */
    private void initView() {
        snapNameLl = (LinearLayout) rootView.findViewById(R.id.snap_name_ll);
        snapNameDiver = rootView.findViewById(R.id.snap_name_diver);
        gallerynameEdt = (EditText) rootView.findViewById(R.id.gallery_name_edt);
        placeNameEdt = (EditText) rootView.findViewById(R.id.place_name_tv);
        typeNameP = (LinearLayout) rootView.findViewById(R.id.type_name_p);
        typeNameDivider = rootView.findViewById(R.id.type_name_divier);
        typeName = (TextView) rootView.findViewById(R.id.type_name);
        type_name_dilei = (LinearLayout) rootView.findViewById(R.id.type_name_dilei);
        type_dilei_divier = rootView.findViewById(R.id.type_dilei_divier);
        type_dilei = (TextView) rootView.findViewById(R.id.type_dilei);
        type_name_dilei.setOnClickListener(this);
        descP = rootView.findViewById(R.id.descP);
        descTv = (EditText) rootView.findViewById(R.id.desc_tv);
        sdxzP = rootView.findViewById(R.id.sdxz_p);
        sdxzDivider = rootView.findViewById(R.id.sdxz_divider);
        sdxzTv = (TextView) rootView.findViewById(R.id.sdxz_tv);
        wyhcjlP = rootView.findViewById(R.id.wyhcjl_p);
        wyhcjlEt = (EditText) rootView.findViewById(R.id.wyhcjl_et);
        wyhcjlDivider = rootView.findViewById(R.id.wyhcjl_divider);
        signP = rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        signView.setOnClickListener(this);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        initRecycler();
        typeNameP.setOnClickListener(this);
        sdxzP.setOnClickListener(this);
        snap2task = (TextView) rootView.findViewById(R.id.snap_2_task);


        // Runs on every layout pass and treats the keyboard as open when more than a third of the
        // window height is covered. For example, with a 1920px root and a visible frame bottom of
        // 1100, the difference of 820 exceeds 640, so visible is true.
        gallerynameEdt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView()
                        .getHeight();
                int heightDifference = screenHeight - r.bottom;
                boolean visible = heightDifference > (screenHeight / 3);

                if (KeyBoardLister != null) {
                    KeyBoardLister.showBaord(visible);
                }
            }
        });

        xzqExternalLl = (LinearLayout) rootView.findViewById(R.id.xzq_external_ll);
        xzqTv = (TextView) rootView.findViewById(R.id.xzq_tv);
        xzqExternalDiver = rootView.findViewById(R.id.xzq_external_diver);
        tasknameExternalLl = (LinearLayout) rootView.findViewById(R.id.taskname_external_ll);
        tasknameTv = (TextView) rootView.findViewById(R.id.taskname_tv);
        tasknameExternalDiver = rootView.findViewById(R.id.taskname_external_diver);

        // Cleared before refilling so that a recreated view does not leave stale views from the
        // earlier inflation in the list.
        taskViews.clear();
        tbbhExternalLl = (LinearLayout) rootView.findViewById(R.id.tbbh_external_ll);
        taskViews.add(tbbhExternalLl);
        tbbhTv = (TextView) rootView.findViewById(R.id.tbbh_tv);
        taskViews.add(tbbhTv);
        tbbhExternalDiver = rootView.findViewById(R.id.tbbh_external_diver);
        taskViews.add(tbbhExternalDiver);
        taskViews.add(sdxzP);
        taskViews.add(sdxzDivider);

        taskViews.add(wyhcjlP);
        taskViews.add(wyhcjlDivider);

        taskViews.add(signP);
        // Type 908 shows the task rows and hides the name, type, description and land-class rows;
        // every other type does the reverse.
        if (GALLERY_TYPE == 908) {
            for (View v : taskViews) {
                v.setVisibility(View.VISIBLE);
            }
            snapNameLl.setVisibility(View.GONE);
            snapNameDiver.setVisibility(View.GONE);
            typeNameP.setVisibility(View.GONE);
            typeNameDivider.setVisibility(View.GONE);
            descP.setVisibility(View.GONE);
            type_name_dilei.setVisibility(View.GONE);
            type_dilei_divier.setVisibility(View.GONE);
        } else {
            for (View v : taskViews) {
                v.setVisibility(View.GONE);
            }
            snapNameLl.setVisibility(View.VISIBLE);
            snapNameDiver.setVisibility(View.VISIBLE);
            typeNameP.setVisibility(View.VISIBLE);
            typeNameDivider.setVisibility(View.VISIBLE);
            descP.setVisibility(View.VISIBLE);
            type_name_dilei.setVisibility(View.VISIBLE);
            type_dilei_divier.setVisibility(View.VISIBLE);
        }

        // The host activity must be MainActivity for this cast. The quick-snap manager's save step
        // runs before the snap-to-task layout is shown for this gallery.
        snap2task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).pageManager.getQuickSnapMgr().beforeSnapToTaskSave();
                ((MainActivity) getActivity()).pageManager.getSnapToTaskMgr().showLayout(gallery);
            }
        });
    }

    /**
     * With this constructor, gallery and mUiMgr stay null and GALLERY_TYPE stays 0. In that case
     * initView picks the normal layout and initDatas does nothing.
     */
    public ExternalSituationFragment() {
    }

    /**
     * gallery must be non-null here, since its gallery type is read right away.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ExternalSituationFragment(ScrollLayout scrollLayout, Gallery gallery, boolean isOnlinePreview, UiManager u) {
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.GALLERY_TYPE = gallery.getGalleryType();
        mIsOnlinePreview = isOnlinePreview;
        mUiMgr = u;
    }

    /**
     * Receivers are registered before the views are bound. Every call registers a new pair, which
     * onDestroyView unregisters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_external_situation, container, false);
        registOnActivityResultReceiver();
        initView();
        initDatas();
        return rootView;
    }

    /**
     * Both receivers are registered on the host activity, so they outlive this fragment's view
     * until onDestroyView unregisters them.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        getActivity().registerReceiver(activityResultReceiver, filter);
        signResultReciver = new SignResultReceiver();
        IntentFilter filter1 = new IntentFilter(ACTIVITY_SIGN_ACTIION);
        getActivity().registerReceiver(signResultReciver, filter1);
    }

    /**
     * Appends the recording and marks the gallery as changed. It also clears every start flag
     * before rebinding, so no row shows as playing after the list grows.
     */
    @Override
    public void addAudio(Media audioMedia) {
        audioMedias.add(audioMedia);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty name or gallery name leaves the target gallery's value unchanged. Description, type
     * and land class are always copied, even when empty.
     */
    @Override
    public void save(Gallery gallery) {
        if (gallerynameEdt.getText() != null && !gallerynameEdt.getText().toString().equals("")) {
            gallery.setGalleryName(gallerynameEdt.getText().toString());
        }
        if (placeNameEdt.getText() != null && !placeNameEdt.getText().toString().equals("")) {
            gallery.setName(placeNameEdt.getText().toString());
        }

        gallery.setDesc(descTv.getText().toString());
        gallery.setType(typeName.getText().toString());
        gallery.setDiLei(type_dilei.getText().toString());
    }

    /**
     * Refreshes the snapshot from the gallery this fragment holds and clears isChange, so
     * checkChange reports false until something is edited again.
     */
    public void saveOk() {
        if (gallery != null) {
            setOrginGallery(gallery);
            isChange = false;
        }
    }

    /**
     * Read-only check that ignores audio and never touches isChange. An emptied name field does
     * not count as a change; for example, clearing "A" returns false for that field.
     */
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

        if (!descTv.getText().toString().equals(orginDesc) ||
                !typeName.getText().toString().equals(orginTypeName) ||
                !type_dilei.getText().toString().equals(orginDiLei)) {
            return true;
        }

        return false;
    }

    /**
     * Runs the same tests as checkChangeWithoutAudio but records any difference in the sticky
     * isChange flag. It therefore also reports earlier audio changes and edits that were later
     * undone.
     */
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
        if (!type_dilei.getText().toString().equals(orginDiLei)) {
            isChange = true;
        }
        return isChange;
    }

    /**
     * Like initDatas, this only overwrites orginName with a non-empty name. The other snapshot
     * fields always take the gallery's values.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery.getName() != null && !gallery.getName().toString().equals("")) {
            orginName = gallery.getName();
        }
        orginDesc = gallery.getDesc();
        orginTypeName = gallery.getType();
        orginDiLei = gallery.getDiLei();
        orginEditName = gallery.getGalleryName();
    }

    public EditText getPlaceNameEdt() {
        return placeNameEdt;
    }

    /**
     * Does nothing before onCreateView has bound the edit text.
     */
    public void setPlaceName(String placeName) {
        if (placeNameEdt != null)
            placeNameEdt.setText(placeName);
    }

    public void setDesc(String desc) {
        descTv.setText(desc);
    }

    public void setDiLei(String diLei) {
        type_dilei.setText(diLei);
    }

    /**
     * The listener is notified from the global layout callback set in initView.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister l) {
        this.KeyBoardLister = l;
    }

    /**
     * Opens an action sheet preset with the current type; the chosen entry is written to the type
     * field without changing the land-class row.
     */
    private void choseType() {
        ActionSheetDialog asd = new ActionSheetDialog(getActivity(), R.style.ActionSheetDialogStyle);
        asd.setData(6, typeName.getText().toString());
        asd.setCallback(new ActionSheetDialog.ActionSheetCallback() {
            @Override
            public void onSelect(int index, String type) {
                typeName.setText(type);
            }
        });
        asd.show();
    }

    /**
     * The type and bearing rows open pickers whose results are handled in onActivityResult. The
     * land-class row uses the UiManager's chooser with the "/" separator, and the signature view
     * starts SignActivity without requesting a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_name_p:
                Intent intent = new Intent(getActivity(), SnapTypeActivity.class);
                intent.putExtra("type", typeName.getText().toString());
                intent.putExtra("request_code", TYPE_SELECT);
                startActivityForResult(intent, TYPE_SELECT);
                break;
            case R.id.type_name_dilei:
                mUiMgr.getDiLeiChooseMgr().showLayout();
                mUiMgr.getDiLeiChooseMgr().setChooseData(10, "", mChooseSplitStr);
                break;
            case R.id.sdxz_p:
                Intent intent2 = new Intent(getActivity(), ChooseSdxzActivity.class);
                intent2.putExtra("sdxz", sdxzTv.getText().toString());
                intent2.putExtra("request_code", TYPE_SDXZ);
                startActivityForResult(intent2, TYPE_SDXZ);
                break;

            case R.id.sign_view:
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;
        }
    }

    /**
     * Reached either from the framework or from ActivityResultReceiver, which passes the broadcast
     * intent as data. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TYPE_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                String type = data.getStringExtra("typeName");
                if (type != null) {
                    typeName.setText(type.toString());
                    // Trimmed before comparing, so a picked type with surrounding spaces still
                    // shows the land-class row.
                    if (typeName.getText().toString().trim().equals("自然资源分类调查")) {
                        type_name_dilei.setVisibility(View.VISIBLE);
                        type_dilei_divier.setVisibility(View.VISIBLE);
                    } else {
                        type_name_dilei.setVisibility(View.GONE);
                        type_dilei_divier.setVisibility(View.GONE);
                    }
                }
            }
        } else if (requestCode == TYPE_SDXZ) {
            if (resultCode == Activity.RESULT_OK) {
                String sdxz = data.getStringExtra("sdxz");
                // Writes the picked bearing text to sdxzTv.
                sdxzTv.setText(StringUtil.getString(sdxz, ""));
            }
        }
    }


    /**
     * Unregisters the receivers registered in onCreateView, each only when it was created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null)
            getActivity().unregisterReceiver(activityResultReceiver);
        if (signResultReciver != null)
            getActivity().unregisterReceiver(signResultReciver);
    }


    /**
     * Registered for ACTIVITY_SIGN_ACTIION in registOnActivityResultReceiver and unregistered in
     * onDestroyView.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * activity 返回值处理，向下传递
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        /**
         * Forwards a broadcast only when both request_code and result_code extras are present,
         * using -9876 as the absent marker. For example, request_code 1009 with result_code -1
         * (RESULT_OK) and a typeName extra updates the type field.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                ExternalSituationFragment.this.onActivityResult(requestCode,
                        resultCode, intent);
            }
        }

    }

}
