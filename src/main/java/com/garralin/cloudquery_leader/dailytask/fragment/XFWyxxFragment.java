/*
 * Shows and edits several fields of one TaskXfjbTb record: a status picked from a two-level popup
 * list, an area, a description, a signature image and a list of voice clips that can be played,
 * fetched on demand and deleted. onCreateView registers the signature receiver, binds views,
 * builds the audio list, and then initDatas fills the views and snapshots the loaded values into
 * the origin fields. checkChange compares the screen against that snapshot, and save copies the
 * edited values into a Gallery. The popup keeps selectType, isOpen and the types tree in step, and
 * can create or open a linked TaskWjbsPrj with its TaskWjbsTb through TaskDao before handing
 * navigation to MgrRegistry. initView, initRecycler and initDatas must run in that order, because
 * each later step writes into views or the adapter that an earlier step made.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base64.Base64Codec;
import app.db2.TaskDao;
import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.ModifyPersonInfoActivity;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.JudgeResultImageDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.MultiTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.Observable;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import app.util.FileUtil2;

public class XFWyxxFragment extends BaseWithAudioFragment {
    /**
     * Upper bound in seconds for clip bar width; getAudioLenght clamps longer clips to this value,
     * so every clip of 180 seconds or more draws at the same width.
     */
    public static final int MaxAudioTime = 180;
    /**
     * Action that SignResultReceiver is registered for; the broadcast is expected to carry the new
     * signature under the "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private ViewGroup rootView;
    private ImageView iv_sdxz;
    private TextView tvSdxz;
    private TextView tvArea;
    private TextView tvYxpd;
    private TextView etWysm;
    private ImageView signIcon;
    private RelativeLayout signView;
    private TextView signName;
    private ImageView signImg;
    private RelativeLayout signP;
    private RecyclerView audioRecordRecycler;
    /**
     * Together with playMedia, marks which clip is playing, so a second tap on the same clip stops
     * it instead of restarting it.
     */
    private boolean isPlay;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance that initView added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    private Context mContext;
    private TaskXfjbPrj prj;
    private TaskXfjbTb gallery;
    /**
     * Shared out-parameter that TaskDao calls and the download fill with an error message; its
     * text is what the failure toasts show.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * initDatas clears and refills this list in place rather than replacing it, because
     * audioAdapter was handed this list once in initRecycler.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private CommonAdapter<Media> audioAdapter;
    /**
     * Drawable of the most recently bound playing item; every playback change first resets it to
     * frame 0 and stops it, so only one animation runs.
     */
    private AnimationDrawable animationDrawable;
    private Media playMedia;
    /**
     * Choice tree rebuilt by initDatas and bound by the popup adapter; the selection code walks it
     * to clear every selected flag before setting one.
     */
    private List<SdxzType> types = new ArrayList<>();
    private MgrRegistry mUiMgr;
    /**
     * Sticky flag: audio add or delete and checkChange set it to true, and only initDatas resets
     * it to false.
     */
    private boolean isChange;
    /**
     * originSdxz through originSign are the values at load time; checkChange and
     * checkChangeWithoutAudio compare the current screen against them.
     */
    private String originSdxz;
    private String originArea;
    private String originYxpd;
    private String originWysm;
    private String originSign;
    /**
     * Starts equal to originSign; SignResultReceiver overwrites it, and save writes it back.
     */
    private String newSign;
    //实地现状选择弹窗
    private PopupWindow popupWindow;
    private View popView;
    private TextView popTitle;
    private TextView tv_add;
    private TextView tv_view;
    private View popBack;
    //实地现状类型列表
    private RecyclerView popRecyclerView;
    private CommonAdapter<SdxzType> commonAdapter;
    /**
     * Whether the children of a grouped entry are shown in the popup; initDatas sets it true when
     * the saved code is a child and false when it is a top-level entry.
     */
    private boolean isOpen = true;
    /**
     * Currently chosen entry, written back by save and compared by the change checks; it stays
     * null when the saved code matches no entry and the user picks nothing.
     */
    private SdxzType selectType;
    private boolean mIsOnlinePreview;
    /**
     * When true, initDatas opens the status popup as soon as the data is loaded.
     */
    private boolean isWjbsBackXf;
    /**
     * Linked project; tv_add fills it with a new record, while initWjbsBtn and tv_view fill it
     * from TaskDao.
     */
    private TaskWjbsPrj taskWjbsPrj;//违建别墅项目

    private SignResultReceiver signResultReciver;//签字界面回调 广播

    /**
     * Leaves prj, gallery, mContext and mUiMgr null; the methods below read those fields, so only
     * the other constructor gives a working instance.
     */
    public XFWyxxFragment() {
    }

    /**
     * Stores the record, its project, the hosting context and the page registry; mContext is later
     * cast to Activity and MainActivity, so it must be one.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public XFWyxxFragment(TaskXfjbPrj prj, TaskXfjbTb gallery, Context mContext, MgrRegistry mgrRegistry, boolean mIsOnlinePreview, boolean isWjbsBackXf) {
        this.prj = prj;
        this.gallery = gallery;
        this.mContext = mContext;
        this.mUiMgr = mgrRegistry;
        this.mIsOnlinePreview = mIsOnlinePreview;
        this.isWjbsBackXf = isWjbsBackXf;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept because initView looks up every child view through it.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_xfjb, container, false);
        // The receiver is registered before the views exist; its callback checks signImg for null,
        // so an early broadcast does not fail.
        registReciver();

        // initView binds the views; initRecycler then creates audioAdapter, and initDatas fills
        // both, so this order must hold.
        initView();
        initRecycler();
        initDatas();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the keyboard listener so the layout callbacks stop once the view is gone.
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        // Pairs with registReciver in onCreateView; the receiver is registered once per view
        // creation and removed here.
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Sets up the vertical clip list. Each row is sized by clip length, taps toggle playback
     * (downloading the file first when needed), and a long press offers deletion.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Keeps up to 50 off-screen rows bound instead of recycling them.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Media audio, int viewType) {
                LinearLayout llItem = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    llItem.setLongClickable(false);
                } else {
                    llItem.setLongClickable(true);
                }
                ImageView imgView = (ImageView) holder.getView(R.id.audio_img);
                TextView tvTime = (TextView) holder.getView(R.id.time_tv);
                if (audio != null) {
                    // Width grows with clip length through getAudioLenght, height is a fixed 35dp,
                    // and a 10dp left margin offsets each bar.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()),
                            DensityUtil.dip2px(getActivity(), 35));
                    lp.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    llItem.setLayoutParams(lp);
                    tvTime.setText(audio.getTimeLength() + "″");
                }
                // Rebinding restarts the animation only for the clip flagged as started and also
                // makes that row's drawable the shared animationDrawable.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) imgView.getDrawable();
                    animationDrawable.start();
                }
                llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the clip that is already playing stops it, resets its animation
                        // and rebinds the list so the row shows idle.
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
                            // Any other tap stops the current animation and player, flags only the
                            // tapped clip as started, and rebinds so that row's animation begins.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media audioMedia : audioMedias) {
                                if (audioMedia == audio) {
                                    audioMedia.setStart(true);
                                } else {
                                    audioMedia.setStart(false);
                                }
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = audio;
                            // In online preview the clip streams from its download URL; otherwise
                            // it plays from the local file.
                            String url = mIsOnlinePreview ? audio.getDownloadUrl() : audio.getLocalPath();
                            // Plays at once when previewing or when a local path is stored; with
                            // no local path the clip is downloaded first.
                            if (mIsOnlinePreview || (audio.getLocalPath() != null && !audio.getLocalPath().equals(""))) {
                                AudioPlayer.play(url, new MediaPlayer.OnCompletionListener() {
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
                            } else {
                                String netPath = audio.getDownloadUrl();
                                // The map step creates the folder and file and downloads into it,
                                // and the subscriber then saves the path and plays the file; a
                                // thrown exception goes to the error consumer instead.
                                Observable.just(1)
                                        .map(new Function<Integer, File>() {
                                            @Override
                                            public File apply(Integer integer) throws Exception {
                                                // Files go under GALLERY_DIR_PATH/<gallery
                                                // id>/<media id>.mp3, for example .../g1/m7.mp3 for
                                                // gallery "g1" and clip "m7".
                                                File audioFileDir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                                if (!audioFileDir.exists()) {
                                                    audioFileDir.mkdirs();
                                                }
                                                File audioFile = new File(audioFileDir.getAbsolutePath(), audio.getId() + ".mp3");
                                                audioFile.createNewFile();
                                                SurveyApp app = (SurveyApp) getActivity().getApplication();
                                                // downloadSamllFile reports failure by returning
                                                // false and writing into error; throwing here
                                                // carries that text to the error consumer's toast.
                                                boolean result = app.getSurveyLogic().downloadSamllFile(audioFile, error, audio.getDownloadUrl());
                                                if (result) {
                                                    return audioFile;
                                                } else {
                                                    throw new Exception(error.toString());
                                                }
                                            }
                                        })
                                        .compose(RxJavaUtil.transformerToMain())
                                        .subscribe(new Consumer<File>() {
                                            @Override
                                            public void accept(File file) throws Exception {
                                                // Storing the path in memory and in the database
                                                // makes the next tap take the local branch, so the
                                                // clip is not downloaded again.
                                                audio.setLocalPath(file.getAbsolutePath());
                                                TaskDao dao = TaskDao.getInstance(getActivity());
                                                boolean flag = dao.updateMediaLocalPath(audio.getId(), file.getAbsolutePath(), error);
                                                // A failed database write only shows a toast;
                                                // playback still goes ahead with the downloaded
                                                // file.
                                                if (!flag) {
                                                    Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                                }
                                                AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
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
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                // On a failed download, playback state and the
                                                // animation are reset so the next tap starts fresh,
                                                // and the error message is shown.
                                                isPlay = false;
                                                audio.setStart(false);
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                }
                                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }
                    }
                });
                llItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The delete runs only after the user confirms in the dialog.
                        showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dlg) {
                                dlg.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dlg) {
                                dlg.dismiss();
                                // The database delete runs first; the clip leaves the list only
                                // when it succeeds.
                                boolean flag = TaskDao.getInstance(getActivity()).deleteMediaById(audio.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error);

                                if (flag) {
                                    audioMedias.remove(audio);
                                    // Setting isChange marks the record as edited even though no
                                    // text field differs from the snapshot.
                                    isChange = true;
                                    if (audioAdapter != null) {
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // Returning true consumes the long press, so no tap follows on release.
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                llItem.setLongClickable(!mIsOnlinePreview);
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * minWidth simplifies to dip2px(150), and the result is dip2px(50) plus minWidth / 180 *
     * timeLength, where the division is done in integers first. If 150dp is 450 px, then 450/180 =
     * 2, so a 30 s clip gets dip2px(50) + 60 px, and a 300 s clip is clamped to 180 s, giving
     * dip2px(50) + 360 px.
     */
    private int getAudioLenght(long timeLength) {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int marginWidth = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        int minWidth = screenWidth - marginWidth;
        if (timeLength > MaxAudioTime) {
            timeLength = MaxAudioTime;
        }
        return DensityUtil.dip2px(getActivity(), 50) + (int) (minWidth / MaxAudioTime * timeLength);
    }

    /**
     * Does nothing when gallery is null, so the views keep their layout defaults and the origin
     * fields stay null.
     */
    private void initDatas() {
        if (gallery != null) {
            isChange = false;
            originSdxz = StringUtil.getString(gallery.getJudgeResultOutside(), "");
            originYxpd = StringUtil.getString(gallery.getJudgeResultImage(), "");
            originWysm = StringUtil.getString(gallery.getJudgeDescOutside(), "");
            // originSign and newSign both start from the stored signature; only newSign moves when
            // a new one arrives.
            originSign = gallery.getSign();
            newSign = gallery.getSign();
            // The image result is only displayed; neither change check compares it.
            tvYxpd.setText(JudgeResultImageDef.getImageStr(originYxpd));
            // An empty area or "0" is shown blank; otherwise the unit "亩" is appended, so "2.5"
            // shows as "2.5亩". originArea takes the same text so an unchanged screen compares
            // equal, and save strips the unit again.
            if (!TextUtils.isEmpty(gallery.getMj()) && !"0".equals(gallery.getMj())) {
                tvArea.setText(StringUtil.getString(gallery.getMj(), "") + "亩");
                originArea = StringUtil.getString(gallery.getMj(), "") + "亩";
            } else {
                tvArea.setText("");
                originArea = "";
            }

            etWysm.setText(originWysm);
            if (gallery.getSign() != null && !gallery.getSign().equals("")) {
                // The signature is stored as Base64 text and is decoded into a bitmap for display.
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(gallery.getSign()), 0, Base64Codec.decode(gallery.getSign()).length));
            }
            audioMedias.clear();
            // Preview takes the record's online media list, keeps only type 3 items and sorts them
            // by their time text, compared character by character.
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media.getType() == 3) {
                            audioMedias.add(media);
                        }
                    }
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(Media o1, Media o2) {
                            return StringUtil.getString(o1.getTime(), "null", "")
                                    .compareTo(StringUtil.getString(o2.getTime(), "null", ""));
                        }
                    });
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                TaskDao dao = TaskDao.getInstance(getActivity());
                // Offline, TaskDao loads the type 3 media of this record in ascending order
                // straight into audioMedias.
                boolean result = dao.loadMediaByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error);
                if (!result) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                } else {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Rebuilds the choice tree on each load: a grouped entry with code "0" holding four
            // children, then two top-level entries. Each entry's selected flag is true when its
            // code equals the saved JudgeResultOutside, and the group itself never starts
            // selected.
            types.clear();
            SdxzType sdxzType = new SdxzType("0", "违建别墅，纳入台账", false);
            List<SdxzType> children = new ArrayList<>();
            children.add(new SdxzType("BS", "别墅类房地产","BS".equals(gallery.getJudgeResultOutside())));
            children.add(new SdxzType("JYBS", "具有别墅风格的经营性项目","JYBS".equals(gallery.getJudgeResultOutside())));
            children.add(new SdxzType("SJZY", "私家庄园","SJZY".equals(gallery.getJudgeResultOutside())));
            children.add(new SdxzType("SRBS", "私人别墅","SRBS".equals(gallery.getJudgeResultOutside())));
            sdxzType.setChildren(children);
            types.add(sdxzType);
            types.add(new SdxzType("NMZJF", "农民自建房等非别墅","NMZJF".equals(gallery.getJudgeResultOutside())));
            types.add(new SdxzType("XSBZ", "线索不足，需进一步核实","XSBZ".equals(gallery.getJudgeResultOutside())));
            // Finds the saved code to set the label, selectType and isOpen. The inner break leaves
            // only the child loop, and the outer loop keeps going. With no match, the label and
            // selectType are left as they were and isOpen keeps its value.
            for (SdxzType type: types){
                if (type.getChildren()!=null&&type.getChildren().size()>0){
                    for (SdxzType sdxzType1: type.getChildren()){
                        if (sdxzType1.code.equals(gallery.getJudgeResultOutside())){
                            tvSdxz.setText(sdxzType1.label);
                            isOpen = true;
                            selectType = sdxzType1;
                            break;
                        }
                    }
                }else {
                    if (type.code.equals(gallery.getJudgeResultOutside())){
                        tvSdxz.setText(type.label);
                        isOpen = false;
                        selectType = type;
                        break;
                    }
                }
            }
            // Opens the popup straight away through the same click path the user would take.
            if (isWjbsBackXf) {
                tvSdxz.callOnClick();
            }
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Receives the signature that SignActivity broadcasts, stores it in newSign and in gallery at
     * once, and redraws the signature image.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // getStringExtra returns null when the extra is absent, so newSign then becomes
                // null.
                newSign = intent.getStringExtra("sign");
                if (gallery != null) {
                    gallery.setSign(newSign);
                    if (signImg != null) {
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(newSign), 0, Base64Codec.decode(newSign).length));
                    }
                }
            }
        }
    }

    /**
     * Binds the views and wires the keyboard detector, the signature launcher and the two triggers
     * that open the status popup.
     */
    private void initView() {
        tvSdxz = rootView.findViewById(R.id.tvSdxz);
        iv_sdxz = rootView.findViewById(R.id.iv_sdxz);
        tvArea = rootView.findViewById(R.id.tvArea);
        tvYxpd = rootView.findViewById(R.id.tvYxpd);
        etWysm = rootView.findViewById(R.id.etWysm);
        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        // Detects the soft keyboard from how much of the window is covered. With a root height of
        // 1920 and a visible bottom of 1000, the 920 covered pixels exceed 640, so it reports
        // shown; a bottom of 1800 leaves 120 covered and reports hidden.
        etWysm.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                boolean isShow = keypadHeight > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isShow);
                }
            }
        });
        // startActivity returns no result here; the new signature comes back through the SIGN
        // broadcast and SignResultReceiver.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        tvSdxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v);
            }
        });
        // The arrow icon reuses the label's click handler, so both open the same popup.
        iv_sdxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSdxz.callOnClick();
            }
        });
    }

    /**
     * Hides the keyboard, builds the full-screen popup on first use, and on later calls shows the
     * same popup again and rebinds its list. The views, adapters and listeners therefore exist
     * once per fragment.
     */
    private void showPopupView(View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_sdxz, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("实地现状");
            tv_add = (TextView) popView.findViewById(R.id.tv_add);
            tv_view = (TextView) popView.findViewById(R.id.tv_view);
            popRecyclerView = (RecyclerView) popView.findViewById(R.id.type_recycler);
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Creates a linked project and record from this one. It first requires a saved phone
            // number, opening ModifyPersonInfoActivity when none is stored, and then at least one
            // drawn shape; either missing stops the flow.
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出创建界面
                    String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                    if (TextUtils.isEmpty(phoneNum)) {
                        Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                        intent.putExtra("extra_info", "");
                        intent.putExtra("extra_info_type", 1);
                        mContext.startActivity(intent);
                        return;
                    }
                    if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                        ToastUtil.showMsgInCenterLong(mContext, "您还未勾绘地块");
                        return;
                    }
                    // Closes the popup and steps back from the current detail page before the new
                    // one is shown.
                    popupWindow.dismiss();
                    mUiMgr.getDailyTaskPrjTbDetail().backBtnClick();
                    taskWjbsPrj = new TaskWjbsPrj();
                    // The new project gets a random id, bizId "2" and its own folder under
                    // DAILYTASK_DIR_PATH.
                    taskWjbsPrj.setId(UUID.randomUUID().toString());
                    taskWjbsPrj.setBizId("2");
                    creatPrjDir(taskWjbsPrj.getId());
                    long currentTimeMillis = System.currentTimeMillis();
                    taskWjbsPrj.setCreateTime(currentTimeMillis + "");
                    taskWjbsPrj.setUserid(((SurveyApp) mContext.getApplicationContext()).getUserID());
                    taskWjbsPrj.setXfjbPrjId(gallery.getPrjid());
                    taskWjbsPrj.setPrjNum(prj.getCode());
                    taskWjbsPrj.setZl(prj.getAddress());
                    taskWjbsPrj.setArea(prj.getArea());

                    // The name comes from the count of existing projects plus one, padded to two
                    // digits: 3 gives "04号", 8 gives "09号" and 9 gives "10号". A count of -1
                    // signals an error, and the name is left unset.
                    int size = TaskDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(error);
                    if (size == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + error);
                    } else {
                        String sizeText = size < 9 ? "0" + (size + 1) : "" + (size + 1);
                        taskWjbsPrj.setPrjName(sizeText + "号");
                    }

                    TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
                    taskWjbsTb.setId(UUID.randomUUID().toString());
                    taskWjbsTb.setPrjid(taskWjbsPrj.getId());
                    taskWjbsTb.setBizid("2");
                    taskWjbsTb.setCreatTime(currentTimeMillis + "");
                    taskWjbsTb.setMyCreate(true);
                    taskWjbsTb.setBslx(gallery.getJudgeResultOutside());
                    taskWjbsTb.setMj(gallery.getMj());
                    taskWjbsTb.setShape(gallery.getShape());
                    taskWjbsTb.setShape1(gallery.getShape1());
                    if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                        taskWjbsTb.setTaskState(0);
                    } else {
                        taskWjbsTb.setTaskState(1);
                    }

                    // Copies every media item of this record to the new record under fresh ids; a
                    // failed item only shows a toast, and the loop goes on.
                    List<Media> mediaList = new ArrayList<>();
                    boolean result = TaskDao.getInstance(mContext.getApplicationContext()).loadMediaListByGalleryId(gallery.getId(), mediaList, error);
                    if (result) {
                        for (Media media : mediaList) {
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(taskWjbsTb.getId());
                            boolean falg = TaskDao.getInstance(mContext.getApplicationContext()).saveMediaToDb(media, taskWjbsTb, false, error);
                            if (!falg) {
                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                            }
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, error.toString());
                    }

                    // The project and the record are saved separately; each failure shows its own
                    // toast, and navigation continues either way.
                    boolean saveTaskResult = TaskDao.getInstance(mContext).saveWjbsPrj(taskWjbsPrj, error);
                    if (!saveTaskResult) {
                        ToastUtil.showMsgInCenterLong(mContext, "基本信息保存失败：" + error.toString());
                    }

                    boolean saveTbBsgResult = TaskDao.getInstance(mContext.getApplicationContext()).saveWjbsTb(taskWjbsTb, error);
                    if (!saveTbBsgResult) {
                        ToastUtil.showMsgInCenterLong(mContext, "外业信息保存失败：" + error.toString());
                    }
                    // Refreshes the task list only when that page is in the stack.
                    if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                        mUiMgr.getDailyTaskListMgr().refreshData();
                    }

                    ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
                    //弹出详情
                    if (mUiMgr.getPages().size() != 0) {
                        // Hides the top page before showing the detail page for the new project
                        // and record.
                        List<BaseLayout> pages = mUiMgr.getPages();
                        pages.get(pages.size() - 1).hiddenLayout();
                    }
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskWjbsPrj, taskWjbsTb, true, false, false, null, null, null, prj, gallery, false);
                }
            });
            // Opens the linked project if one exists for this record's project id; otherwise it
            // falls back to tv_add's handler, with that handler's checks.
            tv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Overwrites the cached taskWjbsPrj, so a failed lookup here clears it.
                    taskWjbsPrj = TaskDao.getInstance(mContext.getApplicationContext()).getWjbsPrjByXfjbPrjid(gallery.getPrjid(), error);
                    if (taskWjbsPrj != null) {
                        File baseDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
                        File prjDir = new File(baseDir.getAbsolutePath() + File.separator + taskWjbsPrj.getId());
                        if (!prjDir.exists()) {
                            prjDir.mkdirs();
                        }
                        // Makes sure the project folder exists, as creatPrjDir does for a new
                        // project.
                        FileUtil2.initDir(prjDir.getAbsolutePath());

                        TaskWjbsTb taskWjbsTb = new TaskWjbsTb();
                        // Fills the empty TaskWjbsTb from the database before it is handed to the
                        // detail page.
                        TaskDao.getInstance(mContext.getApplicationContext()).getWjbsTbsByPrjIdFromDb(taskWjbsPrj.getId(), taskWjbsTb, error);

                        mUiMgr.getDailyTaskPrjTbDetail().backBtnClick();

                        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
                        //弹出详情
                        if (mUiMgr.getPages().size() != 0) {
                            List<BaseLayout> pages = mUiMgr.getPages();
                            pages.get(pages.size() - 1).hiddenLayout();
                        }
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(taskWjbsPrj, taskWjbsTb, false, false, false, null, null, null, prj, gallery, false);
                    }else {
                        tv_add.callOnClick();
                    }
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            commonAdapter = new CommonAdapter<SdxzType>(mContext, SdxzType.class, R.layout.item_snap_type_layout) {
                @Override
                protected void convert(ItemViewHolder holder, final SdxzType item, int viewType) {
                    LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_layout);
                    TextView nameItem = (TextView) holder.getView(R.id.name_tv);
                    TextView numItem = (TextView) holder.getView(R.id.num_item);
                    RecyclerView sonRecycler = (RecyclerView) holder.getView(R.id.son_recycler);
                    itemLayout.setSelected(item.selected);
                    nameItem.setText(item.label);
                    numItem.setText((viewType + 1) + "");
                    // Each bind of a grouped entry creates a new child adapter over its children,
                    // so the child rows reflect the current selected flags.
                    if (item.getChildren() != null && item.getChildren().size() > 0) {
                        sonRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                        MultiTypeAdapter sonCommonAdapter = new CommonAdapter<SdxzType>(mContext, SdxzType.class, R.layout.item_son_snap_type_layout) {
                            @Override
                            protected void convert(ItemViewHolder holder, final SdxzType sonItem, int viewType) {
                                LinearLayout sonItemLayout = (LinearLayout) holder.getView(R.id.son_item_layout);
                                TextView sonNameItem = (TextView) holder.getView(R.id.son_name_tv);
                                sonNameItem.setText(sonItem.label);
                                sonItemLayout.setSelected(sonItem.selected);
                                // A selected child shows the add or view button for the linked
                                // project.
                                if (sonItem.selected) {
                                    initWjbsBtn();
                                }
                                sonItemLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clears selection across the whole tree so only one
                                        // entry, top-level or child, stays selected, then rebinds
                                        // the outer list, which rebuilds the child list.
                                        for (SdxzType type : types){
                                            type.selected = false;
                                            if (type.getChildren()!=null){
                                                for (SdxzType sdxzType : type.getChildren()){
                                                    sdxzType.selected = false;
                                                }
                                            }
                                        }
                                        sonItem.selected = true;
                                        selectType = sonItem;
                                        initWjbsBtn();

                                        commonAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        };
                        sonCommonAdapter.setItems(item.getChildren());
                        sonRecycler.setAdapter(sonCommonAdapter);
                    } else {
                        sonRecycler.setVisibility(View.GONE);
                    }
                    // Child list visibility follows the shared isOpen flag, so it survives
                    // rebinds.
                    if (isOpen && item.getChildren() != null && item.getChildren().size() > 0) {
                        sonRecycler.setVisibility(View.VISIBLE);
                    } else {
                        sonRecycler.setVisibility(View.GONE);
                    }
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a grouped entry only toggles its children and records the
                            // state in isOpen; it never selects the group.
                            if (item.getChildren() != null && item.getChildren().size() > 0) {
                                if (sonRecycler.getVisibility() ==  View.VISIBLE) {
                                    sonRecycler.setVisibility(View.GONE);
                                    isOpen = false;
                                }else {
                                    sonRecycler.setVisibility(View.VISIBLE);
                                    isOpen = true;
                                }
                                return;
                            }
                            for (SdxzType type : types){
                                type.selected = false;
                                if (type.getChildren()!=null){
                                    for (SdxzType sdxzType : type.getChildren()){
                                        sdxzType.selected = false;
                                    }
                                }
                            }
                            // The add and view buttons belong to child choices only, so choosing a
                            // top-level entry hides both.
                            tv_add.setVisibility(View.GONE);
                            tv_view.setVisibility(View.GONE);
                            item.selected = true;
                            selectType = item;
                            notifyDataSetChanged();
                        }
                    });

                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(types);

            // Focusable and full screen; on every dismiss, including the back button, the label
            // takes selectType's text.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (selectType != null) {
                        tvSdxz.setText(selectType.label);
                    }
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        } else {
            popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
            if (commonAdapter != null) {
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the linked project only when none is cached. With none, the add button shows, and
     * it is set selected when no shape is drawn yet; otherwise the view button shows.
     */
    private void initWjbsBtn() {
        if (taskWjbsPrj == null) {
            taskWjbsPrj = TaskDao.getInstance(mContext.getApplicationContext()).getWjbsPrjByXfjbPrjid(gallery.getPrjid(), error);
        }
        if (taskWjbsPrj == null) {
            tv_add.setVisibility(View.VISIBLE);
            tv_view.setVisibility(View.GONE);
            if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                tv_add.setSelected(true);
            } else {
                tv_add.setSelected(false);
            }
        } else {
            tv_add.setVisibility(View.GONE);
            tv_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean checkChange() {
        // selectType is null until something is chosen or matched, and then the status is not
        // compared.
        if (selectType != null && !originSdxz.equals(selectType.code)) {
            isChange = true;
        }
        // The area is compared as displayed text including the unit, matching how originArea was
        // built.
        if (tvArea.getText() != null && !StringUtil.getString(originArea, "").equals(StringUtil.getString(tvArea.getText().toString(), ""))) {
            isChange = true;
        }
        if (etWysm.getText() != null && !StringUtil.getString(etWysm.getText().toString(), "").equals(StringUtil.getString(originWysm, ""))) {
            isChange = true;
        }
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChange = true;
        }
        return isChange;
    }


    @Override
    public boolean checkChangeWithoutAudio() {
        boolean isChangeCheck = false;
        if (selectType != null && !originSdxz.equals(selectType.code)) {
            isChangeCheck = true;
        }
        if (tvArea.getText() != null && !StringUtil.getString(originArea, "").equals(StringUtil.getString(tvArea.getText().toString(), ""))) {
            isChangeCheck = true;
        }
        if (etWysm.getText() != null && !StringUtil.getString(etWysm.getText().toString(), "").equals(StringUtil.getString(originWysm, ""))) {
            isChangeCheck = true;
        }
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChangeCheck = true;
        }
        return isChangeCheck;
    }

    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media audioMedia : audioMedias) {
                audioMedia.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister lister) {
        onKeyBoardLister = lister;
    }

    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskXfjbTb) {
            TaskXfjbTb wjbs = (TaskXfjbTb) gallery;
            if (selectType != null){
                wjbs.setJudgeResultOutside(selectType.code);
            }
            // replace removes every "亩", so "2.5亩" is stored as "2.5"; text without the unit is
            // stored as is.
            wjbs.setMj(tvArea.getText().toString().contains("亩")?tvArea.getText().toString().replace("亩",""):tvArea.getText().toString());
            wjbs.setJudgeDescOutside(etWysm.getText().toString());
            wjbs.setSign(newSign);
        }
        return true;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery instanceof TaskXfjbTb) {
            TaskXfjbTb wjbs = (TaskXfjbTb) gallery;
            originSdxz = StringUtil.getString(wjbs.getJudgeResultOutside(), "");
            originYxpd = StringUtil.getString(wjbs.getJudgeResultImage(), "");
            if (!TextUtils.isEmpty(gallery.getMj())) {
                tvArea.setText(StringUtil.getString(gallery.getMj(), "") + "亩");
                originArea = StringUtil.getString(gallery.getMj(), "") + "亩";
            }else {
                tvArea.setText("");
                originArea = "";
            }
            originWysm = StringUtil.getString(wjbs.getJudgeDescOutside(), "");
            for (SdxzType type: types){
                if (type.getChildren()!=null&&type.getChildren().size()>0){
                    for (SdxzType sdxzType1: type.getChildren()){
                        if (sdxzType1.code.equals(wjbs.getJudgeResultOutside())){
                            tvSdxz.setText(sdxzType1.label);
                            isOpen = true;
                            selectType = sdxzType1;
                            break;
                        }
                    }
                }else {
                    if (type.code.equals(wjbs.getJudgeResultOutside())){
                        tvSdxz.setText(type.label);
                        isOpen = false;
                        selectType = type;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Creates DAILYTASK_DIR_PATH/<id> when it is missing and then passes it to FileUtil2.initDir.
     */
    private void creatPrjDir(String id) {
        File baseDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
        File prjDir = new File(baseDir.getAbsolutePath() + File.separator + id);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        FileUtil2.initDir(prjDir.getAbsolutePath());
    }

    /**
     * Shows a yes/no dialog with "否" and "是" as the button texts; the size is set after show.
     */
    private void showComfrimDlg(String str, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog markerPointDialog = new HighlightMessageDialog(getActivity(), null, str, 2);
        markerPointDialog.setListener(listener);
        markerPointDialog.setButtonTexts("否", "是");
        markerPointDialog.show();
        markerPointDialog.setSize(0.85, 0.22);
    }

    /**
     * One node of the status tree. code is the value written to JudgeResultOutside, label is the
     * shown text, selected is toggled by the popup, and children stays null for leaf entries.
     */
    static class SdxzType {
        String code;
        String label;
        boolean selected;
        List<SdxzType> children;

        public SdxzType(String code, String label,boolean selected) {
            this.code = code;
            this.label = label;
            this.selected = selected;
        }

        public List<SdxzType> getChildren() {
            return children;
        }

        public void setChildren(List<SdxzType> children) {
            this.children = children;
        }
    }
}
