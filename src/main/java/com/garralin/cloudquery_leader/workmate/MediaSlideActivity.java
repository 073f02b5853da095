/*
 * Shows chat image and video messages in a full-screen, swipeable pager, starting at a chosen
 * index, and lets the user save the visible item to local storage. start() packs the list and
 * position into Intent extras, and onCreate reads them back into mediaList and showPosition. A
 * page-change listener keeps showMedia pointing at the visible message, which is the item the
 * download button acts on. The download button either reports that the file is already saved, when
 * its local copy exists and its MD5 matches the message, or calls downloadMedia. downloadMedia
 * fetches the file, stores the new path in the chat database and rebuilds the pages so they load
 * from the local copy.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader.workmate.view.MediaSlideRelativeLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import download.DownloadListener;
import download.FileDownloader;
import ui.statusbar.StatusBarUtils;

public class MediaSlideActivity extends AppCompatActivity {

    /**
     * Extra keys shared by start() and iniData(). The list travels under the first key and the
     * starting index under the second.
     */
    public static final String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";
    public static final String BUNDLE_POSTION_KEY = "BUNDLE_POSTION_KEY";

    private Context mContext;

    private ViewPager viewPager;
    private ImageView iv_download;
    private View iv_back;
    private MediaSlideRelativeLayout ly_parent;
    private View ly_bg_transparent;

    private MediaPagerAdapter pagerAdapter;

    private List<ChatMessage> mediaList;
    /**
     * Message shown on the selected page. iniData sets it before initClick registers the download
     * handler that reads it.
     */
    private ChatMessage showMedia;
    private int showPosition;
    private ProgressDialog progressDialog;
    /**
     * Error text filled by ChatDbManager.updateMessageLocalPath. One buffer is reused for every
     * download in this activity, and its contents are appended to the failure toast.
     */
    private StringBuffer strErr=new StringBuffer();

    /**
     * The list is cast to Serializable, so the runtime list type must implement it or a
     * ClassCastException is thrown. The position must index an existing element, because iniData
     * calls get on it directly.
     */
    public static void start(Context context, List<ChatMessage> list, int position) {
        Intent intent = new Intent(context, MediaSlideActivity.class);
        intent.putExtra(BUNDLE_LIST_KEY, (Serializable) list);
        intent.putExtra(BUNDLE_POSTION_KEY, position);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // If the video player manager reports the back press as handled, the method returns
        // without closing the activity.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_slide);
        ActivityCollector.addActivity(MediaSlideActivity.this);
        mContext = this;

        StatusBarUtils.setRootViewFitsSystemWindows(this, false);
        StatusBarUtils.setTranslucentStatus(getWindow(), true);
        //设置导航栏和状态栏白底黑字
        if(!StatusBarUtils.setStatusBarDarkTheme(this, true))
        {
            StatusBarUtils.setStatusBarColor(this.getWindow(), 0xCCFFFFFF);
        }

        StatusBarUtils.setStatusBarColor(this.getWindow(), 0xCCFFFFFF);

        // These views must be found before iniData and initClick run, because both use these
        // fields.
        ly_parent = (MediaSlideRelativeLayout) findViewById(R.id.ly_parent);
        ly_bg_transparent = findViewById(R.id.ly_bg_transparent);

        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_back = (View) findViewById(R.id.iv_back);

        viewPager = (ViewPager) findViewById(R.id.media_viewpager);
        iniData();
        initClick();
    }

    private void initClick() {
        // Dragging the parent layout up hides the background overlay and sets the status bar to
        // 0x00000000, which has alpha 0 and is fully clear. Dragging down restores the overlay and
        // the 0xCC alpha (204 of 255) white bar.
        ly_parent.setOnFlingListener(new MediaSlideRelativeLayout.OnFlingListener() {
            @Override
            public void toTop() {
                ly_bg_transparent.setVisibility(View.INVISIBLE);

                StatusBarUtils.setStatusBarColor(MediaSlideActivity.this.getWindow(), 0x00000000);
            }

            @Override
            public void toBottom() {
                ly_bg_transparent.setVisibility(View.VISIBLE);

                StatusBarUtils.setStatusBarColor(MediaSlideActivity.this.getWindow(), 0xCCFFFFFF);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four tests short-circuit, so getMD5Three runs only on a path that is
                // non-empty, not the literal text "null", and points to an existing file. For
                // example, if the file exists but its MD5 differs from getFileMD5(), the item is
                // downloaded again.
                if (!TextUtils.isEmpty(showMedia.getLocalPath())&&!"null".equals(showMedia.getLocalPath())&&new File(showMedia.getLocalPath()).exists()&&FileUtil.getMD5Three(showMedia.getLocalPath()).equals(showMedia.getFileMD5())) {
                  if (showMedia.getMsgContentType()==MsgTypeEnum.image.getValue()){
                      ToastUtil.showMsgInCenterLong(mContext, "图片已下载");
                  }else if (showMedia.getMsgContentType()==MsgTypeEnum.video.getValue()){
                      ToastUtil.showMsgInCenterLong(mContext, "视频已下载");
                  }else{
                      ToastUtil.showMsgInCenterLong(mContext, "");
                  }
                } else {
                    //下载文件
                    downloadMedia(showMedia);
                }

            }
        });
    }

    private void iniData() {
        Intent intent = getIntent();
        // The cast is unchecked. getCount tolerates a null list, but the get call below needs a
        // list that contains showPosition.
        mediaList = (List<ChatMessage>) intent.getSerializableExtra(BUNDLE_LIST_KEY);
        // The position defaults to 0 when the extra is missing.
        showPosition = intent.getIntExtra(BUNDLE_POSTION_KEY, 0);

        pagerAdapter = new MediaPagerAdapter(mediaList);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is added only after this call, so onPageSelected does not fire for the
        // first page. That is why showMedia is assigned by hand on the next line.
        viewPager.setCurrentItem(showPosition);
        showMedia=mediaList.get( showPosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps showMedia and showPosition in step with each swipe, so the download button
                // always targets the visible page.
                showMedia=mediaList.get(position);
                showPosition=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reapplies the same status-bar colour 200 ms later through a Handler on the thread
        // running onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusBarUtils.setStatusBarColor(MediaSlideActivity.this.getWindow(), 0xCCFFFFFF);
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing, so it does not outlive its activity window.
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityCollector.removeActivity(MediaSlideActivity.this);
    }

    private class MediaPagerAdapter extends PagerAdapter {

        private List<ChatMessage> messages;

        public MediaPagerAdapter(List<ChatMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager destroy and re-create every page on
            // notifyDataSetChanged. After a download, this reloads the page from its new local
            // path.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page key is the view itself, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ChatMessage message = messages.get(position);
            // Images use a zoomable PhotoView. The local path replaces the remote URL whenever it
            // is non-empty and not the text "null".
            if (message.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                //图片
                PhotoView photoView = new PhotoView(mContext);
                String path=message.getImageUrl();
                if (!TextUtils.isEmpty(message.getLocalPath())&&!"null".equals(message.getLocalPath())){
                    path=message.getLocalPath();
                }
                // Shows error_pic if loading fails.
                Glide.with(mContext)
                        .load(path)
                        .apply(new RequestOptions()
                                .error(R.drawable.error_pic))
                        .into(photoView);
                container.addView(photoView);
                return photoView;
            } else if (message.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                //视频
                View rootview = LayoutInflater.from(mContext).inflate(R.layout.item_video_chat, null);
                NiceVideoPlayer player = (NiceVideoPlayer) rootview.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
                controller.setTitle("");
                controller.setLenght(message.getTimeLength());
                String path=message.getImageUrl();
                if (!TextUtils.isEmpty(message.getLocalPath())&&!"null".equals(message.getLocalPath())){
                    path=message.getLocalPath();
                }
                // Loads the same path, local or remote, as the cover image in the controller, with
                // a rotating placeholder while it loads.
                Glide.with(mContext).load(path).apply(new RequestOptions()
                                .placeholder(R.drawable.rotate_loading2))
                        .into(controller.imageView());
                player.setController(controller);
                // The local file is played only when it passes the same four checks as the
                // download button, followed by setmURLMode(0). Otherwise the remote URL is played,
                // and setmURLMode(1, message) receives the message.
                if (!TextUtils.isEmpty(message.getLocalPath()) && !"null".equals(message.getLocalPath())&&new File(message.getLocalPath()).exists()&&FileUtil.getMD5Three(message.getLocalPath()).equals(message.getFileMD5())) {
                    player.setUp(((SurveyApp) (MediaSlideActivity.this.getApplication())), message.getLocalPath(), null);
                    player.setmURLMode(0);
                }else{
                    player.setUp(((SurveyApp) (MediaSlideActivity.this.getApplication())), message.getImageUrl(), null);
                    player.setmURLMode(1,message);
                }
                container.addView(rootview);
                return rootview;
            }
            // Message types that are neither image nor video add no page view.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added to the container in instantiateItem.
            container.removeView((View) object);
        }
    }

    private void downloadMedia(ChatMessage messageBean) {
        // One progress dialog is created lazily and reused for later downloads.
        if (progressDialog==null){
            progressDialog=ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.setTitle("正在下载");
        progressDialog.show();
        String picPath;
        //判断是收到的图片还是视频
        if ((messageBean.getMsgContentType()==MsgTypeEnum.image.getValue())) {
            //图片路径
            picPath = SurveyApp.CHAT_DB_DIR_PATH+File.separator+"pic"+File.separator;
        } else{
            //视频路径
            picPath = SurveyApp.CHAT_DB_DIR_PATH+File.separator+"video"+File.separator;
        }

        //创建文件夹
        File fileLog = new File(picPath);
        // mkdirs also creates any missing parent folders; its result is not checked.
        if (!fileLog.exists()) {
            fileLog.mkdirs();
        }
        String fileName;
        //生成文件名字
        if ((messageBean.getMsgContentType()==MsgTypeEnum.image.getValue())) {
            // The name is the message id plus an extension. For example, an image with id 42 is
            // saved as CHAT_DB_DIR_PATH/pic/42.jpg.
            fileName=messageBean.getId()+".jpg";
        }else  {
            fileName=messageBean.getId()+".mp4";
        }

        // Both images and videos are fetched from getImageUrl().
        FileDownloader fileDownloader = new FileDownloader(messageBean.getImageUrl(), picPath, fileName, new DownloadListener() {
            @Override
            public void updateProgress(int progress, long netByteSpeed, long downloadedSizeByte) {
            }

            @Override
            public void onError(String message) {
                // On failure the dialog closes and the downloader's message is shown. The local
                // path stays unchanged.
                if (progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
               ToastUtil.showMsgInCenterShort(mContext, message);
            }

            @Override
            public void onFinished() {
                //修改消息数据
                messageBean.setLocalPath(picPath+fileName);
                ChatDbManager chatDbManager = ChatDbManager.getInstance(getApplicationContext());
                //更新消息
                if (chatDbManager.updateMessageLocalPath(messageBean,strErr)) {
                    //更新列表控件
                    mediaList.set(mediaList.indexOf(messageBean),messageBean);
                    pagerAdapter.notifyDataSetChanged();
                    if (progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterShort(mContext, "已经下载到本地!");
                } else {
                    //更新失败
                    if (progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // The failure toast shows whatever text updateMessageLocalPath wrote into
                    // strErr.
                    ToastUtil.showMsgInCenterLong(mContext, "更新消息失败: "+strErr.toString());
                }

            }
        });
        // Nothing happens until start is called. The dialog stays visible until onError or
        // onFinished dismisses it.
        fileDownloader.start();
    }

}
