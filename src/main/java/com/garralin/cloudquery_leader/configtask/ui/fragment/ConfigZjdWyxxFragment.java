/*
 * Fragment that edits the outwork values of one record (tuban) of a configured task. The record's
 * outwork fields go to a list adapter, except f_dcdjqk, which is picked from four fixed options in
 * a popup, and f_dcjl, which is typed into its own text box. It also shows an optional signature
 * image, which arrives by broadcast from SignActivity, and a list of voice clips that can be
 * played, downloaded when needed, and deleted. onCreateView registers the receiver, binds views,
 * builds the adapters and then fills them from tuban. checkChange and checkChangeWithoutAudio
 * compare the screen with the loaded values, and save writes the edits back into the TaskField
 * objects. The constructor must be given taskInfo and tuban before the view is created.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.Type;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import io.reactivex.Observable;

import app.base64.Base64Codec;
import app.db2.TaskDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

import app.recycler.ItemViewHolder;

/**
 * 外业信息
 */
@SuppressLint("ValidFragment")
@Deprecated
public class ConfigZjdWyxxFragment extends BaseWithAudioFragment {
    /**
     * Field names the constructor picks out of the record: f_id becomes the gallery key for media
     * queries and the download folder, and f_sign holds the signature image as Base64 text.
     */
    private static final String F_ID = "f_id";
    private static final String F_SIGN = "f_sign";
    /**
     * Drawable of the audio row most recently set playing. All rows share this one field, so
     * starting another row first resets and stops this one.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Together with playMedia, tells the row click handler whether a tap should stop the current
     * clip (the same Media object) or switch to another one.
     */
    private boolean isPlay;
    private Media playMedia;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Collects error text from the data manager, download and DAO calls. The download path throws
     * this text as the exception message, which is then shown in a toast.
     */
    private StringBuffer error = new StringBuffer();
    private ProgressDialog mProgress;

    /**
     * Longest clip length, in seconds, that still widens an audio row. Longer clips are drawn at
     * this width.
     */
    public static final int MaxAudioTime = 180;

    private OnAudioPressListener onAudioPressListener;

    private RecyclerView audioRecordRecycler;
    private RecyclerView outworkeditRecycler;
    private List<Media> audioMedias = new ArrayList<>();
    private com.wenld.multitypeadapter.CommonAdapter<Media> audioAdapter;


    private ViewGroup rootView;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Value of each outwork field (f_isoutwork == 1) as loaded, keyed by the TaskField object
     * itself.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    /**
     * Holds at most two entries, under the keys f_id and f_sign.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();
    private ConfigTaskDataManager dataManager;

    private RelativeLayout signP;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;


    private TextView tv_qlr;
    private TextView tv_qlxz;
    private View view_dcdjqk;
    private TextView need_dcdjqk;
    private TextView tv_dcdjqk;
    private View view_dcjl;
    private View need_dcjl;
    private EditText tv_dcjl;

    //调查登记情况选择弹窗布局
    private View popView;
    private View popBack;
    private TextView popTitle;
    private RecyclerView popRecyclerView;
    private PopupWindow popupWindow;
    private com.wenld.multitypeadapter.CommonAdapter<Type> commonAdapter;
    private List<Type> types = new ArrayList<>();

    /**
     * 初始定义时的值
     */
    private String originDcdjqk;
    private String originDcjl;

    /**
     * 修改之后的值
     */
    private String afterDcdjqk;
    private String afterDcjl;

    /**
     * Set by adding or deleting audio and by a new signature, and cleared by initDatas.
     * checkChange returns true at once while it is set, and checkChangeWithoutAudio ignores it.
     */
    private boolean isChange;
    /**
     * Action of the signature broadcast. SignResultReceiver is registered for this action alone.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private SignResultReceiver signResultReciver;


    /**
     * Leaves taskInfo and tuban null. initDatas then skips the record part and only rebuilds the
     * four options.
     */
    public ConfigZjdWyxxFragment() {
    }

    /**
     * Copies the outwork values into orginValues and the f_id and f_sign values into
     * fieldKeyValue; because of the cast, both of these must be Strings or null. The data manager
     * is opened on a database file named after the task table,
     * <CONFIG_TASK_PATH>/<f_tablename>.db.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWyxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;

        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
            //主键与签名
            if (taskField.f_fieldname.equals(F_ID) || taskField.f_fieldname.equals(F_SIGN)) {
                // The ternary stores each value under the constant key. If either field is listed
                // twice, the later value is kept.
                fieldKeyValue.put(taskField.f_fieldname.equals(F_ID) ? F_ID : F_SIGN, (String) taskField.getValue());
            }
        }
        mIsOnlinePreview = isOnlinePreview;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH
                        + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, tuban.getTaskFields());
    }


    /**
     * When true, no audio is read from the database, rows play straight from the download URL, and
     * long press is turned off.
     */
    private boolean mIsOnlinePreview;//true 不显示音频内容

    /**
     * Row width in px is 50dp plus a per-second step, where the step is dip2px(150) divided by 180
     * with integer division. Example: on a 1080 px screen where dip2px gives 450 for 150dp and 150
     * for 50dp, maxWidth is 630 and minWidth is (1080-630)/180 = 2. A 10-second clip is then
     * 150+20 = 170 px, and any clip over 180 s is 150+360 = 510 px.
     */
    private int getAudioLenght(long timeLength) {

        int screenwd = DensityUtil.getScreenWidth(getActivity());
        int maxWidth = screenwd - DensityUtil.dip2px(getActivity(), 150);
        int minWidth = (screenwd - maxWidth) / MaxAudioTime;

        if (timeLength > MaxAudioTime) {
            timeLength = 180;
        }
        int tlength = (int) (minWidth * timeLength);
        //最小50dp
        int max = DensityUtil.dip2px(getActivity(), 50);

        return max + tlength;
    }


    /**
     * Fills the screen from tuban: the signature row, the audio list, the two fields shown outside
     * the list, and the remaining outwork fields for configTaskWyxxAdapter. It needs the views and
     * configTaskWyxxAdapter, so it runs after initView and initRecycler. It only ever makes the
     * two special rows visible; initDatas(ConfigTaskTuban) hides them first.
     */
    private void initDatas() {

        if (tuban != null) {
            isChange = false;
            if (taskInfo.f_needsign == 1) {
                signP.setVisibility(View.VISIBLE);
                if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")) {
                    // The Base64 text is decoded into bytes, and the whole array from offset 0 is
                    // turned into the bitmap.
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(fieldKeyValue.get(F_SIGN)), 0, Base64Codec.decode(fieldKeyValue.get("f_sign")).length));
                }
            } else {
                signP.setVisibility(View.GONE);
            }

            audioMedias.clear();
            if (!mIsOnlinePreview) {
                //3 为音频类型
                List<Media> medias = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)}, " order by f_time asc", null, error);
                audioMedias.addAll(medias);
                // audioAdapter is null only when initRecycler has not run yet.
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }
            // f_dcdjqk and f_dcjl get their own views, and every other outwork field goes to the
            // list. A field that is neither of the two and not outwork is skipped.
            List<TaskField> taskFields = new ArrayList<>();
            for (TaskField taskField : tuban.getTaskFields()) {
                if (F_DCDEQK.equals(taskField.f_fieldname)) {
                    view_dcdjqk.setVisibility(View.VISIBLE);
                    // A null value reaches StringUtil.getString as the text "null" produced by
                    // String.valueOf.
                    originDcdjqk = StringUtil.getString(String.valueOf(taskField.getValue()), "null", "");
                    afterDcdjqk = originDcdjqk;
                    if (!TextUtils.isEmpty(originDcdjqk)) {
                        tv_dcdjqk.setText(originDcdjqk);
                    } else {
                        tv_dcdjqk.setText("");
                    }
                } else if (F_DCJL.equals(taskField.f_fieldname)) {
                    view_dcjl.setVisibility(View.VISIBLE);
                    originDcjl = StringUtil.getString(String.valueOf(taskField.getValue()), "null", "");
                    afterDcjl = originDcjl;
                    if (!TextUtils.isEmpty(originDcjl)) {
                        tv_dcjl.setText(originDcjl);
                    } else {
                        tv_dcjl.setText("");
                    }
                } else if (taskField.f_isoutwork == 1) {
                    taskFields.add(taskField);
                }
            }

            configTaskWyxxAdapter.setDatas(taskFields);
        }

        // The four options are rebuilt on every call. An option starts selected only if its text
        // exactly equals the loaded f_dcdjqk, so a value outside the four leaves none selected.
        types.clear();
        types.add(new Type("1", "已调查登记", originDcdjqk != null && originDcdjqk.equals("已调查登记")));
        types.add(new Type("2", "已调查未登记", originDcdjqk != null && originDcdjqk.equals("已调查未登记")));
        types.add(new Type("3", "应登记未登记", originDcdjqk != null && originDcdjqk.equals("应登记未登记")));
        types.add(new Type("4", "不能登记", originDcdjqk != null && originDcdjqk.equals("不能登记")));

    }

    /**
     * Builds both lists. It must run before initDatas, which fills configTaskWyxxAdapter.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        (audioAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Media audio, int pos) {
                LinearLayout audioLayout = holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    audioLayout.setLongClickable(false);
                } else {
                    audioLayout.setLongClickable(true);
                }
                ImageView audioImg = holder.getView(R.id.audio_img);
                TextView tv = holder.getView(R.id.time_tv);

                if (audio != null) {
                    // Width comes from getAudioLenght; the height is fixed at 35dp with a 10dp
                    // left margin.
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParam.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    audioLayout.setLayoutParams(layoutParam);
                    tv.setText(audio.getTimeLength() + "″");
                }
                // When a row whose Media is flagged as playing is rebound, its animation restarts
                // and it becomes the shared animationDrawable.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }
                audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already playing stops it and returns. Any other
                        // tap resets the previous animation and marks only this Media as playing.
                        if (isPlay) {
                            if (playMedia != null && playMedia == audio) {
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
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        for (Media media : audioMedias) {
                            if (media == audio) {
                                media.setStart(true);
                            } else {
                                media.setStart(false);
                            }
                        }
                        // Stops whatever clip is playing before the new one starts.
                        AudioPlayer.stop();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = audio;
                        // In preview the source is the download URL; otherwise it is the stored
                        // local file path.
                        String audioPath = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();
                        //如果是在线预览，直接播放，不存在下载的情况
                        if (!mIsOnlinePreview && (audio.getLocalPath() == null || audio.getLocalPath().equals(""))) {
                            String url = audio.getDownloadUrl();
                            Observable.just(1).map(new Function<Integer, File>() {
                                @Override
                                public File apply(Integer integer) throws Exception {
                                    // Download target is <CONFIG_TASK_PATH>/<f_id>/<media id>.mp3,
                                    // and the folder is created if it is missing.
                                    File file = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get("f_id"));
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    File mediaFile = new File(file.getAbsolutePath(), audio.getId() + ".mp3");
                                    mediaFile.createNewFile();
                                    // Uses the server path when it is set, or else the download
                                    // URL. getObsUrl turns it into the link that is fetched, and
                                    // an empty answer falls back to the original address.
                                    String obsUrl = TextUtils.isEmpty(audio.getServerpath()) ? audio.getDownloadUrl() : audio.getServerpath();
                                    //获取obs下载链接
                                    obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(obsUrl, error);
                                    if (TextUtils.isEmpty(obsUrl)) {
                                        obsUrl = TextUtils.isEmpty(audio.getServerpath()) ? audio.getDownloadUrl() : audio.getServerpath();
                                    }
                                    boolean suc = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(mediaFile, error, obsUrl);
                                    if (suc) {
                                        return mediaFile;
                                    }
                                    // A failed download throws with the collected error text,
                                    // which reaches the error consumer below as the toast message.
                                    throw new Exception(error.toString());
                                }
                            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                @Override
                                public void accept(final File file) throws Exception {
                                    // The new path is saved on the Media and in the database, so
                                    // the next tap plays from disk. If the database write fails,
                                    // only a toast is shown and playback still goes ahead.
                                    audio.setLocalPath(file.getAbsolutePath());
                                    boolean suc = TaskDao.getInstance(getActivity()).updateMediaLocalPath(audio.getId(), file.getAbsolutePath(), error);
                                    if (!suc) {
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
                                    // On failure the row leaves the playing state, so the next tap
                                    // starts afresh.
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
                            AudioPlayer.play(audioPath, new MediaPlayer.OnCompletionListener() {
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

                    }
                });
                // After a yes in the confirm dialog, the Media row is deleted by its id and this
                // record's f_id, removed from the list, and isChange is set.
                audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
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
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{audio.getId(), fieldKeyValue.get(F_ID)});
                                audioMedias.remove(audio);
                                isChange = true;
                                if (audioAdapter != null)
                                    audioAdapter.notifyDataSetChanged();
                            }
                        });
                        // Returning true consumes the long press.
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                audioLayout.setLongClickable(!mIsOnlinePreview);
            }
        }).setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


        // Outwork field list with a 1dp divider in divider_color. The adapter's contents map,
        // keyed by field name, is what checkChange, save and getFiledVale read.
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(LinearLayout.VERTICAL, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter(true);
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);

    }

    /**
     * Binds the views from rootView, so it must follow inflation in onCreateView.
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

                // The signature comes back through the ACTIVITY_SIGN_ACTIION broadcast handled by
                // SignResultReceiver, not through an activity result.
                Intent intent = new Intent(getActivity(), SignActivity.class);

                startActivity(intent);
            }
        });

        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // Runs on every layout pass. The keyboard counts as shown when the hidden part of the
        // window is larger than a third of the root height. Example: with a root of 1920 and a
        // visible bottom of 1100, 820 > 640, so showBaord(true) is called.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                boolean visible = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        });

        tv_qlr = (TextView) rootView.findViewById(R.id.tv_qlr);
        tv_qlxz = (TextView) rootView.findViewById(R.id.tv_qlxz);
        view_dcdjqk = rootView.findViewById(R.id.view_dcdjqk);
        need_dcdjqk = (TextView) rootView.findViewById(R.id.need_dcdjqk);
        tv_dcdjqk = (TextView) rootView.findViewById(R.id.tv_dcdjqk);
        view_dcjl = rootView.findViewById(R.id.view_dcjl);
        need_dcjl = rootView.findViewById(R.id.need_dcjl);
        tv_dcjl = (EditText) rootView.findViewById(R.id.tv_dcjl);

        // Tapping the f_dcdjqk row opens the four-option popup.
        view_dcdjqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v);
            }
        });
    }

    /**
     * Called once per view from onCreateView and undone in onDestroyView. RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps out.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Dialog with buttons labelled 否 and 是. setSize is applied after show, and the given listener
     * handles both buttons.
     */
    private void showComfrimDlg(String title, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog highlightMessageDialog = new HighlightMessageDialog(getActivity(), null, title, 2);
        highlightMessageDialog.setListener(listener);
        highlightMessageDialog.setButtonTexts("否", "是");
        highlightMessageDialog.show();
        highlightMessageDialog.setSize(0.85, 0.22);
    }

    /**
     * Hides the soft keyboard, then shows a full-screen picker for f_dcdjqk. The popup and its
     * adapter are built on first use only and reused on later calls.
     */
    private void showPopupView(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

        if (popupWindow == null) {
            popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("选择调查登记情况");
            popRecyclerView = (RecyclerView) popView.findViewById(R.id.sttype_recycler);

            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<Type>(getActivity(), Type.class, R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(ItemViewHolder holder, final Type type, int pos) {
                    View item_layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = holder.getView(R.id.tv_name);
                    ImageView iv_select = holder.getView(R.id.iv_select);
                    tv_num.setText(type.num);
                    tv_name.setText(type.name);
                    iv_select.setSelected(type.isSelect);

                    item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Single choice: every option is cleared first, so the toggle always
                            // leaves the tapped option selected.
                            for (Type type1 : types) {
                                type1.isSelect = false;
                            }
                            type.isSelect = !type.isSelect;
                            notifyDataSetChanged();

                            // The choice goes to the text view and to afterDcdjqk, which save
                            // later writes into f_dcdjqk.
                            tv_dcdjqk.setText(type.name);
                            afterDcdjqk = type.name;
                            popupWindow.dismiss();
                        }
                    });
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(types);

            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound before adapters are attached, and adapters exist before
        // initDatas fills them.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd, container, false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }

    /**
     * Takes the Base64 signature from the "sign" extra, stores it in the f_sign field and in
     * fieldKeyValue, sets isChange and shows it. The image is decoded and shown even when the
     * record has no f_sign field.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String signBase64 = intent.getStringExtra("sign");

                if (tuban != null) {
                    for (TaskField field : tuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_sign")) {
                            //添加到数据
                            field.setValue(signBase64);
                            fieldKeyValue.put("f_sign", signBase64);
                            isChange = true;
                            break;
                        }
                    }

                    //设置签名
                    if (signImg != null) {
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(signBase64), 0, Base64Codec.decode(signBase64).length));
                    }
                }
            }
        }
    }

    /**
     * Pairs with registReciver, so each created view registers the receiver once and unregisters
     * it once.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Scans the adapter's contents for an exact key match. It returns "" when the adapter is
     * missing or the key is absent, and the stored value, which may be null, when the key is
     * found.
     */
    public String getFiledVale(String fieldName) {
        String value = "";
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> datas = configTaskWyxxAdapter.contents;
            for (String key : datas.keySet()) {
                if (fieldName.equals(key)) {
                    value = datas.get(key);
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Switches the screen to another record: hides the two special rows, rebuilds orginValues,
     * then refills everything. fieldKeyValue keeps the f_id and f_sign taken by the constructor,
     * so audio and signature still refer to that record.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        view_dcdjqk.setVisibility(View.GONE);
        view_dcjl.setVisibility(View.GONE);

        this.tuban = tuban;

        orginValues.clear();
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
                orginValues.put(taskField, taskField.getValue());
            }
        }
        initDatas();
    }

    /**
     * Appends a recorded clip, marks the record changed, and clears every playing flag before the
     * list is redrawn.
     */
    @Override
    public void addAudio(Media audio) {
        audioMedias.add(audio);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true at once if isChange is set. Otherwise it compares each adapter entry with the
     * field of the same name, then the f_dcdjqk and f_dcjl texts with the loaded ones. Values are
     * compared as text: "12" equals an int 12 but not a double 12.0, whose text is "12.0". A field
     * whose value is null always counts as changed, since String.equals(null) is false. Reading
     * the two text views also refreshes afterDcdjqk and afterDcjl.
     */
    @Override
    public boolean checkChange() {
        boolean changed = false;

        if (this.isChange) {
            return isChange;
        }

        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> datas = configTaskWyxxAdapter.contents;
            for (String fieldName : datas.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(fieldName)) {
                        if (!datas.get(fieldName).equals((taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString()))) {
                            changed = true;
                            break;
                        }
                    }
                }
            }
            if (changed) {
                return changed;
            }
        }

        //调查登记记录
        if (tv_dcdjqk != null && tv_dcdjqk.getText() != null) {
            afterDcdjqk = tv_dcdjqk.getText().toString().trim();
            if (!StringUtil.getString(afterDcdjqk, "null", "").equals(StringUtil.getString(originDcdjqk, "null", ""))) {
                return true;
            }
        }

        //调查记录
        if (tv_dcjl != null && tv_dcjl.getText() != null) {
            afterDcjl = tv_dcjl.getText().toString().trim();
            if (!StringUtil.getString(afterDcjl, "null", "").equals(StringUtil.getString(originDcjl, "null", ""))) {
                return true;
            }
        }
        return isChange;
    }

    /**
     * Same comparison as checkChange, but it ignores isChange, so added or deleted audio and a new
     * signature are not counted.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean changed = false;
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> datas = configTaskWyxxAdapter.contents;
            for (String fieldName : datas.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(fieldName)) {
                        // As in checkChange, the stored value is turned into text before it is
                        // compared with the adapter's String.
                        if (!datas.get(fieldName).equals((taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString()))) {
                            changed = true;
                            break;
                        }
                    }
                }
            }
            if (changed) {
                return changed;
            }
        }

        //调查登记记录
        if (tv_dcdjqk != null && tv_dcdjqk.getText() != null) {
            afterDcdjqk = tv_dcdjqk.getText().toString().trim();
            if (!StringUtil.getString(afterDcdjqk, "null", "").equals(StringUtil.getString(originDcdjqk, "null", ""))) {
                return true;
            }
        }

        //调查记录
        if (tv_dcjl != null && tv_dcjl.getText() != null) {
            afterDcjl = tv_dcjl.getText().toString().trim();
            if (!StringUtil.getString(afterDcjl, "null", "").equals(StringUtil.getString(originDcjl, "null", ""))) {
                return true;
            }
        }
        return changed;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
    }

    /**
     * Writes the adapter's values into the matching TaskFields, converted by f_fieldtype. int and
     * int4 go through StringUtil.getInt with fallback 0, double and decimal through
     * StringUtil.getDouble with fallback 0.00, and any other type is stored as the raw string.
     * Then f_dcjl takes the trimmed edit text and f_dcdjqk takes afterDcdjqk.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> datas = configTaskWyxxAdapter.contents;
            for (String fieldName : datas.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(fieldName)) {
                        switch (taskField.f_fieldtype) {
                            //字符串及其他类型
                            case "varchar":
                            case "text":
                            default:
                                taskField.setValue(datas.get(fieldName));
                                break;
                            case "int":
                            case "int4":
                                taskField.setValue(StringUtil.getInt(datas.get(fieldName), 0));
                                break;
                            case "double":
                                taskField.setValue(StringUtil.getDouble(datas.get(fieldName), 0.00));
                                break;
                            case "decimal":
                                taskField.setValue(StringUtil.getDouble(datas.get(fieldName), 0.00));
                                break;
                        }
                        // Stops at the first field with this name.
                        break;
                    }
                }
            }
        }
        //调查记录
        afterDcjl = tv_dcjl.getText().toString().trim();
        for (TaskField taskField : tuban.getTaskFields()) {
            String value = null;
            if (F_DCDEQK.equals(taskField.f_fieldname)) {
                value = afterDcdjqk;
            } else if (F_DCJL.equals(taskField.f_fieldname)) {
                value = afterDcjl;
            } else {
                continue;
            }
            taskField.setValue(value);
        }
        return true;
    }

    /**
     * Callback type kept by setOnAudioPressListener.
     */
    public interface OnAudioPressListener {
        void audioPress(boolean ispress);
    }

    public void setOnAudioPressListener(OnAudioPressListener audioPressListener) {
        this.onAudioPressListener = audioPressListener;
    }

    /**
     * Called from the global layout check set up in initView, with true while the keyboard appears
     * open.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Names of the two fields edited outside the list, matched in initDatas and in save.
     */
    private static final String F_DCDEQK = "f_dcdjqk";
    private static final String F_DCJL = "f_dcjl";

}
