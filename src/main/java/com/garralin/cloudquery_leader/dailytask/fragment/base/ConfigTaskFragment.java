/*
 * Base for form fragments that show a list of voice notes. Each note is drawn as a bar whose width
 * grows with its length. A tap plays the note, and at most one note is marked as playing at a
 * time. If a note has no local file, it is downloaded first, then saved in the database and
 * played. A confirmed long press deletes the note from the database and from the list. The nested
 * adapter shares several fields with the fragment: it reads mIsOnlinePreview, dataManager and
 * error, sets isChange, and adds each download to the disposables cleared in onDestroy.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.MultiTypeAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

import app.recycler.ItemViewHolder;

import app.db2.TaskDao;

public abstract class ConfigTaskFragment extends BaseWithAudioFragment {
    /**
     * Stored by setOnKeyBoardLister; nothing in this class calls it.
     */
    protected OnKeyBoardLister onKeyBoardLister;
    /**
     * Set to true when a voice note is deleted; nothing here sets it back to false.
     */
    protected boolean isChange;
    /**
     * Needed to delete voice notes; when it is null, a confirmed delete does nothing, and the note
     * also stays in the list.
     */
    protected ConfigTaskDataManager dataManager;
    /**
     * Shared message buffer passed to the URL lookup, the download and the DAO update; a failed
     * download throws an exception carrying the buffer's whole text, which the error consumer
     * shows in a toast.
     */
    protected StringBuffer error = new StringBuffer();
    protected CommonAdapter<Media> audioAdapter;
    /**
     * When true, playback uses each note's download URL and long press delete is turned off.
     */
    protected boolean mIsOnlinePreview;
    /**
     * Length cap in the unit of Media.getTimeLength, which the list shows with a ″ mark; any
     * longer note gets the same bar width as one of length 180.
     */
    public final static int MaxAudioTime = 180;
    /**
     * Voice notes still downloading; dropped when the form is destroyed.
     */
    private final CompositeDisposable downloads = new CompositeDisposable();


    /**
     * No-op: this base keeps no gallery of its own.
     */
    @Override
    public void setOrginGallery(Gallery xzqh) {}

    //获取语音长度
    protected int getAudioLenght(long timeLengh){
        int maxW = DensityUtil.getScreenWidth(this.getActivity());//屏幕宽度
        int minW = maxW - DensityUtil.dip2px(this.getActivity(),150);//留出150dp
        if(timeLengh > MaxAudioTime)
            timeLengh = MaxAudioTime;
        int len = (int)((maxW - minW) / MaxAudioTime * timeLengh) + DensityUtil.dip2px(this.getActivity(),50);

        return len;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister boardLister) {
        this.onKeyBoardLister = boardLister;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes downloads still in flight so their success and error callbacks do not run after
        // the fragment is destroyed.
        downloads.clear();
    }

    /**
     * Binds voice notes as tappable bars. It tracks the playing note through isPlay and playMedia,
     * and it keeps the list passed to setItems, so taps and deletes change the same list the
     * adapter shows.
     */
    public  class AudioAdapter extends CommonAdapter<Media>{
        List<Media> audioMedias;
        private boolean isPlay;
        private Media playMedia;
        /**
         * Drawable of the most recently bound started row; convert assigns it, so stopping it
         * stops whichever started row was bound last.
         */
        private AnimationDrawable animationDrawable;
        /**
         * Gallery id: it names the download folder and limits the delete query to this gallery.
         */
        String f_id;

        public AudioAdapter(Context context, String f_id, Class<? extends Media> aClass, int i) {
            super(context, aClass, i);
            this.f_id = f_id;
        }
        @Override
        protected void convert(ItemViewHolder itemViewHolder, final Media media, int i) {
            LinearLayout linearLayout = (LinearLayout) itemViewHolder.getView(R.id.time_length);

            if(mIsOnlinePreview){
                linearLayout.setLongClickable(false);
            }
            else{
                linearLayout.setLongClickable(true);
            }

            ImageView imageView = (ImageView)itemViewHolder.getView(R.id.audio_img);
            TextView textView = (TextView)itemViewHolder.getView(R.id.time_tv);
            if(media != null){
                // Sets width from getAudioLenght, a height of 35dp and a 10dp left margin on every
                // bind, so a reused row always gets the width of its current note.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(ConfigTaskFragment.this.getActivity(),35));
                linearParams.setMargins(DensityUtil.dip2px(ConfigTaskFragment.this.getActivity(),10),0,0,0);
                linearLayout.setLayoutParams(linearParams);
                textView.setText(media.getTimeLength() + "″");
            }
            // Restarts the wave animation for the started row each time it is bound; the
            // notifyDataSetChanged call in the click handler causes this for the newly chosen
            // note.
            if(media.isStart()){
                animationDrawable = (AnimationDrawable) imageView.getDrawable();
                animationDrawable.start();
            }

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the note that is already playing stops it and returns without
                    // starting anything.
                    if(isPlay){
                        if(playMedia == media){//如果点的是同一个音频
                            media.setStart(false);
                            if(animationDrawable != null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            AudioPlayer.stop();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        }
                    }
                    // Otherwise, stop any running animation and mark only the tapped note as
                    // started, so after the refresh at most one row animates.
                    if(animationDrawable != null){
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }
                    // Needs audioMedias to have been set by setItems; the loop compares notes by
                    // reference.
                    for (Media m : audioMedias){
                        if(m == media)
                            m.setStart(true);
                        else
                            m.setStart(false);
                    }
                    // Stops the previous note before the new one plays.
                    AudioPlayer.stop();
                    notifyDataSetChanged();
                    isPlay = true;
                    playMedia = media;
                    String path;
                    // Preview streams from the download URL; otherwise the stored local file is
                    // used.
                    if(mIsOnlinePreview){
                        path = media.getDownloadUrl();
                    } else{
                        path = media.getLocalPath();
                    }
                    // A local note with a null or empty path is first downloaded to
                    // CONFIG_TASK_PATH/<f_id>/<media id>.mp3 and only then played.
                    if(!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))){//本地路径为空
                        path = media.getDownloadUrl();
                        downloads.add(Observable.just(1)
                                .map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws Exception {
                                        File dir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + f_id);    //检测目录；
                                        if(!dir.exists()){                      //检测目录；
                                            dir.mkdirs();
                                        }
                                        // createNewFile returns false without error if the file
                                        // already exists.
                                        File file = new File(dir.getAbsolutePath(),media.getId() + ".mp3");
                                        file.createNewFile();
                                        String path = "";
                                        // Prefers the server path over the download URL as the
                                        // download source.
                                        if(TextUtils.isEmpty(media.getServerpath())){
                                            path = media.getDownloadUrl();
                                        }
                                        else{
                                            path =  media.getServerpath();
                                        }

                                        // getObsUrl may give a replacement URL; it is used only
                                        // when non-empty, and otherwise the path chosen above
                                        // stays.
                                        String obsUrl = ((SurveyApp)(getActivity().getApplication())).getSurveyLogic().getObsUrl(path,error);
                                        if(!TextUtils.isEmpty(obsUrl))
                                            path = obsUrl;
                                        if(((SurveyApp)(getActivity().getApplication())).getSurveyLogic().downloadSamllFile(file,error,path))
                                            return file;
                                        //文件下载失败
                                        throw new Exception(error.toString());
                                    }
                                })
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        // Records the new path on the in-memory Media and in the
                                        // database; if the database write fails a toast is shown,
                                        // but playback still goes ahead.
                                        media.setLocalPath(file.getAbsolutePath());
                                        //更新本地路径localpath
                                        if(!TaskDao.getInstance(getActivity()).updateMediaLocalPath(media.getId(), file.getAbsolutePath(), error)){
                                            Toast.makeText(getActivity(),"本地路径写入失败！",Toast.LENGTH_SHORT).show();
                                        }
                                        AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                // On completion the note is unmarked; isPlay is
                                                // cleared only when an animation drawable is held.
                                                media.setStart(false);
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
                                        // A download failure resets the play state and the
                                        // animation, then shows the exception message.
                                        isPlay = false;
                                        media.setStart(false);
                                        if(animationDrawable != null){
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        Toast.makeText(getActivity(),throwable.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }));
                    } else{
                        AudioPlayer.play(path, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                media.setStart(false);
                                if(animationDrawable != null){
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                    isPlay = false;
                                }

                            }
                        });
                    }

                }
            });

            linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long press asks for confirmation before deleting.
                    showComfrimDlg("是否删除该语音？", new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog dlg) {
                            dlg.dismiss();
                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog dlg) {
                            dlg.dismiss();
                            if(dataManager != null){
                                // Deletes the row matching this note's id within this gallery,
                                // then removes the note from the shown list and marks the form as
                                // changed.
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{media.getId(), f_id});
                                audioMedias.remove(media);
                                isChange = true;
                                // Refreshes the fragment's audioAdapter field, not this adapter
                                // directly; the two may or may not be the same object.
                                if (audioAdapter != null) {
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    });
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            // Setting the listener turns long click back on, so preview turns it off again.
            linearLayout.setLongClickable(!mIsOnlinePreview);
        }

        @Override
        public MultiTypeAdapter setItems(List<?> items) {
            // Unchecked cast: items must be a list of Media. The same list object is kept, so
            // removals made here appear on the next refresh.
            audioMedias = (List<Media>)items;
            return super.setItems(items);
        }
    }

    /**
     * Builds and shows a HighlightMessageDialog with two button texts and the caller's listener;
     * setSize runs after show() with the fractions 0.85 and 0.22.
     */
    protected void showComfrimDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener){
        HighlightMessageDialog dlg = new HighlightMessageDialog(getActivity(), null, msg, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否","是");
        dlg.show();
        dlg.setSize(0.85,0.22);
    }
}
