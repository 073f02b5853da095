/*
 * Shows one record's outwork fields, its signature image and its voice clips in an Android
 * fragment, and lets the user edit, play, download and delete them. The constructor keeps the
 * record's fields and opens a per-table data manager; onCreateView then registers the signature
 * receiver, binds views, builds both lists and loads data, in that order. Clips are played in
 * place, downloaded first when they have no local copy, and deleted after a confirm dialog. The
 * shared isChange flag, the audioMedias list and the playback fields tie these paths together.
 * save and the two check methods read the field adapter's edited strings against the stored field
 * values.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.base64.Base64Codec;
import app.db2.TaskDao;
import app.recycler.ItemViewHolder;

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
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

@Deprecated
public class ConfigTaskWyxxFragment extends BaseWithAudioFragment {
    /**
     * Upper limit, in seconds, that getAudioLenght applies before turning a clip's length into a
     * bar width; longer clips all get the width of a 180-second clip.
     */
    public static final int MaxAudioTime = 180;

    /**
     * Intent action that SignResultReceiver is registered for; a signature result must be
     * broadcast with this action and a "sign" extra to reach this fragment.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    private ViewGroup rootView;

    private RelativeLayout signP;
    private TextView signName;
    private RelativeLayout signView;
    private RecyclerView audioRecordRecycler;
    private ImageView signImg;
    private ImageView signIcon;

    private RecyclerView outworkeditRecycler;

    private com.wenld.multitypeadapter.CommonAdapter<Media> audioAdapter;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;

    private SignResultReceiver signResultReciver;
    private OnKeyBoardLister onKeyBoardLister;

    /**
     * Shared buffer that the data manager, the OBS lookup, the download and the DAO update all
     * write error text into; a failed download's IOException message is taken from it.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Set by a received signature, an added clip or a deleted clip, and cleared only when
     * initDatas reloads; checkChange reports a change whenever it is true.
     */
    private boolean isChange;

    private List<Media> audioMedias = new ArrayList<>();
    /**
     * Values of the fields with f_isoutwork == 1, as they were when the constructor or
     * initDatas(ConfigTaskTuban) ran.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    /**
     * Holds only the f_id and f_sign values. f_id serves as the gallery id in media queries and
     * deletes and as the download folder name; f_sign holds the Base64 signature.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;

    private ConfigTaskDataManager dataManager;

    private boolean mIsOnlinePreview;

    /**
     * Clip that was last started; together with isPlay it lets a second click on the same row stop
     * playback instead of restarting it.
     */
    private Media playMedia;
    private boolean isPlay;
    /**
     * Animation of the most recently bound row that was marked started; it is shared across all
     * rows, so any click or completion resets whichever row last set it.
     */
    private AnimationDrawable animationDrawable;

    private static final String F_SIGN = "f_sign";
    private static final String F_ID = "f_id";


    public ConfigTaskWyxxFragment() {

    }

    /**
     * Walks every field once: f_isoutwork == 1 fields go into orginValues, and the f_id and f_sign
     * values are cast to String for fieldKeyValue, so those two values must be Strings or null.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskWyxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban taskTuban, boolean isOnlinePreivew) {

        this.taskInfo = taskInfo;
        this.tuban = taskTuban;

        for (TaskField field : taskTuban.getTaskFields()) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals(F_ID) || field.f_fieldname.equals(F_SIGN))
                fieldKeyValue.put(field.f_fieldname, (String) field.getValue());
        }
        mIsOnlinePreview = isOnlinePreivew;
        // The data manager opens CONFIG_TASK_PATH/<f_tablename>.db with the same table name and
        // the full field list; for a table named t1 the file is t1.db in that folder.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, taskTuban.getTaskFields());

    }

    /**
     * The bar width is the width of a 50dp base plus a per-second step, with the seconds capped at
     * MaxAudioTime. The span maxWidth - minWidth reduces to dip2px(150), so the step is
     * dip2px(150) / 180 in integer pixels. If dip2px(150) gives 450, the step is 2, and a
     * 60-second clip adds 120 px to the base.
     */
    private int getAudioLenght(long timeLength) {
        int maxWidth = DensityUtil.getScreenWidth(getActivity());
        int minWidth = maxWidth - DensityUtil.dip2px(getActivity(), 150);

        if (timeLength > MaxAudioTime) {
            timeLength = MaxAudioTime;
        }

        int offset = (maxWidth - minWidth) / MaxAudioTime;
        int length = (int) (offset * timeLength) + DensityUtil.dip2px(getActivity(), 50);

        return length;

    }

    /**
     * Refreshes the screen from tuban and runs after the views and adapters exist. It also sets
     * isChange back to false, so anything loaded here does not count as a user change.
     */
    private void initDatas() {
        if (tuban != null) {
            isChange = false;
            if (taskInfo.f_needsign == 1) {
                signP.setVisibility(View.VISIBLE);
                // Draws the stored signature only when f_sign is non-empty, by Base64-decoding it
                // and turning the bytes into a bitmap.
                if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals(""))
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray
                            (Base64Codec.decode(fieldKeyValue.get(F_SIGN)), 0, Base64Codec.decode(fieldKeyValue.get(F_SIGN)).length));
            } else {
                signP.setVisibility(View.GONE);
            }
            // The list is cleared first so a reload does not add the same clips twice. In online
            // preview nothing is queried here, and the list stays empty unless addAudio fills it.
            audioMedias.clear();
            if (!mIsOnlinePreview) {
                // Selects the clips whose f_galleryid equals this record's f_id and whose f_type
                // is 3, oldest f_time first.
                List<Media> audios = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)}, " order by f_time asc", null, error);
                audioMedias.addAll(audios);
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }


            // The field list shows only the fields with f_isoutwork == 1, in the order
            // getTaskFields returns them.
            List<TaskField> taskFieldList = new ArrayList<>();
            for (TaskField field : tuban.getTaskFields()) {
                if (field.f_isoutwork == 1) {
                    taskFieldList.add(field);
                }
            }

            configTaskWyxxAdapter.setDatas(taskFieldList);
        }
    }

    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        // Keeps up to 50 off-screen rows built, so scrolling back does not rebind them.
        audioRecordRecycler.setItemViewCacheSize(50);

        // Builds each clip row: a bar sized by the clip length, the seconds as text, the start of
        // its animation if it is marked playing, a click handler that plays or stops it, and a
        // long-press handler that deletes it.
        audioAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(final ItemViewHolder holder, final Media audio, int position) {
                final LinearLayout timeLayout = holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    timeLayout.setLongClickable(false);
                } else {
                    timeLayout.setLongClickable(true);
                }
                final ImageView audioImg = holder.getView(R.id.audio_img);
                TextView timeTv = holder.getView(R.id.time_tv);
                if (audio != null) {
                    // The row height is fixed at 35dp with a 10dp left margin, and only the width
                    // depends on the length; a 200-second clip is sized like a 180-second one.
                    LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(audio.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLayout.setLayoutParams(layoutParams);
                    timeTv.setText(audio.getTimeLength() + "″");
                }

                // Rebinding a row that is marked started takes its drawable as the shared
                // animation and runs it; this is how the clicked row's animation starts after
                // notifyDataSetChanged.
                if (audio.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }
                timeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the clip that is playing stops the player and resets its
                        // animation to the first frame, then returns without starting anything.
                        if (isPlay && playMedia != null && playMedia == audio) {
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
                        // Otherwise any running animation is reset, only the clicked clip is
                        // marked started, the player is stopped and the list is rebound, so that
                        // exactly one row animates before the new playback begins.
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }

                        for (Media audiom : audioMedias
                        ) {
                            if (audiom == audio) {
                                audiom.setStart(true);
                            } else {
                                audiom.setStart(false);
                            }
                        }
                        AudioPlayer.stop();
                        notifyDataSetChanged();

                        isPlay = true;
                        playMedia = audio;

                        // In online preview the clip is streamed from its download URL; otherwise
                        // its local path is used.
                        String path = "";
                        if (mIsOnlinePreview)
                            path = audio.getDownloadUrl();
                        else
                            path = audio.getLocalPath();


                        // Plays right away when previewing or when a local path exists. Only a
                        // non-preview clip with a null or empty local path goes to the download
                        // branch.
                        if (mIsOnlinePreview || (!(audio.getLocalPath() == null || audio.getLocalPath().equals("")))) {
                            AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // On normal completion the clip is unmarked. isPlay is cleared
                                    // only inside the animation check, so it stays true when no
                                    // animation was ever taken.
                                    audio.setStart(false);
                                    if (animationDrawable != null) {
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable.stop();
                                        isPlay = false;
                                    }

                                }
                            });
                        } else {
                            // The download runs inside an Observable map, so the file work happens
                            // in the stream and a failure reaches the error consumer as a thrown
                            // exception.
                            Observable.just(1).map(new Function<Integer, File>() {
                                @Override
                                public File apply(Integer integer) throws Exception {
                                    // Files go into CONFIG_TASK_PATH/<f_id>/<clip id>.mp3, and the
                                    // folder is created when it is missing.
                                    File configTaskFld = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                    if (!configTaskFld.exists()) {
                                        configTaskFld.mkdirs();
                                    }

                                    File target = new File(configTaskFld.getAbsolutePath(), audio.getId() + ".mp3");
                                    target.createNewFile();

                                    String downloadUrl;
                                    // The server path is preferred; the download URL is used only
                                    // when the server path is empty.
                                    if (TextUtils.isEmpty(audio.getServerpath())) {
                                        downloadUrl = audio.getDownloadUrl();
                                    } else {
                                        downloadUrl = audio.getServerpath();
                                    }

                                    // A non-empty result from getObsUrl replaces the chosen URL;
                                    // an empty result keeps the original one.
                                    String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic()
                                            .getObsUrl(downloadUrl, error);
                                    if (!TextUtils.isEmpty(obsUrl)) {
                                        downloadUrl = obsUrl;
                                    }

                                    //下载
                                    boolean downloadResult = ((SurveyApp) getActivity().getApplication()).getSurveyLogic()
                                            .downloadSamllFile(target, error, downloadUrl);
                                    if (downloadResult == true) {
                                        return target;
                                    } else {
                                        // On a failed download the empty target file is removed,
                                        // so a later click does not find a leftover file, and the
                                        // error text becomes the exception message.
                                        target.delete();
                                        throw new IOException(error.toString());
                                    }
                                }
                            }).compose(RxJavaUtil.<File>transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            //更新音频路径到数据库
                                            audio.setLocalPath(file.getAbsolutePath());
                                            // The new local path is saved in memory and in the
                                            // DAO, so the next click plays it directly. A failed
                                            // DAO write only shows a toast, and the clip still
                                            // plays.
                                            boolean updateResult = TaskDao.getInstance(getActivity()).updateMediaLocalPath(audio.getId(), file.getAbsolutePath(), error);
                                            if (!updateResult) {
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
                                            // Download errors leave the clip stopped and unmarked
                                            // and show the exception message, which comes from the
                                            // shared error buffer.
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
                });
                timeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The dialog's positive button removes the clip's row by f_id and
                        // f_galleryid, drops it from the list and marks the record changed. The
                        // negative button only closes the dialog.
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
                        // Consumes the long press, so the release does not also play the audio.
                        return true;
                    }
                });
                // Setting the listener turns long click back on, so preview turns it off again.
                timeLayout.setLongClickable(!mIsOnlinePreview);
            }

        };
        // The adapter is given the same list object that initDatas, addAudio and delete change, so
        // notifyDataSetChanged alone makes their edits visible.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Draws a 1dp divider in divider_color between the field rows.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(1, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));

        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();

        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);

    }

    private void initView() {
        signP = rootView.findViewById(R.id.sign_p);

        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);

        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);

        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the signature screen; its result comes back through the SignResultReceiver
                // broadcast, not through an activity result.
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });

        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // Runs on every layout pass of the sign area to guess whether the soft keyboard is open.
        // It compares how much of the root view lies below the visible frame with a third of the
        // root height; with a 1920 px root and a visible bottom of 1100, 820 > 640, so the
        // keyboard counts as shown.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleRect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                int scrHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                boolean isSoftboardShow = (scrHeight - visibleRect.bottom) > (scrHeight / 3);

                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isSoftboardShow);
                }
            }
        });
    }

    /**
     * 签名返回的广播
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, @Nullable Intent intent) {
            // Stores the broadcast signature in the f_sign field and in fieldKeyValue, marks the
            // record changed and redraws the image from the Base64 text. Nothing happens before
            // tuban is set.
            if (intent != null) {
                String sign = intent.getStringExtra("sign");
                if (tuban != null) {
                    for (TaskField field : tuban.getTaskFields()
                    ) {
                        if (field.f_fieldname.equals(F_SIGN)) {
                            field.setValue(sign);

                            fieldKeyValue.put(F_SIGN, sign);

                            isChange = true;
                            break;
                        }
                    }

                    if (signImg != null) {
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray
                                (Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                    }
                }
            }
        }
    }

    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        IntentFilter filter = new IntentFilter(ACTIVITY_SIGN_ACTIION);
        // Registered as not exported, so only broadcasts from this app reach it; onDestroyView
        // unregisters it.
        ContextCompat.registerReceiver(getActivity(), signResultReciver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private void showComfrimDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener) {
        // The dialog's button labels are set as negative first, then positive. setSize runs after
        // show, with 0.85 and 0.22 as its arguments.
        HighlightMessageDialog dialog = new HighlightMessageDialog(getActivity(), null, msg, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }


    @Override
    public void setOrginGallery(Gallery orginGallery) {

    }

    /**
     * Adds a clip to the end of the list and marks the record changed. Every clip, the new one
     * included, is unmarked before the refresh so no row keeps animating; without a built adapter
     * the clip is only stored.
     */
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media audio : audioMedias
            ) {
                audio.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean save(Gallery mainGallery) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> changedValues = configTaskWyxxAdapter.contents;
            for (String fieldName : changedValues.keySet()
            ) {
                for (TaskField field : tuban.getTaskFields()
                ) {
                    if (field.f_fieldname.equals(fieldName)) {
                        String type = field.f_fieldtype;
                        Object newValue = changedValues.get(fieldName);

                        // decimal and double values become numbers through StringUtil.getDouble,
                        // and int and int4 through StringUtil.getInt, with 0 passed as the second
                        // argument. Every other type is stored as the edited string, so "12" stays
                        // a String for a text field but becomes 12 for an int field.
                        switch (type) {
                            case "decimal":
                            case "double":
                                newValue = StringUtil.getDouble((String) newValue, 0);
                                break;
                            case "int":
                            case "int4":
                                newValue = StringUtil.getInt((String) newValue, 0);
                                break;
                        }
                        field.setValue(newValue);
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean checkChange() {
        // Any signature or clip change returns true at once, without looking at the field edits.
        if (isChange)
            return isChange;
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> changedValues = configTaskWyxxAdapter.contents;
            for (String fieldName : changedValues.keySet()
            ) {
                for (TaskField field : tuban.getTaskFields()
                ) {
                    // An edit counts as a change when it differs from the string form of the
                    // stored value. A stored Integer 5 against "5" is no change, while a stored
                    // null against any edited string is a change.
                    if (field.f_fieldname.equals(fieldName)) {
                        String newValue = changedValues.get(fieldName);
                        Object oldValue = field.getValue();
                        Object fieldOldV;
                        if (oldValue != null) {
                            fieldOldV = oldValue.toString();
                        } else {
                            fieldOldV = oldValue;
                        }
                        if (!newValue.equals(fieldOldV)) {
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
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> changedValues = configTaskWyxxAdapter.contents;
            for (String fieldName : changedValues.keySet()
            ) {
                for (TaskField field : tuban.getTaskFields()
                ) {
                    if (field.f_fieldname.equals(fieldName)) {
                        String newValue = changedValues.get(fieldName);
                        // As in checkChange, the stored value is compared in its string form.
                        Object fieldOldV = field.getValue() == null ? null : field.getValue().toString();
                        if (!newValue.equals(fieldOldV)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Swaps in a new field set, rebuilds orginValues from its outwork fields and reloads the
     * screen. It relies on the views and adapters built in onCreateView, so it has to be called
     * after the view exists.
     */
    public void initDatas(ConfigTaskTuban taskFields) {
        tuban = taskFields;
        orginValues.clear();
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
        }
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_task, container, false);
        // The receiver is registered before any view is bound, and initDatas runs last because it
        // fills the adapters that initRecycler creates and the views that initView finds.
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that was registered in onCreateView, so each view creation
        // registers it once and each destruction releases it.
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }
}
