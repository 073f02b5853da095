/*
 * Shows and edits the text and voice details of one gallery entry: its type, its description, and
 * a list of audio clips that can be played, downloaded on demand and deleted. onCreateView
 * registers two broadcast receivers, then initView binds the views and builds the audio adapter,
 * then initDatas fills them from the gallery given to the constructor. In preview mode the clips
 * come from the gallery's online media list; otherwise they come from TaskDao. The playing row is
 * tracked through the shared playMedia, isPlay and animationDrawable fields, which the adapter's
 * click handler and the completion callbacks update together. The host compares the text fields
 * against saved baselines through checkChange, copies them out with save, and resets the baselines
 * with saveOk.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.SnapTypeActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.CommonAdapter;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

import app.base64.Base64Codec;

import app.db2.TaskDao;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.recycler.ItemViewHolder;

/**
 * desc:无影像信息
 */
public class YBYWWyxxFragment extends BaseWithAudioFragment implements View.OnClickListener {

    /**
     * Same action string that the sign receiver filters on in registOnActivityResultReceiver.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    private View rootView;

    private EditText descTv;

    private TextView typeName;

    private ImageView signIcon;

    private TextView signName;

    private View signP, descP, typeNameDivider;

    private RelativeLayout signView;

    private ImageView signImg;

    private RecyclerView audioRecordRecycler;

    private  AnimationDrawable animationDrawable;

    private CommonAdapter<Media> audioAdapter;

    private List<Media> audioMedias = new ArrayList<>();

    /**
     * Cap used by getAudioLenght, so a clip longer than this is drawn at the same width as one
     * exactly this long.
     */
    public static final int MaxAudioTime = 180;


    private  String originSign;

    /**
     * Baseline description, paired with orginTypeName below, that checkChange compares with the
     * current text. Set from the gallery in initDatas and again by setOrginGallery.
     */
    private String orginDesc;

    private String orginTypeName;

    /**
     * Latching flag set by addAudio, by a successful delete and by checkChange. Only saveOk clears
     * it, so after an audio change it stays true even if the text is put back.
     */
    private boolean isChange;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept so onDestroyView can remove the keyboard listener added in initView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Shared buffer that TaskDao and download calls write failure text into. Its content ends up
     * in toasts or in a thrown exception's message.
     */
    private StringBuffer error=new StringBuffer();

    /**
     * Clip last started from the list. Together with isPlay it lets a second tap on the same row
     * stop playback instead of restarting it.
     */
    private Media playMedia;
    private boolean isPlay;
    /**
     * Request code sent to SnapTypeActivity, both as the startActivityForResult code and as the
     * "request_code" extra, and matched in onActivityResult.
     */
    private static final int TYPE_SELECT=1009;

    private LinearLayout xzqExternalLl, typeNameP, tasknameExternalLl, tbbhExternalLl;
    private TextView xzqTv, tasknameTv, tbbhTv;
    private View xzqExternalDiver, tasknameExternalDiver, tbbhExternalDiver;
    private TextView task2Task;
    /**
     * Rows and dividers shown only for gallery type 908. initView fills this list and sets all
     * their visibility in one loop.
     */
    private List<View> taskViews = new ArrayList<>();
    private TaskPrj taskPrj;
    private ScrollLayout scrollLayout;

    private Gallery gallery;//传递过来的源对象

    /**
     * Copied from the gallery in the constructor. The value 908 turns on the extra rows and the
     * project name lookup, and it also changes the last flag passed to deleteMediaById.
     */
    private int GALLERY_TYPE;

    private boolean mIsOnlinePreview;//true 为在线预览，false为正常显示


    public YBYWWyxxFragment() {
    }

    /**
     * Needs a non-null gallery, since its type is read here. The no-argument constructor leaves
     * gallery null and GALLERY_TYPE at 0, so initDatas then fills nothing.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public YBYWWyxxFragment(ScrollLayout scrollLayout, TaskPrj taskPrj, Gallery gallery, boolean isOnlinePreview) {
        this.taskPrj = taskPrj;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        GALLERY_TYPE = gallery.getGalleryType();
        mIsOnlinePreview = isOnlinePreview;
    }



    /**
     * Opens TypeSelectDialog preselected with the current type text and writes the picked name
     * straight into typeName. The baseline is left alone, so checkChange afterwards reports the
     * change.
     */
    private void choseType(){
        TypeSelectDialog typeDialog=new TypeSelectDialog(getActivity(), R.style.ActionSheetDialogStyle);
        typeDialog.setSelection(6, typeName.getText().toString());
        typeDialog.setOnSelectListener(new TypeSelectDialog.OnSelectListener() {
            @Override
            public void onSelect(int selected, String name) {
                typeName.setText(name);
            }
        });
        typeDialog.show();
    }

    /**
     * Width in pixels of a clip's bubble: a 50dp base plus a share of a 150dp span that grows with
     * duration up to MaxAudioTime.
     */
    private int getAudioLenght(long audioTime) {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int offSet = screenWidth - DensityUtil.dip2px(getActivity(), 150f);
        if (audioTime > MaxAudioTime) {
            audioTime = MaxAudioTime;
        }
        // screenWidth minus offSet is just the 150dp span, and it is divided as an int before
        // multiplying. If dip2px gives 450 for 150dp and 150 for 50dp, a 60 clip gets 450/180 = 2,
        // times 60 = 120, plus 150 = 270 px.
        return (int) ((screenWidth - offSet) / MaxAudioTime * audioTime) + DensityUtil.dip2px(getActivity(), 50f);
    }

    /**
     * Loads text fields and clips from the gallery, enabling the editable fields only outside
     * preview. It relies on initView having found the views.
     */
    private void initDatas() {
        if (gallery != null) {
            if (mIsOnlinePreview) { //在线预览，屏蔽字段编辑
                typeName.setEnabled(false);
                descTv.setEnabled(false);
                typeNameP.setEnabled(false);
            } else {
                typeName.setEnabled(true);
                descTv.setEnabled(true);
                typeNameP.setEnabled(true);
            }


            if (gallery.getName() != null && !gallery.getName().toString().equals("")) {
            }
            descTv.setText(gallery.getDesc());
            orginDesc = gallery.getDesc();


            typeName.setText(gallery.getType());
            orginTypeName = gallery.getType();

            // Type 908 also shows its extra fields, and resolves the project name from the
            // gallery's prjid through TaskDao, with an empty string as fallback.
            if (GALLERY_TYPE==908){
                tbbhTv.setText(gallery.getTbbh());
                xzqTv.setText(gallery.getXzqmc());

                String prjId = gallery.getPrjid();
                String name = TaskDao.getInstance(getContext()).getYbrwPrjNameById(prjId, error);
                tasknameTv.setText(StringUtil.getString(name, ""));
            }


            // Cleared first so repeated calls do not duplicate clips. Both branches refill this
            // same list, which the adapter holds directly.
            audioMedias.clear();

            if (mIsOnlinePreview) {  //在线预览使用传递过来的gallery
                if (!CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    return;
                }

                for (Media media : gallery.getOnlineMediaList()) {
                    // Only media of type 3 count as audio here, matching the type passed to
                    // loadMediaByGalleryId in the local branch.
                    if (media.getType() == 3) { //添加音频
                        audioMedias.add(media);
                    }
                }

                // Online clips are put in ascending order of their time values, compared as text
                // after passing through StringUtil.getString.
                Collections.sort(audioMedias, new Comparator<Media>() {
                    @Override
                    public int compare(Media o1, Media o2) {
                        return StringUtil.getString(o1.getTime(), "null", "").compareTo(StringUtil.getString(o2.getTime(), "null","")) ;
                    }
                });

                // initView builds the adapter before onCreateView calls this, so the guard matters
                // only if initDatas runs before the views exist.
                if (audioAdapter == null) {
                    return;
                }
            } else {
                // Loads this gallery's type-3 media in ascending order directly into audioMedias.
                // On failure the error buffer is shown and the list is not refreshed.
                if (!TaskDao.getInstance(getActivity()).loadMediaByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (audioAdapter == null) {
                    return;
                }
            }
            audioAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Builds the vertical audio list. The adapter is given audioMedias itself, so every other
     * method updates rows by changing that list and calling notifyDataSetChanged.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(),Media.class, R.layout.item_audio_record_layout) {


            @Override
            protected void convert(ItemViewHolder helper, Media item, int position) {
                LinearLayout time_length = (LinearLayout) helper.getView(R.id.time_length);
                if (mIsOnlinePreview) { // 在线预览，屏蔽掉长按删除选项
                    time_length.setLongClickable(false);
                } else {
                    time_length.setLongClickable(true);
                }


                ImageView imageView = (ImageView) helper.getView(R.id.audio_img);
                TextView timeTv = (TextView) helper.getView(R.id.time_tv);
                if (item != null) {
                    // Bubble width follows clip length through getAudioLenght. Height is fixed at
                    // 35dp, with a 10dp left margin.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(item.getTimeLength()), DensityUtil.dip2px(getActivity(),35f));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(),10f), 0, 0, 0);
                    time_length.setLayoutParams(layoutParams);
                    timeTv.setText(item.getTimeLength() + "″");
                }
                // Rebinding the row flagged as started stores that row's drawable in the shared
                // animationDrawable field and starts it. This is how the animation follows the
                // playing row after notifyDataSetChanged, and every stop call elsewhere acts on
                // that stored drawable.
                if (item.isStart()) {
                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                }
                time_length.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already playing stops the player and its
                        // animation and clears the flags, so a tap works as a toggle.
                        if (isPlay) {
                            if (playMedia != null) {
                                if (playMedia == item) {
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
                            }
                        }
                        // Any other tap first halts the previous animation, then marks only the
                        // tapped item as started, so the rebind below animates just this row.
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }

                        for (Media media : audioMedias) {
                            if (media == item) {
                                media.setStart(true);

                            } else {
                                media.setStart(false);
                            }
                        }

                        // The previous clip is stopped before a new one starts. playMedia records
                        // the new item for the toggle check on the next tap.
                        AudioPlayer.stop();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = item;


                        // Preview mode plays straight from the download URL. Otherwise the local
                        // file is used, unless the item has no local path yet.
                        String path = mIsOnlinePreview ? item.getDownloadUrl() : item.getLocalPath();
                        if (!mIsOnlinePreview && (item.getLocalPath() == null || item.getLocalPath().equals(""))) {//本地无文件，先下载再播放
                            String temp = item.getDownloadUrl();
                            Observable.just(1).map(new Function<Integer, File>() {
                                @Override
                                public File apply(Integer s) throws Exception {
                                    // Downloaded clips are stored as
                                    // GALLERY_DIR_PATH/galleryId/mediaId.mp3, and the folder is
                                    // created when missing.
                                    File dir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }

                                    File videoFile = new File(dir.getAbsolutePath(), item.getId() + ".mp3");
                                    videoFile.createNewFile();
                                    // The server path is preferred when present. getObsUrl then
                                    // resolves it, and if that comes back empty the raw path is
                                    // tried as it is.
                                    String downloadUrl = TextUtils.isEmpty(item.getServerpath()) ? item.getDownloadUrl() : item.getServerpath();
                                    String url = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(downloadUrl, error);
                                    if (TextUtils.isEmpty(url)) {
                                        url = downloadUrl;
                                    }

                                    if (((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(videoFile, error, url)) {
                                        return videoFile;
                                    }
                                    // Throwing sends the failure to the error consumer below,
                                    // which clears the playing state and shows the buffered
                                    // message.
                                    throw new Exception(error.toString());
                                }
                            }).compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // The new path is saved on the item and through
                                            // TaskDao, so later taps take the local branch. If the
                                            // database write fails, only a toast appears and
                                            // playback still goes ahead.
                                            item.setLocalPath(file.getAbsolutePath());
                                            if (!TaskDao.getInstance(getActivity()).updateMediaLocalPath(item.getId(), file.getAbsolutePath(), error)) {
                                                Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                            }
                                            AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    // When the clip ends, its started flag and the row
                                                    // animation are reset, so a later rebind does not
                                                    // restart the animation.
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
                                            isPlay = false;
                                            item.setStart(false);
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }else {
                            // A clip that already has a path plays at once. The completion
                            // callback resets the same state as the download branch does.
                            AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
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
                });

                // A long press asks for confirmation. On yes the clip is deleted through TaskDao,
                // and only on success is it dropped from the list and the change flag set.
                // Otherwise the error text is shown.
                time_length.setOnLongClickListener(new View.OnLongClickListener() {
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
                                 // The last flag passed is true for every gallery type except 908.
                                 if (TaskDao.getInstance(getActivity()).deleteMediaById(item.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error)) {
                                     audioMedias.remove(item);
                                     isChange = true;
                                     if (audioAdapter != null) {
                                         audioAdapter.notifyDataSetChanged();
                                     }
                                 } else {
                                     Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                 }
                             }

                         });


                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                time_length.setLongClickable(!mIsOnlinePreview);
            }
        };

        audioAdapter.setItems(audioMedias);

        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Finds every view and wires its listeners. initRecycler runs in the middle, so the adapter
     * exists before initDatas fills the list. taskViews is rebuilt from scratch on each call.
     */
    private void initView() {
        taskViews.clear();
        typeNameP = (LinearLayout) rootView.findViewById(R.id.type_name_p);
        taskViews.add(typeNameP);
        typeNameDivider = (View) rootView.findViewById(R.id.type_name_divier);
        taskViews.add(typeNameDivider);
        typeName = (TextView) rootView.findViewById(R.id.type_name);
        descP = (View) rootView.findViewById(R.id.descP);
        taskViews.add(descP);
        descTv = (EditText) rootView.findViewById(R.id.desc_tv);
        task2Task = (TextView) rootView.findViewById(R.id.task_2_task);

        // Judges the keyboard open when the part of the screen below the visible frame exceeds a
        // third of the screen height. For example, with height 1920 and a visible bottom at 1100,
        // 820 is more than 640, so showBaord(true) is called.
        descTv.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                boolean isShow = screenHeight - r.bottom>screenHeight/3;
                if(onKeyBoardLister!=null){
                    onKeyBoardLister.showBaord(isShow);
                }
            }
        });
        signP = (View) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        signView.setOnClickListener(this);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        initRecycler();
        typeNameP.setOnClickListener(this);

        xzqExternalLl = (LinearLayout) rootView.findViewById(R.id.xzq_external_ll);
        taskViews.add(xzqExternalLl);
        xzqTv = (TextView) rootView.findViewById(R.id.xzq_tv);
        xzqExternalDiver = (View) rootView.findViewById(R.id.xzq_external_diver);
        tasknameExternalLl = (LinearLayout) rootView.findViewById(R.id.taskname_external_ll);
        taskViews.add(tasknameExternalLl);
        tasknameTv = (TextView) rootView.findViewById(R.id.taskname_tv);
        tasknameExternalDiver = (View) rootView.findViewById(R.id.taskname_external_diver);
        taskViews.add(tasknameExternalDiver);
        tbbhExternalLl = (LinearLayout) rootView.findViewById(R.id.tbbh_external_ll);
        taskViews.add(tbbhExternalLl);
        tbbhTv = (TextView) rootView.findViewById(R.id.tbbh_tv);
        taskViews.add(tbbhTv);
        tbbhExternalDiver = (View) rootView.findViewById(R.id.tbbh_external_diver);
        taskViews.add(tbbhExternalDiver);
        // For 908 every grouped view is shown. Otherwise all of them are hidden, then the type
        // row, its divider and the description row are switched back on.
        if (GALLERY_TYPE == 908) {
            for (View view : taskViews) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            for (View view : taskViews) {
                view.setVisibility(View.GONE);
            }

            typeNameP.setVisibility(View.VISIBLE);//类型始终显示
            typeNameDivider.setVisibility(View.VISIBLE);
            descP.setVisibility(View.VISIBLE); //描述信息始终显示
        }


        // Casts the host to MainActivity, so this fragment only works inside that activity.
        task2Task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先保存当前快照，再打开转任务界面
                ((MainActivity) getActivity()).pageManager.getSnapDetailMgr().beforeSnapToTaskSave();
                ((MainActivity) getActivity()).pageManager.getSnapToTaskMgr().showLayout(taskPrj, gallery);
            }
        });
    }

    /**
     * The sign row opens SignActivity without a request code, so the signature appears only when a
     * broadcast with the sign action arrives. The type row opens SnapTypeActivity seeded with the
     * current type.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sign_view) {
            Intent intent = new Intent(getActivity(), SignActivity.class);
            startActivity(intent);

        } else if (id ==R.id.type_name_p) {
            Intent intent = new Intent(getActivity(), SnapTypeActivity.class);
            intent.putExtra("type",typeName.getText().toString());
            intent.putExtra("request_code",TYPE_SELECT);
            startActivityForResult(intent,TYPE_SELECT);
        }
    }

    /**
     * Turns broadcasts on "com.leader.activity_for_result" into onActivityResult calls. The value
     * -9876 marks a missing request or result code, and such broadcasts are dropped.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode=intent.getIntExtra("request_code",-9876);
            int resultCode=intent.getIntExtra("result_code",-9876);
            if(requestCode==-9876||resultCode==-9876){
                return ;
            }
            onActivityResult(requestCode, resultCode, intent);
        }
    }
    private ActivityResultReceiver activityResultReceiver;

    private SignResultReceiver signResultReciver;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==TYPE_SELECT){
            if( resultCode== Activity.RESULT_OK) {
                String tmp = data.getStringExtra("typeName");
                if(tmp!=null) {
                    typeName.setText(tmp);
                }
            }

        }
    }

    /**
     * Both receivers are registered as not exported, so broadcasts from other apps do not reach
     * them. onDestroyView unregisters both.
     */
    private void registOnActivityResultReceiver(){
        activityResultReceiver=new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter("com.leader.sign_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView must find the views and build the adapter before initDatas
        // writes into them.
        rootView=inflater.inflate(R.layout.fragment_ybyw_wyxx,container,false);
        registOnActivityResultReceiver();
        initView();
        initDatas();
        return rootView;
    }

    /**
     * Stores the Base64 signature text on the gallery and, once the view exists, decodes it into a
     * bitmap for signImg.
     */
    class SignResultReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String sign=intent.getStringExtra("sign");
                if(gallery!=null){
                    gallery.setSign(sign);
                    if(signImg !=null){
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign),0,Base64Codec.decode(sign).length));
                    }
                }
            }
        }
    }

    /**
     * Needs onCreateView to have run, since descTv is only assigned in initView.
     */
    public void setDesc(String desc){
        descTv.setText(desc);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if(activityResultReceiver!=null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
        if(signResultReciver!=null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }



    @Override
    public boolean checkChange() {
        if(!descTv.getText().toString().equals(orginDesc)){
            isChange=true;
        }

        if(!typeName.getText().toString().equals(orginTypeName)){
            isChange=true;
        }

        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        if(!descTv.getText().toString().equals(orginDesc)){
            return true;
        }

        if(!typeName.getText().toString().equals(orginTypeName)){
            return true;
        }

        return false;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        orginDesc = gallery.getDesc();
        orginTypeName = gallery.getType();
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister=onKeyBoardLister;
    }

    @Override
    public boolean save(Gallery gallery) {
        gallery.setDesc(descTv.getText().toString());
        gallery.setType(typeName.getText().toString());
        return true;
    }

    /**
     * After a save, takes the baselines from this fragment's own gallery and clears the change
     * flag. The baselines match the screen only if save wrote into that same gallery object.
     */
    public void saveOk() {
        if (gallery != null) {
            setOrginGallery(gallery);
            isChange = false;
        }
    }


    /**
     * Confirmation dialog with "否" and "是" as its buttons. Its size is set after show.
     */
    private void showComfrimDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog messageDialog = new HighlightMessageDialog(getActivity(), null, msg, 2);
        messageDialog.setListener(listener);
        messageDialog.setButtonTexts("否", "是");
        messageDialog.show();
        messageDialog.setSize(0.85,0.22);
    }

    /**
     * 添加音频
     * @param audioImage
     */
    @Override
    public void addAudio(Media audioImage) {
        audioMedias.add(audioImage);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }

    }
}
