/*
 * Edits the survey result for one TaskDczfTb record. The record holds a check result, a problem
 * category picked from a popup list, a construction summary built from six fields edited in a
 * second popup, free-text descriptions with before and after dates, a Base64 signature image
 * delivered by broadcast, and a list of audio clips. initDatas stores every "origin" value and
 * fills the widgets. checkChange compares the widgets against those origin values, and save copies
 * them into the record it is given. Clips come from the online media list or TaskDao and play
 * through AudioPlayer. When a clip has no local copy, it is downloaded on first play.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.DczfWtlxDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.Type;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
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

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

import app.recycler.ItemViewHolder;

import app.base64.Base64Codec;

public class DCZFWyxxFragment extends BaseWithAudioFragment {
    /**
     * getAudioLenght uses this cap for bar width, so a clip longer than 180 seconds gets the same
     * width as one of exactly 180.
     */
    public final static int MaxAudioTime = 180; //语音最长时间：3分钟
    /**
     * registReciver listens for this action, and SignResultReceiver reads the "sign" extra from
     * it; the receiver is registered as not exported, so broadcasts from other apps are not
     * delivered to it.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * Passed to the TaskDao and survey-logic calls; after a failure its text is shown in a toast
     * or used as the exception message in the download chain.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * The record this fragment edits: the audio download folder, the construction popup's confirm
     * button and the signature receiver all write to it directly, while save works on the Gallery
     * passed to it.
     */
    private TaskDczfTb gallery;
    private TaskPrj taskPrj;
    /**
     * When true, clips come from getOnlineMediaList and play from their download URLs, and
     * long-press delete is turned off on every row.
     */
    private boolean mIsOnlinePreview;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    private ViewGroup rootView;
    private View ly_ywt;
    private View ly_wwt;
    private View ly_whs;
    private ImageView ivYWT;
    private ImageView ivWWT;
    private ImageView ivWHS;
    private TextView titleWtlx;
    private TextView tvWtlx;
    private TextView tvJsqk;
    private EditText etDesc, et_desc_before, et_desc_after;
    private ImageView iv_input_desc;
    private ImageView iv_input_desc_before;
    private ImageView iv_input_desc_after;
    private TextView tv_date_before;
    private TextView tv_date_after;
    private ImageView iv_date_before;
    private ImageView iv_date_after;
    private ImageView iv_wtlx;
    private ImageView iv_jsqk;
    private RelativeLayout signP;
    private TextView signName;
    private RelativeLayout signView; //点击进入签字界面
    private ImageView signImg;
    private ImageView signIcon;

    private RecyclerView audioRecordRecycler;
    private CommonAdapter<Media> audioAdapter;

    //添加任务界面
    private TextView task2Task;

    /**
     * Registered in onCreateView and unregistered in onDestroyView; the field lets the two calls
     * pair up.
     */
    private SignResultReceiver signResultReciver;

    /**
     * The system uses this constructor when it recreates the fragment, and it leaves gallery null,
     * so initDatas changes nothing until initDatas(TaskDczfTb) supplies a record.
     */
    public DCZFWyxxFragment() {
    }

    /**
     * These arguments live only in fields, not in the fragment's arguments Bundle, so they are
     * gone if the system recreates the fragment through the no-arg constructor.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public DCZFWyxxFragment(TaskPrj taskPrj, TaskDczfTb gallery, boolean isOnline) {
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        mIsOnlinePreview = isOnline;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_dczf, container, false);
        // Order matters: initView must find the views before initRecycler uses
        // audioRecordRecycler, and initRecycler must create audioAdapter before initDatas notifies
        // it about the loaded clips.
        registReciver();
        initView();
        initRecycler();
        initDatas();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was stored when initView added it, so the decor view's observer can drop it
        // here; otherwise it would keep calling getActivity after the view is gone.
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        // Balances the registration made in onCreateView, so each inflate and destroy pair leaves
        // no receiver registered.
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            // Every clip is marked not started before the redraw, so no row comes back with a
            // running animation after the list changes.
            for (Media m : audioMedias) {
                m.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initRecycler() {
        //语音记录
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // With up to 50 rows cached, those rows are not rebound while scrolling, which keeps their
        // AnimationDrawable state.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(final ItemViewHolder holder, final Media item, int position) {
                LinearLayout timeLayout = holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    timeLayout.setLongClickable(false);
                } else {
                    timeLayout.setLongClickable(true);
                }
                ImageView playStatus = holder.getView(R.id.audio_img);
                TextView timeTv = holder.getView(R.id.time_tv);
                //给动画添加时间
                if (item != null) {
                    // Row width comes from getAudioLenght, with a fixed height of 35dp and a 10dp
                    // left margin; the label shows the length in seconds followed by a double
                    // prime, for example 12″.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getAudioLenght(item.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLayout.setLayoutParams(params);
                    timeTv.setText(item.getTimeLength() + "″");
                }
                // A started row starts its ImageView's animation and stores it in the shared
                // animationDrawable field, so a later click or a completion callback on any row
                // can stop it.
                if (item.isStart()) {  //如果已经播放
                    animationDrawable = (AnimationDrawable) playStatus.getDrawable();
                    animationDrawable.start();
                }
                timeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isPlay && playMedia != null && playMedia == item) { //播放在播一个，点击的这个就是正在播的，则应该是播放动画停止，语音停止，playstatus设为未播放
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
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0); //recycler还是复用这些item，所以把正在播放的动画停止，并把animationdrawble置为默认状态
                            animationDrawable.stop();
                        }
                        // After this loop only the clicked clip is marked started, so the redraw
                        // on the next lines animates only that row.
                        for (Media m : audioMedias) {
                            if (m == item) {
                                m.setStart(true);
                            } else {
                                m.setStart(false);
                            }
                        }
                        // AudioPlayer.stop is called before every play in this handler, whether
                        // the clip comes from a URL, a local file or a fresh download.
                        AudioPlayer.stop();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = item;
                        // Online preview always plays the download URL. Offline, the local path is
                        // used only when it is non-empty; otherwise the else branch downloads the
                        // file first.
                        String path = mIsOnlinePreview ? item.getDownloadUrl() : item.getLocalPath();
                        if (mIsOnlinePreview || (item.getLocalPath() != null && !item.getLocalPath().equals(""))) {
                            AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    item.setStart(false);
                                    if (animationDrawable != null) {
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable.stop();
                                        isPlay = false;
                                    }
                                }
                            });
                        } else {
                            String path_history = item.getDownloadUrl();
                            // 本地语音不存在则去异步下载本地路径
                            Observable.just(1)
                                    .map(new Function<Integer, File>() {
                                        @Override
                                        public File apply(Integer integer) throws Exception {
                                            // The target is GALLERY_DIR_PATH/<gallery id>/<media
                                            // id>.mp3. For example, gallery 12 and media 7 give
                                            // .../12/7.mp3, created empty before the download
                                            // fills it.
                                            File galleryDir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                            if (!galleryDir.exists()) {
                                                galleryDir.mkdirs();
                                            }
                                            String audioLocalPath = galleryDir.getAbsolutePath();
                                            File localAudio = new File(audioLocalPath, item.getId() + ".mp3");
                                            localAudio.createNewFile();
                                            String url;
                                            // Uses the server path when present and falls back to
                                            // the download URL when the server path is null or
                                            // empty.
                                            if (TextUtils.isEmpty(item.getServerpath())) {
                                                url = item.getDownloadUrl();
                                            } else {
                                                url = item.getServerpath();
                                            }
                                            // getObsUrl replaces the URL only when it returns a
                                            // non-empty string; otherwise the URL chosen above is
                                            // used for the download.
                                            String obspath = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(url, error);
                                            if (!TextUtils.isEmpty(obspath)) {
                                                url = obspath;
                                            }
                                            // On success the file goes to the first consumer. On
                                            // failure the error buffer's text becomes the
                                            // exception message, which the second consumer shows
                                            // in a toast.
                                            if (((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(localAudio, error, url)) {
                                                return localAudio;
                                            }
                                            throw new Exception(error.toString());
                                        }
                                    }).compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // The local path is saved on the item and in the
                                            // database, so the next click on this clip takes the
                                            // local-file branch instead of downloading again.
                                            item.setLocalPath(file.getAbsolutePath());
                                            boolean ret = TaskDao.getInstance(getActivity()).updateMediaLocalPath(item.getId(), file.getAbsolutePath(), error);
                                            if (!ret) {
                                                // A failed database write only shows a toast; the
                                                // downloaded file still plays.
                                                Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                            }
                                            AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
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
                                            // On a failed download all play state is cleared, so
                                            // the next click on any row starts from scratch.
                                            isPlay = false;
                                            item.setStart(false);
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                });

                timeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The clip is deleted only after the user confirms in the dialog.
                        showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                                // The clip leaves audioMedias and the row disappears only when the
                                // DAO reports success; on failure the row stays and the error text
                                // is shown in a toast.
                                boolean ret = TaskDao.getInstance(getActivity()).deleteMediaById(item.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error);
                                if (ret) {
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
                timeLayout.setLongClickable(!mIsOnlinePreview);
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskDczfTb) {
            TaskDczfTb dczf = (TaskDczfTb) gallery;
            dczf.setResult(nowHsjg);
            // The category is saved as the code matched to the label currently shown, so the label
            // text and DczfWtlxDef have to agree.
            dczf.setWtlx(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()));
            if (etYjcds != null && etYjcds.getText() != null) {
                dczf.setYjcds(etYjcds.getText().toString());
            }
            if (etYjcts != null && etYjcts.getText() != null) {
                dczf.setYjcts(etYjcts.getText().toString());
            }
            if (etYjcmj != null && etYjcmj.getText() != null) {
                dczf.setYjcmj(etYjcmj.getText().toString());
            }
            if (etZjds != null && etZjds.getText() != null) {
                dczf.setZjds(etZjds.getText().toString());
            }
            if (etZjts != null && etZjts.getText() != null) {
                dczf.setZjts(etZjts.getText().toString());
            }
            if (etZjmj != null && etZjmj.getText() != null) {
                dczf.setZjmj(etZjmj.getText().toString());
            }
            if (etDesc != null && etDesc.getText() != null) {
                dczf.setOutresult(etDesc.getText().toString());
            }
            if (et_desc_before != null && et_desc_before.getText() != null) {
                dczf.setOutDescBefore(et_desc_before.getText().toString());
            }
            if (et_desc_after != null && et_desc_after.getText() != null) {
                dczf.setOutDescAfter(et_desc_after.getText().toString());
            }
            if (tv_date_before != null && tv_date_before.getText() != null) {
                dczf.setOutDateBefore(tv_date_before.getText().toString());
            }
            if (tv_date_after != null && tv_date_after.getText() != null) {
                dczf.setOutDateAfter(tv_date_after.getText().toString());
            }
        }
        return true;
    }


    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery instanceof TaskDczfTb) {
            TaskDczfTb dczf = (TaskDczfTb) gallery;
            originHsjg = StringUtil.getStringIgnoreCase(dczf.getResult(), "null", "");
            nowHsjg = originHsjg;
            originWtlx = StringUtil.getStringIgnoreCase(dczf.getWtlx(), "null", "");
            originjsqk = getJsqkStr(dczf);
            originDesc = StringUtil.getStringIgnoreCase(dczf.getOutresult(), "null", "");
            originOutDescBefore = StringUtil.getStringIgnoreCase(dczf.getOutDescBefore(), "null", "");
            originOutDescAfter = StringUtil.getStringIgnoreCase(dczf.getOutDescAfter(), "null", "");
            originOutDateBefore = StringUtil.getStringIgnoreCase(dczf.getOutDateBefore(), "null", "");
            originOutDateAfter = StringUtil.getStringIgnoreCase(dczf.getOutDateAfter(), "null", "");
            originSign = dczf.getSign();
            newSign = originSign;
        }
    }

    @Override
    public boolean checkChange() {
        if (!originHsjg.equals(nowHsjg)) {
            isChange = true;
        }
        if (tvWtlx != null && tvWtlx.getText() != null) {
            // The shown label is turned back into a code and "null" is treated as "", so the
            // comparison runs code against code with the stored category.
            if (!originWtlx.equals(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()), "null", ""))) {
                isChange = true;
            }
        }
        if (tvJsqk != null && tvJsqk.getText() != null) {
            if (!originjsqk.equals(tvJsqk.getText().toString())) {
                return true;
            }
        }
        if (etDesc != null && etDesc.getText() != null) {
            if (!originDesc.equals(etDesc.getText().toString())) {
                return true;
            }
        }
        if (et_desc_before != null && et_desc_before.getText() != null) {
            if (!originOutDescBefore.equals(et_desc_before.getText().toString())) {
                return true;
            }
        }
        if (tv_date_before != null && tv_date_before.getText() != null) {
            if (!originOutDateBefore.equals(tv_date_before.getText().toString())) {
                return true;
            }
        }
        if (et_desc_after != null && et_desc_after.getText() != null) {
            if (!originOutDescAfter.equals(et_desc_after.getText().toString())) {
                return true;
            }
        }
        if (tv_date_after != null && tv_date_after.getText() != null) {
            if (!originOutDateAfter.equals(tv_date_after.getText().toString())) {
                return true;
            }
        }
        // A null signature and an empty one count as equal, because both sides fall back to "".
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChange = true;
        }
        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        boolean isChangeWithoutAudio = false;
        if (!originHsjg.equals(nowHsjg)) {
            isChangeWithoutAudio = true;
        }
        if (tvWtlx != null && tvWtlx.getText() != null) {
            if (!originWtlx.equals(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()), "null", ""))) {
                isChangeWithoutAudio = true;
            }
        }
        if (tvJsqk != null && tvJsqk.getText() != null) {
            if (!originjsqk.equals(tvJsqk.getText().toString())) {
                return true;
            }
        }
        if (etDesc != null && etDesc.getText() != null) {
            if (!originDesc.equals(etDesc.getText().toString())) {
                return true;
            }
        }
        if (et_desc_before != null && et_desc_before.getText() != null) {
            if (!originOutDescBefore.equals(et_desc_before.getText().toString())) {
                return true;
            }
        }
        if (tv_date_before != null && tv_date_before.getText() != null) {
            if (!originOutDateBefore.equals(tv_date_before.getText().toString())) {
                return true;
            }
        }
        if (et_desc_after != null && et_desc_after.getText() != null) {
            if (!originOutDescAfter.equals(et_desc_after.getText().toString())) {
                return true;
            }
        }
        if (tv_date_after != null && tv_date_after.getText() != null) {
            if (!originOutDateAfter.equals(tv_date_after.getText().toString())) {
                return true;
            }
        }
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChangeWithoutAudio = true;
        }
        return isChangeWithoutAudio;
    }

    /**
     * Points the fragment at another record and refills every widget from it; call it only after
     * onCreateView, because initDatas sets text on the views.
     */
    public void initDatas(TaskDczfTb d) {
        this.gallery = d;
        initDatas();
    }

    /**
     * 初始化获取原始值(空置显示为"")
     */
    private void initDatas() {
        // With a null gallery nothing happens, and the widgets keep the values they already have.
        if (gallery != null) {
            originHsjg = StringUtil.getStringIgnoreCase(gallery.getResult(), "null", "");
            nowHsjg = originHsjg;
            originWtlx = StringUtil.getStringIgnoreCase(gallery.getWtlx(), "null", "");
            originjsqk = getJsqkStr(gallery);
            originDesc = StringUtil.getStringIgnoreCase(gallery.getOutresult(), "null", "");
            originOutDescBefore = StringUtil.getStringIgnoreCase(gallery.getOutDescBefore(), "null", "");
            et_desc_before.setText(originOutDescBefore);
            originOutDateBefore = StringUtil.getStringIgnoreCase(gallery.getOutDateBefore(), "null", "");
            tv_date_before.setText(originOutDateBefore);
            originOutDescAfter = StringUtil.getStringIgnoreCase(gallery.getOutDescAfter(), "null", "");
            et_desc_after.setText(originOutDescAfter);
            originOutDateAfter = StringUtil.getStringIgnoreCase(gallery.getOutDateAfter(), "null", "");
            tv_date_after.setText(originOutDateAfter);

            originSign = gallery.getSign();
            newSign = originSign;
            // "3" selects ivYWT, "4" selects ivWWT and blanks the category, and "" selects ivWHS.
            // Any other value leaves the three selection states as they were.
            if ("3".equals(originHsjg)) {
                ivYWT.setSelected(true);
                ivWWT.setSelected(false);
                ivWHS.setSelected(false);
                titleWtlx.setTextColor(Color.parseColor("#333333"));
                tvWtlx.setHint("请选择");
            } else if ("4".equals(originHsjg)) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(true);
                ivWHS.setSelected(false);
                titleWtlx.setTextColor(Color.parseColor("#666666"));
                tvWtlx.setText("");
                tvWtlx.setHint("");
            } else if ("".equals(originHsjg)) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(false);
                ivWHS.setSelected(true);
                tvWtlx.setHint("请选择");
                titleWtlx.setTextColor(Color.parseColor("#333333"));
            }
            // This runs after the branch above, so the category label is set from the stored code
            // for every result value, including "4".
            tvWtlx.setText(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxValue(gallery.getWtlx()), "null", ""));
            tvJsqk.setText(originjsqk);
            etDesc.setText(originDesc);

            // The signature image is drawn only when the stored Base64 string is non-empty;
            // otherwise signImg keeps its current image.
            if (!(gallery.getSign() == null || gallery.getSign().equals(""))) {
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(gallery.getSign()), 0, (Base64Codec.decode(gallery.getSign())).length));
            }

            //语音
            audioMedias.clear();
            // audioMedias was cleared just above, so calling initDatas again refills the list
            // instead of adding to it.
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        // Only media of type 3 are kept, the same type the offline branch asks
                        // TaskDao for.
                        if (media.getType() == 3) {
                            audioMedias.add(media);
                        }
                    }
                    // Sorts by the time string in text order, so "10" comes before "9"; this gives
                    // time order only when the strings have a fixed width.
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(Media o1, Media o2) {
                            return StringUtil.getString(o1.getTime(), "null", "").compareTo(StringUtil.getString(o2.getTime(), "null", ""));
                        }
                    });
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // TaskDao fills audioMedias in ascending order; on failure the adapter is not
                // notified, and the error text is shown in a toast.
                boolean ret = TaskDao.getInstance(getActivity().getApplicationContext()).loadMediaByGalleryId(gallery.getId(), 3, SortType.Asc, audioMedias, error);
                if (!ret) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                } else {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
            // The four category options are rebuilt each time, and the option whose code matches
            // the stored category starts selected; if no code matches, none is selected.
            typesWtlx.clear();
            typesWtlx.add(new Type("1", "一类", "1".equals(gallery.getWtlx())));
            typesWtlx.add(new Type("2", "二类", "2".equals(gallery.getWtlx())));
            typesWtlx.add(new Type("3", "三类", "3".equals(gallery.getWtlx())));
            typesWtlx.add(new Type("4", "四类", "4".equals(gallery.getWtlx())));
        }
    }

    private String originWtlx;
    private String originHsjg;
    private String originjsqk;
    private String originDesc;
    private String newSign;
    private String originSign;
    private String originOutDescBefore, originOutDescAfter;
    private String originOutDateBefore, originOutDateAfter;

    private String nowHsjg;
    private boolean isChange;

    private void initView() {
        ly_ywt = rootView.findViewById(R.id.ly_ywt);
        ly_wwt = rootView.findViewById(R.id.ly_wwt);
        ly_whs = rootView.findViewById(R.id.ly_whs);
        ivYWT = rootView.findViewById(R.id.ivYWT);
        ivWWT = rootView.findViewById(R.id.ivWWT);
        ivWHS = rootView.findViewById(R.id.ivWHS);
        titleWtlx = rootView.findViewById(R.id.titleWtlx);
        tvWtlx = rootView.findViewById(R.id.tvWtlx);
        tvJsqk = rootView.findViewById(R.id.tvJsqk);
        etDesc = rootView.findViewById(R.id.etDesc);
        iv_wtlx = rootView.findViewById(R.id.iv_wtlx);
        iv_jsqk = rootView.findViewById(R.id.iv_jsqk);
        iv_input_desc = rootView.findViewById(R.id.iv_input_desc);
        et_desc_before = rootView.findViewById(R.id.et_desc_before);
        iv_input_desc_before = rootView.findViewById(R.id.iv_input_desc_before);
        tv_date_before = rootView.findViewById(R.id.tv_date_before);
        iv_date_before = rootView.findViewById(R.id.iv_date_before);
        et_desc_after = rootView.findViewById(R.id.et_desc_after);
        iv_input_desc_after = rootView.findViewById(R.id.iv_input_desc_after);
        tv_date_after = rootView.findViewById(R.id.tv_date_after);
        iv_date_after = rootView.findViewById(R.id.iv_date_after);
        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);

        // Treats the keyboard as shown when the area below the visible frame is taller than a
        // third of the root height. For example, a root of 1920 with rect.bottom 1000 gives 920,
        // which is more than 640, so the keyboard counts as shown. The listener is kept in a field
        // so onDestroyView can remove it.
        etDesc.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int visiableHeight = screenHeight - rect.bottom;
                boolean showKeyBoard = visiableHeight > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(showKeyBoard);
                }
            }
        });
        task2Task = rootView.findViewById(R.id.task_2_task);
    }

    private void initClick() {
        // Each result button selects itself, clears the other two and sets nowHsjg to "3", "4" or
        // "".
        ivYWT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivYWT.setSelected(true);
                ivWWT.setSelected(false);
                ivWHS.setSelected(false);
                nowHsjg = "3";
                titleWtlx.setTextColor(Color.parseColor("#333333"));
                tvWtlx.setHint("请选择");
            }
        });
        ivWWT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(true);
                ivWHS.setSelected(false);
                // Only the "4" result clears the category label and unselects every option, so the
                // popup also shows no selection next time.
                nowHsjg = "4";
                titleWtlx.setTextColor(Color.parseColor("#666666"));
                tvWtlx.setText("");
                tvWtlx.setHint("");
                for (Type type : typesWtlx) {
                    type.isSelect = false;
                }
                if (commonAdapter != null) {
                    commonAdapter.notifyDataSetChanged();
                }
            }
        });
        ivWHS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(false);
                ivWHS.setSelected(true);
                nowHsjg = "";
                titleWtlx.setTextColor(Color.parseColor("#333333"));
                tvWtlx.setHint("请选择");
            }
        });
        tvWtlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the "4" result is selected, tapping the category does nothing.
                if (!ivWWT.isSelected()) {
                    showWtlxPopupView(view);
                }
            }
        });
        tvJsqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showJsqkPopupView(view);
            }
        });
        // The icons next to the fields pass their clicks on to the field beside them, so both
        // areas act the same way.
        iv_wtlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvWtlx.callOnClick();
            }
        });
        iv_jsqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvJsqk.callOnClick();
            }
        });
        iv_input_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etDesc.callOnClick();
            }
        });
        iv_input_desc_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_desc_before.callOnClick();
            }
        });
        iv_input_desc_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_desc_after.callOnClick();
            }
        });
        tv_date_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker writes straight into tv_date_before, and checkChange then detects the
                // new date by comparing that text with originOutDateBefore.
                DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(), "");
                datePickDialogUtil.dateTimePicKDialog(tv_date_before);
            }
        });
        iv_date_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_date_before.callOnClick();
            }
        });
        tv_date_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(), "");
                datePickDialogUtil.dateTimePicKDialog(tv_date_after);
            }
        });
        iv_date_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_date_after.callOnClick();
            }
        });
        // The signature comes back through the ACTIVITY_SIGN_ACTIION broadcast that
        // SignResultReceiver handles, not as an activity result.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        // beforeSnapToTaskSave runs on the detail page before the task layout opens with the
        // current project and record.
        task2Task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).pageManager.getDailyTaskPrjTbDetail().beforeSnapToTaskSave();
                ((MainActivity) getActivity()).pageManager.getSnapToTaskMgr().showLayout(taskPrj, gallery);
            }
        });
    }

    private View popView;
    private View popBack;
    private TextView popTitle;
    private TextView popRighttv;
    private PopupWindow popupWindow;
    private RecyclerView popRecyclerView;
    private CommonAdapter<Type> commonAdapter;
    /**
     * The popup adapter's rows and the result buttons share these Type objects, so setting
     * isSelect here changes the popup directly.
     */
    private List<Type> typesWtlx = new ArrayList<>();
    private List<Media> audioMedias = new ArrayList<>();
    private GwEditText etYjcds, etYjcts, etYjcmj, etZjds, etZjts, etZjmj;
    /**
     * This playback state is shared by every row: playMedia is the clip last started, isPlay says
     * whether it counts as playing, and animationDrawable is the running row animation.
     */
    private Media playMedia;
    private boolean isPlay;
    private AnimationDrawable animationDrawable;

    /**
     * 问题类型 Popup
     **/
    private void showWtlxPopupView(View clickedView) {
        // The keyboard is hidden before the full-screen popup opens over the form.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        // The popup and its adapter are built on the first open and reused afterwards.
        if (popupWindow == null) {
            popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = popView.findViewById(R.id.title_tv);
            popTitle.setText("问题类型");
            popRecyclerView = popView.findViewById(R.id.sttype_recycler);
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            commonAdapter = new CommonAdapter<Type>(getActivity(), Type.class, R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(ItemViewHolder holder, final Type item, int position) {
                    View itemLayout = holder.getView(R.id.item_layout);
                    TextView tvNum = holder.getView(R.id.tv_num);
                    TextView tvName = holder.getView(R.id.tv_name);
                    ImageView ivSelect = holder.getView(R.id.iv_select);
                    tvNum.setText(item.num);
                    tvName.setText(item.name);
                    ivSelect.setSelected(item.isSelect);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Picking a new option unselects every other one and shows the new
                            // label; tapping the selected option only closes the popup. Either way
                            // ivYWT is then clicked, so picking a category also sets the result to
                            // "3".
                            if (!item.isSelect) {
                                for (Type type : typesWtlx) {
                                    type.isSelect = false;
                                }
                                item.isSelect = true;
                                notifyDataSetChanged();
                                tvWtlx.setText(item.name);
                            }
                            popupWindow.dismiss();
                            ivYWT.callOnClick();
                        }
                    });
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(typesWtlx);
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.showAtLocation(clickedView, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * 建设情况 Popup
     **/
    private View popViewJsqk;
    private View popBackJsqk;
    private TextView popTitleJsqk;
    private TextView popRighttvJsqk;
    private View ly_jsqk_bottom;
    private View ly_cancel_jsqk;
    private View ly_confirm_jsqk;
    private PopupWindow popupWindowJsqk;

    /**
     * 根据图斑的已建成、在建字段，拼接建设情况文本
     */
    private String getJsqkStr(TaskDczfTb gallery) {
        // Builds each group as values joined by "/", then removes the trailing slash and the final
        // comma. For example, yjcds "2", yjcts empty, yjcmj "150" and no in-progress values give
        // "已建成(2/150)". Adding zjds "1" gives "已建成(2/150),在建(1)". With every field empty the
        // result is "".
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(gallery.getYjcds()) || !TextUtils.isEmpty(gallery.getYjcts()) || !TextUtils.isEmpty(gallery.getYjcmj())) {
            buffer.append("已建成(");
            if (!TextUtils.isEmpty(gallery.getYjcds())) {
                buffer.append(gallery.getYjcds());
                buffer.append("/");
            }
            if (!TextUtils.isEmpty(gallery.getYjcts())) {
                buffer.append(gallery.getYjcts());
                buffer.append("/");
            }
            if (!TextUtils.isEmpty(gallery.getYjcmj())) {
                buffer.append(gallery.getYjcmj());
                buffer.append("/");
            }
            // Removes the "/" after the last value in the group; at least one value was appended,
            // because the surrounding check passed.
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append("),");
        }
        if (!TextUtils.isEmpty(gallery.getZjds()) || !TextUtils.isEmpty(gallery.getZjts()) || !TextUtils.isEmpty(gallery.getZjmj())) {
            buffer.append("在建(");
            if (!TextUtils.isEmpty(gallery.getZjds())) {
                buffer.append(gallery.getZjds());
                buffer.append("/");
            }
            if (!TextUtils.isEmpty(gallery.getZjts())) {
                buffer.append(gallery.getZjts());
                buffer.append("/");
            }
            if (!TextUtils.isEmpty(gallery.getZjmj())) {
                buffer.append(gallery.getZjmj());
                buffer.append("/");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append("),");
        }
        // Removes the "," after the last group; the length check protects the empty case.
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * The first open builds the popup and fills it from the record, and later opens refill it the
     * same way, so values left by a cancel are replaced. Confirm writes the six fields into the
     * gallery field and rebuilds the tvJsqk label, which checkChange compares with originjsqk.
     */
    private void showJsqkPopupView(View clickedView) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        if (popupWindowJsqk == null) {
            popViewJsqk = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dczf_jsqk, null);
            popBackJsqk = popViewJsqk.findViewById(R.id.title_back);
            popTitleJsqk = popViewJsqk.findViewById(R.id.title_tv);
            popTitleJsqk.setText("建设情况");
            popRighttvJsqk = popViewJsqk.findViewById(R.id.title_right_send_tv);
            ly_jsqk_bottom = popViewJsqk.findViewById(R.id.ly_st_type_bottom);
            ly_jsqk_bottom.setVisibility(View.VISIBLE);
            ly_cancel_jsqk = popViewJsqk.findViewById(R.id.ly_cancel);
            ly_confirm_jsqk = popViewJsqk.findViewById(R.id.ly_confirm);
            // The title's right-hand button is hidden, so only the bottom confirm button saves;
            // the back and cancel buttons just close the popup.
            popRighttvJsqk.setVisibility(View.GONE);
            popRighttvJsqk.setSelected(true);
            popRighttvJsqk.setText("完成");

            etYjcds = (GwEditText) popViewJsqk.findViewById(R.id.etYjcds);
            etYjcts = (GwEditText) popViewJsqk.findViewById(R.id.etYjcts);
            etYjcmj = (GwEditText) popViewJsqk.findViewById(R.id.etYjcmj);
            etZjds = (GwEditText) popViewJsqk.findViewById(R.id.etZjds);
            etZjts = (GwEditText) popViewJsqk.findViewById(R.id.etZjts);
            etZjmj = (GwEditText) popViewJsqk.findViewById(R.id.etZjmj);

            popBackJsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowJsqk.dismiss();
                }
            });

            popupWindowJsqk = new PopupWindow(popViewJsqk, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            etYjcds.setText(StringUtil.getString(gallery.getYjcds(), "null", ""));
            etYjcts.setText(StringUtil.getString(gallery.getYjcts(), "null", ""));
            etYjcmj.setText(StringUtil.getString(gallery.getYjcmj(), "null", ""));
            etZjds.setText(StringUtil.getString(gallery.getZjds(), "null", ""));
            etZjts.setText(StringUtil.getString(gallery.getZjts(), "null", ""));
            etZjmj.setText(StringUtil.getString(gallery.getZjmj(), "null", ""));

            ly_cancel_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowJsqk.dismiss();
                }
            });
            ly_confirm_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (etYjcds != null && etYjcds.getText() != null) {
                        gallery.setYjcds(etYjcds.getText().toString());
                    }
                    if (etYjcts != null && etYjcts.getText() != null) {
                        gallery.setYjcts(etYjcts.getText().toString());
                    }
                    if (etYjcmj != null && etYjcmj.getText() != null) {
                        gallery.setYjcmj(etYjcmj.getText().toString());
                    }
                    if (etZjds != null && etZjds.getText() != null) {
                        gallery.setZjds(etZjds.getText().toString());
                    }
                    if (etZjts != null && etZjts.getText() != null) {
                        gallery.setZjts(etZjts.getText().toString());
                    }
                    if (etZjmj != null && etZjmj.getText() != null) {
                        gallery.setZjmj(etZjmj.getText().toString());
                    }
                    tvJsqk.setText(getJsqkStr(gallery));
                    popupWindowJsqk.dismiss();
                }
            });

            // When the popup is dismissed, by any route, the keyboard is hidden once at once and
            // again after a short delay.
            popupWindowJsqk.setOnDismissListener(new DismissKeyboardListener(this, imm));

            popupWindowJsqk.setFocusable(true);
            popupWindowJsqk.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            // Refill from the record on each later open, so the fields show the last confirmed
            // values.
            etYjcds.setText(StringUtil.getString(gallery.getYjcds(), "null", ""));
            etYjcts.setText(StringUtil.getString(gallery.getYjcts(), "null", ""));
            etYjcmj.setText(StringUtil.getString(gallery.getYjcmj(), "null", ""));
            etZjds.setText(StringUtil.getString(gallery.getZjds(), "null", ""));
            etZjts.setText(StringUtil.getString(gallery.getZjts(), "null", ""));
            etZjmj.setText(StringUtil.getString(gallery.getZjmj(), "null", ""));
        }
        popupWindowJsqk.showAtLocation(clickedView, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * The factor (screenWidtd - audioWidth) equals dip2px(150), divided by 180 using integer
     * division. At density 3: 450 / 180 = 2 px per second, so a 60-second clip gives 150 + 2 * 60
     * = 270 px, and anything over 180 seconds stays at 510 px.
     */
    private int getAudioLenght(long timeLength) {
        int screenWidtd = DensityUtil.getScreenWidth(getActivity()); //理论录音条最大长度为path_parent宽度-右边时间和左边语音标志的宽度
        int audioWidth = screenWidtd - DensityUtil.dip2px(getActivity(), 150);
        long showTime = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        return DensityUtil.dip2px(getActivity(), 50) + (int) (((screenWidtd - audioWidth) / MaxAudioTime) * showTime);
    }

    private void showComfrimDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener) {
        // The dialog's negative and positive buttons are labelled "否" and "是"; setSize is called
        // only after show.
        HighlightMessageDialog dialogComfirm = new HighlightMessageDialog(getActivity(), null, msg, 2);
        dialogComfirm.setListener(listener);
        dialogComfirm.setButtonTexts("否", "是");
        dialogComfirm.show();
        dialogComfirm.setSize(0.85, 0.22);
    }

    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Setting newSign makes checkChange report a change whenever it differs from
                // originSign; the record and the image are updated only when gallery is non-null.
                newSign = intent.getStringExtra("sign");
                if (gallery != null) {
                    gallery.setSign(newSign);
                    if (signImg != null) {
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(newSign), 0, (Base64Codec.decode(newSign)).length));
                    }
                }
            }
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
    }

}
