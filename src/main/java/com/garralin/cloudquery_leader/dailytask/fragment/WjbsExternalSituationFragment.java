/*
 * Edits one TaskWjbsTb record as a form: a single-choice Bslx picker, a multi-choice Xmyt picker,
 * a six-field Jsqk popup, the Wyhcjl text, a Base64 signature image and a list of audio recordings
 * that can be played, downloaded on demand and deleted. onCreateView registers two broadcast
 * receivers and binds the views. It then copies the record into the views and into the origin*
 * fields, which act as the saved baseline. Edits live in nowBslx, nowXmyt, the record itself and
 * the Wyhcjl edit text. checkChange compares them to the baseline, save copies them into a target
 * record, and saveOk makes the current values the new baseline.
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

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

import app.base64.Base64Codec;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.Type;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.CommonAdapter;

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
 * Overrides the BaseWithAudioFragment hooks checkChange, checkChangeWithoutAudio, addAudio, save,
 * setOrginGallery and setOnKeyBoardLister. It is also the single click listener for the form's
 * tappable views, which onClick tells apart by view id.
 */
public class WjbsExternalSituationFragment extends BaseWithAudioFragment implements View.OnClickListener {

    /**
     * Summary labels: tv_wjbs_bslx and tv_wjbs_xmyt show the display names of the chosen codes,
     * and tv_wjbs_jsqk shows the text built by setJsqkTv; tapping any of them opens its popup.
     */
    private TextView tv_wjbs_bslx,
            tv_wjbs_xmyt,
            tv_wjbs_jsqk;
    private EditText et_wjbs_wyhcjl;
    private ImageView iv_input_wyhcjl;
    /**
     * Inputs inside the Jsqk popup; they stay null until showJsqkPopupView first builds it, and
     * checkChange and save treat that null as a sign that the Jsqk values were not edited through
     * this fragment.
     */
    private GwEditText et_jsmj,
            et_jssl,
            et_ysmj,
            et_yssl,
            et_rzmj,
            et_rzsl;

    /**
     * Signature area: tapping signView opens SignActivity, and signImg shows the Base64 signature
     * held in the record.
     */
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;

    /**
     * Caps the duration used by getAudioLenght, so every recording of 180 seconds or more gets the
     * same bubble width.
     */
    public static final int MaxAudioTime = 180;//最大语音时长 180S

    /**
     * Host context, cast to Activity for window tokens and used to inflate the popups; it is
     * package-visible because KeyboardDismissListener reads it.
     */
    Context mContext;
    private ScrollLayout scrollLayout;
    /**
     * The record being edited; initDatas reads it, the Jsqk confirm button and SignResultReceiver
     * write into it, and save and saveOk read from it.
     */
    private TaskWjbsTb gallery;

    private RecyclerView audioRecordRecycler;
    private View rootView;
    /**
     * Both receivers are registered in onCreateView and unregistered in onDestroyView.
     */
    private ActivityResultReceiver activityResultReceiver;
    private SignResultReceiver signResultReciver;
    /**
     * Broadcast action that SignResultReceiver is registered for; it reads the Base64 signature
     * from the sign extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Baseline values taken from the record in initDatas and replaced by setOrginGallery;
     * checkChange compares the current values against these.
     */
    private String originWyhcjl;
    private String originJsmj;
    private String originJssl;
    private String originYsmj;
    private String originYssl;
    private String originRzmj;
    private String originRzsl;
    private String originXmyt;
    private String originBslx;
    private String originSign;
    private List<Media> audioMedias = new ArrayList<>();//当前用于显示的数据
    private CommonAdapter<Media> audioAdapter;//当前用于显示
    /**
     * Shared buffer into which TaskDao calls and the audio download write failure text, which is
     * then shown in toasts.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * True when showing server data: audio comes from the record's online media list and plays
     * from download URLs, the Wyhcjl input is disabled and recordings cannot be long-pressed for
     * deletion.
     */
    private boolean mIsOnlinePreview;
    /**
     * Views of the Xmyt picker popup, inflated once on its first opening.
     */
    private View popView, popBack, ly_st_type_bottom, ly_cancel, ly_confirm;
    private View popViewBslx; //别墅弹出布局
    /**
     * Built lazily by showBslxPopupView and reused on later taps; onClick checks whether it is
     * showing so that the two pickers never open together.
     */
    private PopupWindow popupWindowBslx;
    private TextView popTitleBslx;
    private RecyclerView popRecyclerViewBslx;
    private CommonAdapter<Type> commonAdapterBslx;
    private View popBackBslx;
    /**
     * The four Bslx options; after a tap only one has isSelect set, and the picker adapter holds
     * this same list.
     */
    private List<Type> typesBslx = new ArrayList<>();

    private View popViewJsqk; //建设情况弹出布局
    /**
     * Built once by showJsqkPopupView; each later opening refills its inputs from the record.
     */
    private PopupWindow popupWindowJsqk;
    private View popBackJsqk;
    private View ly_jsqk_bottom, ly_cancel_jsqk, ly_confirm_jsqk;
    private TextView popRighttvJsqk;
    private TextView popTitleJsqk;


    /**
     * Holds a code such as BS; it starts equal to originBslx and changes only when a picker row is
     * tapped.
     */
    private String nowBslx; //当前别墅类型
    /**
     * Comma-separated codes in typesXmyt order, e.g. ZZ,HS; only the Xmyt confirm button sets it,
     * so toggles dropped with back or cancel never reach it.
     */
    private String nowXmyt; //当前项目用途

    /**
     * Xmyt picker window, built lazily by showXmytPopupView and reused afterwards.
     */
    private PopupWindow popupWindow;
    private TextView popRighttv;
    private TextView popTitle;
    private RecyclerView popRecyclerView;
    private CommonAdapter<Type> commonAdapter;
    /**
     * The eight Xmyt options, whose isSelect flags hold the picker's unconfirmed state until
     * confirm turns them into nowXmyt.
     */
    private List<Type> typesXmyt = new ArrayList<>();


    /**
     * isPlay and playMedia together tell the audio click handler whether a tap on an item should
     * stop it or start it.
     */
    private boolean isPlay;

    /**
     * Animation of the bubble that is playing, captured when a started item is bound; it is reset
     * to frame 0 and stopped whenever playback stops or switches.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Recording last started; the click handler compares it by reference, not by id.
     */
    private Media playMedia;

    /**
     * Stays true until saveOk clears it; addAudio and audio deletion set it directly because audio
     * changes have no baseline field to compare.
     */
    private boolean isChange;//是否发起过修改

    /**
     * Set through setOnKeyBoardLister and told on each layout pass whether the keyboard appears
     * open.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept in a field so that onDestroyView can remove it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * With this constructor gallery stays null, so initDatas loads nothing into the form.
     */
    public WjbsExternalSituationFragment() {
    }

    /**
     * Stores the host context, scroll layout, record and preview flag in fields. The suppressed
     * ValidFragment lint warns about non-default fragment constructors, because a fragment that
     * the system rebuilds goes through the no-arg constructor instead.
     */
    @SuppressLint({"ValidFragment", "NewApi"})
    public WjbsExternalSituationFragment(Context context, ScrollLayout myScrollLayout, TaskWjbsTb gallery, boolean isOnlinePreview) {
        mContext = context;
        this.scrollLayout = myScrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }


    /**
     * Returns the width in pixels of an audio bubble: a 50 dp base plus a share of a 150 dp span
     * in proportion to the duration in seconds. screenWidth - audioWidth reduces to dip2px(150).
     * At density 3 that is 450 px, and 450 / 180 gives 2 px per second by integer division. A 60 s
     * clip is then 150 + 120 = 270 px, and any clip of 180 s or more is 150 + 360 = 510 px.
     */
    private int getAudioLenght(long time) {

        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int audioWidth = screenWidth - DensityUtil.dip2px(getActivity(), 150);

        // Clamping before the multiply keeps long recordings inside the 150 dp span.
        if (time > MaxAudioTime) {
            time = MaxAudioTime;
        }

        return DensityUtil.dip2px(getActivity(), 50) + (int) ((screenWidth - audioWidth) / MaxAudioTime * time);


    }

    //初始化数据
    private void initDatas() {


        if (gallery != null) {

            // In preview mode the Wyhcjl text is shown read-only.
            if (mIsOnlinePreview) {
                et_wjbs_wyhcjl.setEnabled(false);
            } else {
                et_wjbs_wyhcjl.setEnabled(true);
            }

            // Only non-empty text is copied in, so an empty value leaves the field as it was
            // inflated.
            if (gallery.getWyhcjl() != null && !gallery.getWyhcjl().equals("")) {
                et_wjbs_wyhcjl.setText(gallery.getWyhcjl());
            }

            // The current codes start equal to the baseline, so checkChange reports no change
            // until a picker sets a different value.
            originBslx = gallery.getBslx();
            originXmyt = StringUtil.getString(gallery.getXmyt(), "");
            nowBslx = originBslx;
            nowXmyt = originXmyt;

            originWyhcjl = gallery.getWyhcjl();
            originJsmj = gallery.getJsmj();
            originJssl = gallery.getJssl();
            originYsmj = gallery.getYsmj();
            originYssl = gallery.getYssl();
            originRzmj = gallery.getRzmj();
            originRzsl = gallery.getRzsl();

            // The list is cleared and refilled in place because audioAdapter holds this same list
            // object through setItems.
            audioMedias.clear();
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        // Keeps only media of type 3, the same type number that the local branch
                        // passes to loadMediaByGalleryId.
                        if (media.getType() == 3) {
                            audioMedias.add(media);
                        }
                    }

                    // Orders recordings by comparing their time strings lexicographically, which
                    // matches chronological order only when all times share the same fixed-width
                    // format.
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(Media media, Media t1) {
                            String time1 = StringUtil.getString(media.getTime(), "null", "");
                            String time2 = StringUtil.getString(t1.getTime(), "null", "");
                            return time1.compareTo(time2);
                        }
                    });
                    // onCreateView runs initView, which builds audioAdapter, before initDatas, so
                    // in that order the adapter already exists here.
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else { //本地数据
                // Loads this record's type-3 media in ascending order straight into audioMedias; a
                // false return leaves the reason in error for the toast.
                if (TaskDao.getInstance(getActivity()).loadMediaByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                }
            }


            // Decodes the stored Base64 sign to bytes and then to a bitmap; a null or empty sign
            // leaves signImg as it was inflated.
            if (gallery.getSign() != null && !gallery.getSign().equals("")) {
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(gallery.getSign()), 0, Base64Codec.decode(gallery.getSign()).length));
            }

            // SignResultReceiver later replaces the record's sign, and checkChange compares that
            // value against this one.
            originSign = gallery.getSign();

            // Rebuilds the eight Xmyt options, each selected if its code appears in the stored
            // value. LY and LYJG use isContainKey because a plain contains test for LY would also
            // match inside LYJG. With Xmyt = LYJG, contains gives true for LY, but isContainKey
            // splits it to [LYJG] and gives false.
            typesXmyt.clear();
            typesXmyt.add(new Type("ZZ", "住宅", gallery.getXmyt() != null && gallery.getXmyt().contains("ZZ")));
            typesXmyt.add(new Type("LY", "旅游", gallery.getXmyt() != null && isContainKey(gallery.getXmyt(), "LY")));
            typesXmyt.add(new Type("JD", "酒店", gallery.getXmyt() != null && gallery.getXmyt().contains("JD")));
            typesXmyt.add(new Type("HS", "会所", gallery.getXmyt() != null && gallery.getXmyt().contains("HS")));
            typesXmyt.add(new Type("ZY", "庄园", gallery.getXmyt() != null && gallery.getXmyt().contains("ZY")));
            typesXmyt.add(new Type("YL", "养老", gallery.getXmyt() != null && gallery.getXmyt().contains("YL")));
            typesXmyt.add(new Type("LYJG", "疗养", gallery.getXmyt() != null && isContainKey(gallery.getXmyt(), "LYJG")));
            typesXmyt.add(new Type("PXZX", "培训中心", gallery.getXmyt() != null && gallery.getXmyt().contains("PXZX")));


            // Bslx holds a single code, so each option is selected by exact equality.
            typesBslx.clear();
            typesBslx.add(new Type("BS", "别墅类房地产", gallery.getBslx() != null && (gallery.getBslx().equals("BS"))));
            typesBslx.add(new Type("JYBS", "具有别墅风格的经营性项目", gallery.getBslx() != null && (gallery.getBslx().equals("JYBS"))));
            typesBslx.add(new Type("SJZY", "私家庄园", gallery.getBslx() != null && (gallery.getBslx().equals("SJZY"))));
            typesBslx.add(new Type("SRBS", "私人别墅", gallery.getBslx() != null && (gallery.getBslx().equals("SRBS"))));


            // Shows the display name of the stored code; a code that is not in typesBslx leaves
            // the label unchanged.
            if (gallery.getBslx() != null && !gallery.getBslx().equals("")) {
                for (Type type : typesBslx) {
                    if (type.num.equals(gallery.getBslx())) {
                        tv_wjbs_bslx.setText(type.name);
                    }
                }
            }

            // Builds the label from the stored codes in their stored order and skips unknown
            // codes; for example ZZ,LYJG gives 住宅,疗养 once the trailing comma is removed.
            if (gallery.getXmyt() != null && !gallery.getXmyt().equals("")) {
                StringBuilder xmytNames = new StringBuilder();
                String[] keys = gallery.getXmyt().split(",");


                for (int i = 0; i < keys.length; i++) {
                    for (Type type : typesXmyt) {

                        if (type.num.equals(keys[i])) {
                            xmytNames.append(type.name);
                            xmytNames.append(",");
                            break;
                        }

                    }
                }

                if (xmytNames.length() > 0) {//删除最后一个，
                    xmytNames.deleteCharAt(xmytNames.length() - 1);
                }

                tv_wjbs_xmyt.setText(xmytNames.toString());
            }
            // Fills the Jsqk summary from the record's six Jsqk values.
            setJsqkTv();
        }
    }

    /**
     * 初始化recyclerview
     */
    private void initRecycler() {

        // Keeps up to 50 off-screen item views, so a list of that size is rebound less often while
        // scrolling.
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        // Binds one bubble per recording: its width comes from the duration, a click plays or
        // stops it, and a long press deletes it.
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Media item, int position) {


                final LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) { //在线预览
                    linearLayout.setLongClickable(false);
                } else {
                    linearLayout.setLongClickable(true);
                }
                final ImageView imageView = (ImageView) holder.getView(R.id.audio_img);
                final TextView timeTv = (TextView) holder.getView(R.id.time_tv);

                if (item != null) {
                    // The bubble gets the width from getAudioLenght, a fixed 35 dp height and a 10
                    // dp left margin; the label shows the seconds followed by the double-prime
                    // mark, e.g. 12″.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(item.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    linearLayout.setLayoutParams(layoutParams);
                    timeTv.setText(item.getTimeLength() + "\u2033");
                }

                // Binding a started item starts its frame animation and stores it in
                // animationDrawable; this is how the click handler's notifyDataSetChanged gets the
                // new bubble animating.
                if (item.isStart()) {
                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                }

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A second tap on the item that is playing stops playback, resets its
                        // animation to the first frame and redraws the list.
                        if (isPlay && playMedia == item) {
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

                        // Switching to another item: the old animation stops, only this item is
                        // marked started, any sound stops, and the list is rebound so that the new
                        // bubble animates.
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

                        AudioPlayer.stop();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = item;

                        // Preview plays straight from the download URL, and local mode plays the
                        // file path stored on the media.
                        String path = "";
                        if (mIsOnlinePreview) {
                            path = item.getDownloadUrl();
                        } else {
                            path = item.getLocalPath();
                        }


                        // A local recording with no file yet is first downloaded into
                        // GALLERY_DIR_PATH/<record id>/<media id>.mp3, then its path is saved and
                        // it is played. A download failure is turned into an exception so that the
                        // error consumer runs.
                        if (!mIsOnlinePreview && (item.getLocalPath() == null || item.getLocalPath().equals(""))) {
                            String url = item.getDownloadUrl();

                            //新建线程下载文件
                            //播放语音
                            Observable.just(1).map(new Function<Integer, File>() {
                                @Override
                                public File apply(Integer integer) throws Exception {
                                    // Creates the per-record folder on demand and an empty target
                                    // file for downloadSamllFile to write into.
                                    File galleryDir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                    if (!galleryDir.exists())
                                        galleryDir.mkdirs();
                                    File audioFile = new File(galleryDir.getAbsolutePath(), item.getId() + ".mp3");
                                    audioFile.createNewFile();


                                    boolean downSuc = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().
                                            downloadSamllFile(audioFile, error,
                                                    item.getDownloadUrl());


                                    // A false result becomes an exception carrying the text in
                                    // error, and the error consumer shows that text as a toast.
                                    if (downSuc) {
                                        return audioFile;
                                    } else {
                                        throw new Exception(error.toString());
                                    }
                                }
                            }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
                                @Override
                                public void accept(final File file) throws Exception {

                                    // Stores the path on the item and through TaskDao so that the
                                    // next tap plays the file without downloading; a failed
                                    // database write only shows a toast, and playback still goes
                                    // ahead.
                                    item.setLocalPath(file.getAbsolutePath());
                                    if (!TaskDao.getInstance(getActivity()).updateMediaLocalPath(item.getId(), file.getAbsolutePath(), error)) {
                                        Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                    }

                                    // When playback ends, the item is marked stopped and its
                                    // animation reset, so the bubble stops animating without a
                                    // rebind.
                                    AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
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
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On a failed download the playing state and the item's
                                    // started flag are cleared, so the next tap tries again.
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

                //语音删除也是走这里
                linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    // A long press asks for confirmation. On yes, the media is deleted through
                    // TaskDao, whose fifth argument is false only for gallery type 908. On success
                    // it is also dropped from the list and counted as a change.
                    @Override
                    public boolean onLongClick(View v) {
                        //确认是否要删除
                        showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {

                                dialog.dismiss();
                                // The item leaves audioMedias only after the database delete
                                // succeeds, so the list and the stored media stay in step.
                                // isChange is set because the field comparisons in checkChange do
                                // not cover audio.
                                if (TaskDao.getInstance(getActivity()).deleteMediaById(item.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error)) {
                                    audioMedias.remove(item);
                                    isChange = true;
                                    if (audioAdapter != null) {
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(),
                                            error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        // Returning true consumes the long press, so the click listener does not
                        // also start playback.
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                linearLayout.setLongClickable(!mIsOnlinePreview);

            }
        };
        // The adapter keeps this list object, so later clears and adds on audioMedias show up
        // after notifyDataSetChanged.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


    }


    /**
     * 初始化view
     */
    private void initView() {
        // Binds the form views and routes their taps to onClick; audioRecordRecycler is bound
        // last, just before initRecycler uses it.
        tv_wjbs_bslx = rootView.findViewById(R.id.tv_wjbs_bslx);
        tv_wjbs_xmyt = rootView.findViewById(R.id.tv_wjbs_xmyt);
        tv_wjbs_jsqk = rootView.findViewById(R.id.tv_wjbs_jsqk);
        et_wjbs_wyhcjl = rootView.findViewById(R.id.et_wjbs_wyhcjl);
        iv_input_wyhcjl = rootView.findViewById(R.id.iv_input_wyhcjl);

        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        tv_wjbs_bslx.setOnClickListener(this);
        tv_wjbs_xmyt.setOnClickListener(this);
        tv_wjbs_jsqk.setOnClickListener(this);
        et_wjbs_wyhcjl.setOnClickListener(this);
        iv_input_wyhcjl.setOnClickListener(this);
        signView.setOnClickListener(this);

        // Checks on each layout pass whether the soft keyboard looks open and reports it through
        // onKeyBoardLister.
        et_wjbs_wyhcjl.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //根视图的高度
                final int height = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //被遮挡部分超过根视图高度的三分之一则说明键盘抬起了
                boolean boardOpen = height - r.bottom > height / 3;
                // Example: with a root height of 2400 and a visible bottom of 1500, 900 px are
                // hidden, which is more than 800, so the keyboard counts as open; a bottom of 2300
                // hides 100 px and counts as closed.
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(boardOpen);
                }
            }

        });

        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);

        initRecycler();
    }

    /**
     * Matches key exactly against the comma-separated codes in xmyt. For example, xmyt LYJG,ZZ
     * gives true for LYJG and ZZ but false for LY. An empty xmyt splits to one empty element,
     * which matches only an empty key.
     */
    private boolean isContainKey(String xmyt, String key) {
        String[] keys = xmyt.split(",");

        for (int i = 0; i < keys.length; i++) {
            if (key.equals(keys[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * Registers two non-exported receivers on the activity: one passes activity results that
     * arrive as broadcasts to onActivityResult, the other receives the signature.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, new IntentFilter(
                "com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);

        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(
                ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Builds the Jsqk summary from the record. Each pair (Jsmj/Jssl as 建成, Ysmj/Yssl as 出租,
     * Rzmj/Rzsl as 入住) appears only if at least one of its values is non-empty. Both values are
     * joined with a slash when both are present. Example: Jsmj 120, Jssl 3 and Rzmj 50 with the
     * rest empty give 建成(120/3),入住(50), and all six empty give an empty label.
     */
    private void setJsqkTv() {

        StringBuffer stringBuffer = new StringBuffer();

        if (!TextUtils.isEmpty(gallery.getJsmj()) || !TextUtils.isEmpty(gallery.getJssl())) {
            stringBuffer.append("建成(");
            if (!TextUtils.isEmpty(gallery.getJsmj()) && !TextUtils.isEmpty(gallery.getJssl())) {
                stringBuffer.append(gallery.getJsmj());
                stringBuffer.append("/");
                stringBuffer.append(gallery.getJssl());
            } else {
                stringBuffer.append(StringUtil.getString(gallery.getJsmj(), ""));
                stringBuffer.append(StringUtil.getString(gallery.getJssl(), ""));
            }
            stringBuffer.append("),");
        }

        if (!TextUtils.isEmpty(gallery.getYsmj()) || !TextUtils.isEmpty(gallery.getYssl())) {
            stringBuffer.append("出租(");
            if (!TextUtils.isEmpty(gallery.getYsmj()) && !TextUtils.isEmpty(gallery.getYssl())) {
                stringBuffer.append(gallery.getYsmj());
                stringBuffer.append("/");
                stringBuffer.append(gallery.getYssl());
            } else {
                stringBuffer.append(StringUtil.getString(gallery.getYsmj(), ""));
                stringBuffer.append(StringUtil.getString(gallery.getYssl(), ""));
            }
            stringBuffer.append("),");
        }

        if (!TextUtils.isEmpty(gallery.getRzmj()) || !TextUtils.isEmpty(gallery.getRzsl())) {
            stringBuffer.append("入住(");
            if (!TextUtils.isEmpty(gallery.getRzmj()) && !TextUtils.isEmpty(gallery.getRzsl())) {
                stringBuffer.append(gallery.getRzmj());
                stringBuffer.append("/");
                stringBuffer.append(gallery.getRzsl());
            } else {
                stringBuffer.append(StringUtil.getString(gallery.getRzmj(), ""));
                stringBuffer.append(StringUtil.getString(gallery.getRzsl(), ""));
            }
            stringBuffer.append("),");
        }

        if (stringBuffer.length() > 0) {//删除最后一个，
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        tv_wjbs_jsqk.setText(stringBuffer.toString());

    }

    //别墅类型选择布局
    private void showBslxPopupView(View view) {

        // Hides the keyboard, builds the Bslx picker only on the first call and reuses it
        // afterwards, then shows it full screen anchored to view.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getRootView().getWindowToken(), 0);
        if (popupWindowBslx == null) {
            popViewBslx = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBackBslx = popViewBslx.findViewById(R.id.title_back);
            popTitleBslx = popViewBslx.findViewById(R.id.title_tv);
            popTitleBslx.setText("选择别墅类型");
            popRecyclerViewBslx = popViewBslx.findViewById(R.id.sttype_recycler);

            popBackBslx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowBslx.dismiss();
                }
            });
            popRecyclerViewBslx.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            commonAdapterBslx = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(ItemViewHolder holder, final Type item, int position) {
                    final View itemLayout = holder.getView(R.id.item_layout);
                    final TextView numTv = (TextView) holder.getView(R.id.tv_num);
                    final TextView nameTv = (TextView) holder.getView(R.id.tv_name);
                    final ImageView selectIv = (ImageView) holder.getView(R.id.iv_select);
                    numTv.setText(item.num);
                    nameTv.setText(item.name);
                    selectIv.setSelected(item.isSelect);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every option is cleared before this one is flipped, so the tapped
                            // row always ends up selected and the choice stays single; the label
                            // and nowBslx change at once, with no separate confirm step.
                            for (Type type : typesBslx) {
                                type.isSelect = false;
                            }
                            item.isSelect = !item.isSelect;
                            notifyDataSetChanged();
                            tv_wjbs_bslx.setText(item.name);
                            nowBslx = item.num;
                            popupWindowBslx.dismiss();
                        }
                    });

                }
            };

            popRecyclerViewBslx.setAdapter(commonAdapterBslx);
            commonAdapterBslx.setItems(typesBslx);
            // A full-screen focusable window with the resize soft-input mode, so its content
            // resizes when a keyboard shows.
            popupWindowBslx = new PopupWindow(popViewBslx, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            // The empty dismiss listener means that closing this picker triggers nothing further.
            popupWindowBslx.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindowBslx.setFocusable(true);
            popupWindowBslx.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }


        popupWindowBslx.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }


    /**
     * Shows a two-button dialog with 否 and 是 as the button texts; the listeners passed in here
     * dismiss the dialog themselves in both callbacks.
     */
    private void showComfrimDlg(String content, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog highlightMessageDialog =
                new HighlightMessageDialog(getActivity(), null, content, 2);
        highlightMessageDialog.setListener(listener);
        highlightMessageDialog.setButtonTexts("否", "是");
        highlightMessageDialog.show();
        highlightMessageDialog.setSize(0.85, 0.22);
    }

    //建设情况填写布局
    private void showJsqkPopupView(View view) {

        // Hides the keyboard, then either builds the Jsqk popup or refills its six inputs from the
        // record, so edits abandoned with back or cancel are dropped on the next opening.
        final InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getRootView().getWindowToken(), 0);
        if (popupWindowJsqk == null) {
            popViewJsqk = LayoutInflater.from(mContext).inflate(R.layout.layout_wjbs_jsqk, null);
            popBackJsqk = popViewJsqk.findViewById(R.id.title_back);
            popTitleJsqk = popViewJsqk.findViewById(R.id.title_tv);
            popTitleJsqk.setText("建设情况");
            popRighttvJsqk = popViewJsqk.findViewById(R.id.title_right_send_tv);
            ly_jsqk_bottom = popViewJsqk.findViewById(R.id.ly_st_type_bottom);
            ly_jsqk_bottom.setVisibility(View.VISIBLE);
            ly_cancel_jsqk = popViewJsqk.findViewById(R.id.ly_cancel);
            ly_confirm_jsqk = popViewJsqk.findViewById(R.id.ly_confirm);

            popRighttvJsqk.setVisibility(View.GONE);
            popRighttvJsqk.setSelected(true);
            popRighttvJsqk.setText("完成");

            et_jsmj = popViewJsqk.findViewById(R.id.et_jsmj);
            et_jssl = popViewJsqk.findViewById(R.id.et_jssl);
            et_ysmj = popViewJsqk.findViewById(R.id.et_ysmj);
            et_yssl = popViewJsqk.findViewById(R.id.et_yssl);
            et_rzmj = popViewJsqk.findViewById(R.id.et_rzmj);
            et_rzsl = popViewJsqk.findViewById(R.id.et_rzsl);

            // The inputs start from the record's current Jsqk values.
            et_jsmj.setText(StringUtil.getString(gallery.getJsmj(), "null", ""));
            et_jssl.setText(StringUtil.getString(gallery.getJssl(), "null", ""));
            et_ysmj.setText(StringUtil.getString(gallery.getYsmj(), "null", ""));
            et_yssl.setText(StringUtil.getString(gallery.getYssl(), "null", ""));
            et_rzmj.setText(StringUtil.getString(gallery.getRzmj(), "null", ""));
            et_rzsl.setText(StringUtil.getString(gallery.getRzsl(), "null", ""));


            popBackJsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowJsqk.dismiss();
                }
            });


            popupWindowJsqk = new PopupWindow(popViewJsqk, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

            ly_cancel_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowJsqk.dismiss();
                }
            });
            // Confirm writes all six inputs back into the record, which is where checkChange and
            // save read the Jsqk values, and then refreshes the summary label.
            ly_confirm_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_jsmj != null && et_jsmj.getText() != null) {
                        gallery.setJsmj(et_jsmj.getText().toString());
                    }

                    if (et_jssl != null && et_jssl.getText() != null) {
                        gallery.setJssl(et_jssl.getText().toString());
                    }

                    if (et_ysmj != null && et_ysmj.getText() != null) {
                        gallery.setYsmj(et_ysmj.getText().toString());
                    }

                    if (et_yssl != null && et_yssl.getText() != null) {
                        gallery.setYssl(et_yssl.getText().toString());
                    }

                    if (et_rzmj != null && et_rzmj.getText() != null) {
                        gallery.setRzmj(et_rzmj.getText().toString());
                    }

                    if (et_rzsl != null && et_rzsl.getText() != null) {
                        gallery.setRzsl(et_rzsl.getText().toString());
                    }
                    setJsqkTv();
                    popupWindowJsqk.dismiss();
                }
            });
            // KeyboardDismissListener hides the keyboard when this popup closes and once more 333
            // ms later on its shared timer.
            popupWindowJsqk.setOnDismissListener(new KeyboardDismissListener(this, imm));
            popupWindowJsqk.setFocusable(true);
            popupWindowJsqk.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            // On a later opening, anything typed but not confirmed is dropped by reloading the
            // values from the record.
            et_jsmj.setText(StringUtil.getString(gallery.getJsmj(), "null", ""));
            et_jssl.setText(StringUtil.getString(gallery.getJssl(), "null", ""));
            et_ysmj.setText(StringUtil.getString(gallery.getYsmj(), "null", ""));
            et_yssl.setText(StringUtil.getString(gallery.getYssl(), "null", ""));
            et_rzmj.setText(StringUtil.getString(gallery.getRzmj(), "null", ""));
            et_rzsl.setText(StringUtil.getString(gallery.getRzsl(), "null", ""));
        }

        popupWindowJsqk.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    //项目用途选择布局
    private void showXmytPopupView(View view) {

        // Hides the keyboard, builds the multi-choice Xmyt picker once, and shows it.
        final InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getRootView().getWindowToken(), 0);
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = popView.findViewById(R.id.title_tv);
            popTitle.setText("选择项目用途");
            ly_st_type_bottom = popView.findViewById(R.id.ly_st_type_bottom);
            ly_st_type_bottom.setVisibility(View.VISIBLE);
            ly_cancel = popView.findViewById(R.id.ly_cancel);
            ly_confirm = popView.findViewById(R.id.ly_confirm);
            popRighttv = popView.findViewById(R.id.title_right_send_tv);
            popRighttv.setVisibility(View.GONE);
            popRighttv.setSelected(true);
            popRighttv.setText("确定");
            popRecyclerView = popView.findViewById(R.id.sttype_recycler);
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back and cancel restore the checkmarks from nowXmyt, undoing any toggles
                    // made since the last confirm; for example, with nowXmyt ZZ and HS toggled on,
                    // pressing back leaves only ZZ selected.
                    if (nowXmyt != null && !nowXmyt.equals("")) {
                        String[] keys = nowXmyt.split(",");
                        for (Type type : typesXmyt) {
                            type.isSelect = false;
                        }
                        for (String s : keys) {
                            for (Type type : typesXmyt) {

                                if (type.num.equals(s)) {
                                    type.isSelect = true;
                                    break;
                                }

                            }
                        }

                    } else {
                        for (Type type : typesXmyt) {
                            type.isSelect = false;
                        }
                    }
                    commonAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            commonAdapter = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_st_type_select) {
                @Override
                protected void convert(ItemViewHolder holder, final Type item, int position) {
                    final View itemLayout = holder.getView(R.id.item_layout);
                    final TextView numTv = (TextView) holder.getView(R.id.tv_num);
                    final TextView nameTv = (TextView) holder.getView(R.id.tv_name);
                    final ImageView selectIv = (ImageView) holder.getView(R.id.iv_select);
                    numTv.setText(item.num);
                    nameTv.setText(item.name);
                    selectIv.setSelected(item.isSelect);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Multi-select: each tap flips only this row, and nothing is stored
                            // until confirm.
                            item.isSelect = !item.isSelect;
                            notifyDataSetChanged();
                        }
                    });

                }
            };

            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(typesXmyt);

            ly_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel takes the same restore-and-dismiss path as the back button.
                    popBack.callOnClick();
                }
            });
            ly_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the names for the label and the codes for nowXmyt in typesXmyt
                    // order, not tap order. Example: tapping HS and then ZZ gives 住宅,会所 and ZZ,HS.
                    // With nothing selected, both become empty strings.
                    StringBuffer stringBuffer = new StringBuffer();
                    StringBuffer hasnamebu = new StringBuffer();
                    for (Type type : typesXmyt) {
                        if (type.isSelect) {
                            stringBuffer.append(type.name);
                            stringBuffer.append(",");
                            hasnamebu.append(type.num);
                            hasnamebu.append(",");
                        }
                    }

                    if (stringBuffer.length() == 0) {
                        stringBuffer.append("");
                        hasnamebu.append("");
                    } else {//删除最后一个，
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        hasnamebu.deleteCharAt(hasnamebu.length() - 1);
                    }

                    tv_wjbs_xmyt.setText(stringBuffer.toString());
                    nowXmyt = StringUtil.getString(hasnamebu.toString(), "");

                    popupWindow.dismiss();

                }
            });
            popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);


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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_wyhcjl: //弹出输入法
                WjbsJbxxFragment.showSoftInputFromWindow(et_wjbs_wyhcjl);
                break;
            case R.id.tv_wjbs_bslx: //选择别墅类型
                TaskWjbsPrj prj = new TaskWjbsPrj();
               // Bslx is locked when the project has a non-empty XfjbPrjId; a failed project load
               // only shows the error, and the check then runs on the TaskWjbsPrj as it was
               // constructed.
               if( !TaskDao.getInstance(mContext).getWjbsPrj(gallery.getPrjid(), prj, error)){
                   ToastUtil.showMsgInCenterLong(mContext, error.toString());
               }
                if(!TextUtils.isEmpty(prj.getXfjbPrjId())){  //判断是否继承了 如果继承 不可编辑
                    ToastUtil.showMsgInCenterLong(mContext, "继承信访举报，别墅类型不可编辑");
                    break;
                }
                // The two pickers exclude each other: Bslx opens only while the Xmyt window is not
                // showing, and the next case does the reverse.
                if (!(popupWindow != null && popupWindow.isShowing()))
                    showBslxPopupView(scrollLayout);
                break;
            case R.id.tv_wjbs_xmyt: //选择项目用途
                if (!(popupWindowBslx != null && popupWindowBslx.isShowing()))
                    showXmytPopupView(scrollLayout);
                break;
            case R.id.tv_wjbs_jsqk: //弹出建设情况
                showJsqkPopupView(scrollLayout);
                break;
            case R.id.sign_view: //跳转至签字页面
                // Opens SignActivity with startActivity; this fragment takes signature changes
                // only through SignResultReceiver.
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initView binds the views and builds audioAdapter through initRecycler,
        // and initDatas then fills those views and the adapter's list.
        rootView = inflater
                .inflate(R.layout.fragment_wjbs_wyxx, container, false);

        registOnActivityResultReceiver();
        initView();
        initDatas();

        return rootView;

    }

    @Override
    public void onDestroyView() {
        // Undoes the setup from onCreateView, so a recreated view does not pile up receivers.
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }

    }

    /**
     * Compares each current value with its origin* baseline and sets isChange on any difference;
     * once set, it stays true until saveOk. The Jsqk values are compared only after the Jsqk popup
     * has been built, since before that et_jsmj and the others are null.
     */
    @Override
    public boolean checkChange() {

        //不同则判断为修改,直接赋值。
        if (!StringUtil.getString(nowBslx, "").equals(StringUtil.getString(originBslx, ""))) {
            isChange = true;
        }

        if (!StringUtil.getString(nowXmyt, "").equals(StringUtil.getString(originXmyt, ""))) {
            isChange = true;
        }

        // Wyhcjl is read live from the edit text, unlike the Jsqk values, which come from the
        // record.
        if (!StringUtil.getString(et_wjbs_wyhcjl.getText().toString(), "").equals(StringUtil.getString(originWyhcjl, ""))) {
            isChange = true;
        }

        if (et_jsmj != null && !StringUtil.getString(gallery.getJsmj(), "").equals(StringUtil.getString(originJsmj, ""))) {
            isChange = true;
        }

        if (et_jssl != null && !StringUtil.getString(gallery.getJssl(), "").equals(StringUtil.getString(originJssl, ""))) {
            isChange = true;
        }

        if (et_ysmj != null && !StringUtil.getString(gallery.getYsmj(), "").equals(StringUtil.getString(originYsmj, ""))) {
            isChange = true;
        }

        if (et_yssl != null && !StringUtil.getString(gallery.getYssl(), "").equals(StringUtil.getString(originYssl, ""))) {
            isChange = true;
        }

        if (et_rzmj != null && !StringUtil.getString(gallery.getRzmj(), "").equals(StringUtil.getString(originRzmj, ""))) {
            isChange = true;
        }

        if (et_rzsl != null && !StringUtil.getString(gallery.getRzsl(), "").equals(StringUtil.getString(originRzsl, ""))) {
            isChange = true;
        }


        // The sign comes from the record, which SignResultReceiver updates.
        if (!StringUtil.getString(gallery.getSign(), "").equals(StringUtil.getString(originSign, ""))) {
            isChange = true;
        }

        //添加音频等同于直接做了修改,所以addAudio函数会发起是否修改状态

        return isChange;
    }

    /**
     * Runs the same comparisons as checkChange but with a local flag, so neither audio edits nor
     * an earlier isChange affect the result.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean modify = false;

        if (!StringUtil.getString(nowBslx, "").equals(StringUtil.getString(originBslx, ""))) {
            modify = true;
        }

        if (!StringUtil.getString(nowXmyt, "").equals(StringUtil.getString(originXmyt, ""))) {
            modify = true;
        }

        if (!StringUtil.getString(et_wjbs_wyhcjl.getText().toString(), "").equals(StringUtil.getString(originWyhcjl, ""))) {
            modify = true;
        }

        if (et_jsmj != null && !StringUtil.getString(gallery.getJsmj(), "").equals(StringUtil.getString(originJsmj, ""))) {
            modify = true;
        }

        if (et_jssl != null && !StringUtil.getString(gallery.getJssl(), "").equals(StringUtil.getString(originJssl, ""))) {
            modify = true;
        }

        if (et_ysmj != null && !StringUtil.getString(gallery.getYsmj(), "").equals(StringUtil.getString(originYsmj, ""))) {
            modify = true;
        }

        if (et_yssl != null && !StringUtil.getString(gallery.getYssl(), "").equals(StringUtil.getString(originYssl, ""))) {
            modify = true;
        }

        if (et_rzmj != null && !StringUtil.getString(gallery.getRzmj(), "").equals(StringUtil.getString(originRzmj, ""))) {
            modify = true;
        }

        if (et_rzsl != null && !StringUtil.getString(gallery.getRzsl(), "").equals(StringUtil.getString(originRzsl, ""))) {
            modify = true;
        }

        if (!StringUtil.getString(gallery.getSign(), "").equals(StringUtil.getString(originSign, ""))) {
            modify = true;
        }
        return modify;
    }

    /**
     * Appends a new recording, counts it as a change, and clears every started flag so that no
     * bubble shows as playing after the rebind.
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
     * Passes results sent as broadcasts to this fragment's onActivityResult; -9876 stands for a
     * missing extra, and a broadcast that lacks either code is ignored.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            if (requestCode == -9876) {
                return;
            }

            if (resultCode == -9876) {
                return;
            }

            onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Stores the sign extra in the record and shows it; if the broadcast arrives while signImg is
     * still null, only the record is updated.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sign;
            if (intent != null) {
                sign = intent.getStringExtra("sign");

                if (gallery != null) {
                    gallery.setSign(sign);
                    if (signImg != null) {
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                    }
                }
            }

        }
    }


    /**
     * The layout listener from initView reads this field on every pass, so it can be set before or
     * after the view exists.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Copies the edited values into the given record if it is a TaskWjbsTb, and returns true in
     * every case. nowBslx and nowXmyt are copied when non-null. The Jsqk values come from this
     * fragment's own record, but only once the Jsqk popup exists. Wyhcjl comes from the edit text.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskWjbsTb) {
            TaskWjbsTb taskWjbsTb = (TaskWjbsTb) gallery;
            if (nowBslx != null) {
                taskWjbsTb.setBslx(nowBslx);
            }

            if (nowXmyt != null) {
                taskWjbsTb.setXmyt(nowXmyt);
            }

            if (et_jsmj != null && et_jsmj.getText() != null) {
                taskWjbsTb.setJsmj(this.gallery.getJsmj());
            }


            if (et_jssl != null && et_jssl.getText() != null) {
                taskWjbsTb.setJssl(this.gallery.getJssl());
            }

            if (et_ysmj != null && et_ysmj.getText() != null) {
                taskWjbsTb.setYsmj(this.gallery.getYsmj());
            }

            if (et_yssl != null && et_yssl.getText() != null) {
                taskWjbsTb.setYssl(this.gallery.getYssl());
            }

            if (et_rzmj != null && et_rzmj.getText() != null) {
                taskWjbsTb.setRzmj(this.gallery.getRzmj());
            }

            if (et_rzsl != null && et_rzsl.getText() != null) {
                taskWjbsTb.setRzsl(this.gallery.getRzsl());
            }

            if (et_wjbs_wyhcjl.getText() != null) {
                taskWjbsTb.setWyhcjl(et_wjbs_wyhcjl.getText().toString());
            }
        }
        return true;
    }

    /**
     * Makes the current values the baseline for checkChange. Bslx and Xmyt come from nowBslx and
     * nowXmyt, the Jsqk and Wyhcjl values from the given record, and the sign from this fragment's
     * record.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery instanceof TaskWjbsTb) {
            TaskWjbsTb taskWjbsTb = (TaskWjbsTb) gallery;
            originBslx = nowBslx;
            originXmyt = nowXmyt;
            originWyhcjl = taskWjbsTb.getWyhcjl();
            originJsmj = taskWjbsTb.getJsmj();
            originJssl = taskWjbsTb.getJssl();
            originYsmj = taskWjbsTb.getYsmj();
            originYssl = taskWjbsTb.getYssl();
            originRzmj = taskWjbsTb.getRzmj();
            originRzsl = taskWjbsTb.getRzsl();

            originSign = this.gallery.getSign();
        }

    }

    /**
     * Rebases on this fragment's own record and clears isChange, so checkChange returns false
     * until something is edited again; with a null record nothing changes.
     */
    public void saveOk() {

        if (gallery != null) {
            setOrginGallery(gallery);
            isChange = false;
        }

    }
}
