/*
 * Shows a list of media as a four-column thumbnail grid and, when a thumbnail is tapped, as a
 * full-size pager with left and right arrows. onCreateView builds the views, the grid adapter and
 * the pager listener, then initDatas copies the type 1 and type 2 items of mediaList into
 * gridItems and pagerItems in the same order, so a grid position is also a pager page index. Each
 * selection tells the host MainActivity's task plot manager the media id and shows its bottom
 * actions, and going back clears that id. Saving downloads the current media on a worker thread.
 * Results from other activities arrive as broadcasts, go through onActivityResult and set the
 * changed flag that checkChange reports.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

public class MediaGalleryFragment extends BasePhotoFragment {
    /**
     * Stays null when the no-argument constructor is used; saveCurrentMedia and the video pages
     * dereference it.
     */
    private SurveyApp surveyApp;
    /**
     * Optional; onScrollChange does nothing while this is null.
     */
    private ScrollLayout scrollLayout;

    private View rootView;

    private RecyclerView recyclerView;
    private RelativeLayout showLayout;
    private PhotoView showPhoto;
    private ImageView leftArrow, rightArrow;
    private ViewPagerFix viewPager;
    private MediaPagerAdapter pagerAdapter;

    private ActivityResultReceiver resultReceiver;
    private com.wenld.multitypeadapter.MultiTypeAdapter mediaAdapter;

    private Context context;
    /**
     * Set by a grid tap, a page selection or an arrow click; the arrow handlers find its position
     * with indexOf, so it must be an element of pagerItems.
     */
    private Media currentMedia;
    /**
     * Set only by onActivityResult on a deletion result and cleared by resetChange.
     */
    private boolean changed;//是否有媒体被删除

    /**
     * Holds the same items in the same order as pagerItems, which is what lets a grid tap map onto
     * a pager page.
     */
    private List<Media> gridItems = new ArrayList<>();
    private List<Media> pagerItems = new ArrayList<>();

    /**
     * Passed to downloadFile to collect its message; its whole content is appended to the toast
     * after each download.
     */
    private StringBuffer downloadMessage = new StringBuffer();

    /**
     * The two-argument constructor keeps the caller's list reference rather than a copy, so
     * initDatas reads whatever that list holds when the view is created.
     */
    private List<Media> mediaList;

    /**
     * Used when the fragment is created without arguments; the grid is then empty and surveyApp
     * and scrollLayout stay null.
     */
    public MediaGalleryFragment() {
        mediaList = new ArrayList<>();
    }

    /**
     * The lint suppression covers a fragment constructor that takes arguments.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public MediaGalleryFragment(SurveyApp surveyApp, ScrollLayout scrollLayout, List<Media> mediaList) {
        this.surveyApp = surveyApp;
        this.scrollLayout = scrollLayout;
        this.mediaList = mediaList;
    }

    /**
     * Must run after initView and initRecycler because it uses viewPager and mediaAdapter.
     * Example: types [1, 3, 2] give gridItems and pagerItems both equal to [item 0, item 2]; the
     * type 3 item is dropped.
     */
    private void initDatas() {
        gridItems.clear();
        pagerItems.clear();
        if (CollectionUtil.isNotEmpty(mediaList)) {
            for (Media media : mediaList) {
                if (media.getType() == 1 || media.getType() == 2) {
                    gridItems.add(media);
                    pagerItems.add(media);
                }
            }
        }
        //初始化Adapter
        mediaAdapter.notifyDataSetChanged();
        // Replaces the adapter set in initPagerAdapter; the page change listener survives because
        // it is attached to viewPager, not to the adapter.
        pagerAdapter = new MediaPagerAdapter(pagerItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void initPagerAdapter() {
        // The null check keeps the page change listener from being added a second time.
        if (pagerAdapter == null) {
            pagerAdapter = new MediaPagerAdapter(pagerItems);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int index) {
                    // Page index and pagerItems index are the same, so this is the media now on
                    // screen.
                    currentMedia = pagerItems.get(index);
                    ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().setArrowMSEL(currentMedia.getId());
                    ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().setBottomActionVisiable(true, true);
                    // First page hides the left arrow and last page hides the right. With a single
                    // item the first branch wins, so the right arrow stays visible.
                    if (index == 0) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.VISIBLE);
                    } else if (index == pagerItems.size() - 1) {
                        rightArrow.setVisibility(View.GONE);
                        leftArrow.setVisibility(View.VISIBLE);
                    } else {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    private void initRecycler() {
        // Four columns; convert sizes each cell as a square of a quarter of the screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final Media media, int position) {
                holder.getItemView().setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView item_img = (ImageView) holder.getView(R.id.item_img);
                ImageView video_icon = (ImageView) holder.getView(R.id.video_icon);
                ImageView iv_cloud = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tv_rname = (TextView) holder.getView(R.id.tv_rname);
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                if (media.isCloud()) {
                    iv_cloud.setVisibility(View.VISIBLE);
                    tv_rname.setVisibility(View.VISIBLE);
                    tv_date.setVisibility(View.VISIBLE);
                } else {
                    iv_cloud.setVisibility(View.GONE);
                    tv_rname.setVisibility(View.GONE);
                    tv_date.setVisibility(View.GONE);
                }
                // The download URL is preferred, with the server path as the fallback when it is
                // empty.
                String url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                // Only images whose URL contains obs get the resize query. The grid asks for
                // height 100 and the full view asks for 200.
                if (media.getType() == 1 && url.contains("obs")) {
                    url += "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(context)
                        .asBitmap().load(url)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic)).into(item_img);
                tv_rname.setText(media.getRname());
                // The stored time is parsed to a long timestamp and formatted with the shared date
                // pattern.
                tv_date.setText(TimeUtil.stampToDate(PubDef.VideoAppointment.sdf, StringUtil.getLong(media.getTime())));
                // Type 7 also shows the play icon, but initDatas only lets types 1 and 2 into the
                // grid.
                if (media.getType() == 2 || media.getType() == 7) {
                    video_icon.setVisibility(View.VISIBLE);
                } else {
                    video_icon.setVisibility(View.GONE);
                }
                item_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Swaps the grid for the single-item view.
                        recyclerView.setVisibility(View.GONE);
                        showLayout.setVisibility(View.VISIBLE);
                        // Stays 0 when the media is not found in pagerItems or viewPager is null.
                        int index = 0;
                        for (int i = 0; i < pagerItems.size(); i++) {
                            if (pagerItems.get(i).equals(media)) {
                                if (viewPager != null) {
                                    index = i;
                                    viewPager.setCurrentItem(index);
                                }
                                break;
                            }
                        }
                        // Sizes showLayout to match the current state of the scroll panel before
                        // it is shown.
                        onScrollChange();
                        currentMedia = media;
                        // Example with 3 items: index 2 shows left and hides right. With 1 item,
                        // index 0 hides left, the second check makes left visible again, and the
                        // inner check hides it once more.
                        if (index == 0) {
                            leftArrow.setVisibility(View.GONE);
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                        if (index == pagerItems.size() - 1) {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.GONE);
                            if (index == 0 && pagerItems.size() == 1) {
                                leftArrow.setVisibility(View.GONE);
                            }
                        }
                        String url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                        if (media.getType() == 1 && url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        // Loads the tapped image into the separate zoomable showPhoto view with
                        // the larger resize, apart from the pager pages.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(url)
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.default_pic)
                                        .error(R.drawable.error_pic))
                                .into(showPhoto);
                        ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().setArrowMSEL(media.getId());
                        ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().setBottomActionVisiable(true, true);
                        ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().setSnapSaveBtVisiable(false);
                    }
                });
            }
        }.setItems(gridItems);
        recyclerView.setAdapter(mediaAdapter);
    }

    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.medies_recycler);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showPhoto = (PhotoView) rootView.findViewById(R.id.show_img);
        // The existing note says this enables the control.
        showPhoto.setEnabled(true);//设置控件是否可用
        leftArrow = (ImageView) rootView.findViewById(R.id.left_img);
        rightArrow = (ImageView) rootView.findViewById(R.id.right_img);
        viewPager = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setSlide(false);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page. It stops at the first page, and currentMedia moves with the
                // page so the next click starts from it.
                int index = pagerItems.indexOf(currentMedia);
                if (index == 0 || index >= pagerItems.size()) {
                    return;
                }
                currentMedia = pagerItems.get(index - 1);
                index = pagerItems.indexOf(currentMedia);
                viewPager.setCurrentItem(index);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one page. It stops at the last page or when currentMedia is not in
                // pagerItems (index -1).
                int index = pagerItems.indexOf(currentMedia);
                if (index == pagerItems.size() - 1 || index < 0) {
                    return;
                }
                currentMedia = pagerItems.get(index + 1);
                index = pagerItems.indexOf(currentMedia);
                viewPager.setCurrentItem(index);
            }
        });
    }

    /**
     * 存储图片
     */
    private void saveCurrentMedia() {
        // Needs an online login and a network connection; otherwise it shows a toast and starts no
        // download.
        if (!surveyApp.isOnlineLogin()) {
            ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
            return;
        } else if (!ConnectUtil.isNetworkConnected(context)) {
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The target folder is the storage root plus the app name followed by a fixed
                // folder suffix.
                String parentPath = FileUtil.getRootPath() + File.separator + getResources().getString(com.igexin.push.R.string.app_name) + "_媒体";
                String suffix = ".jpg";
                // Types without a case, including any type other than 1, 2 or 3, keep the .jpg
                // default.
                switch (currentMedia.getType()) {
                    case 1://图片
                        suffix = ".jpg";
                        break;
                    case 2://视频(记录)
                        suffix = ".mp4";
                        break;
                    case 3://录音
                        suffix = ".mp3";
                        break;
                }
                // The current millisecond timestamp names the file, so repeated saves of the same
                // media create separate files.
                String fileName = System.currentTimeMillis() + suffix;
                // Downloads from the server path, not from the download URL used for display, and
                // blocks this worker thread until it returns.
                final boolean downloaded = surveyApp.getSurveyLogic().downloadFile(currentMedia.getServerpath(), //服务器路径
                        fileName, //本地文件名
                        parentPath,//本地目录
                        downloadMessage//下载提示语(有错误信息)
                );
                // The toast must be shown on the UI thread, so the result is posted back there.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsgInCenterLong(context, (downloaded ?
                                ("已保存到文件夹 /" + context.getResources().getString(com.igexin.push.R.string.app_name) + "_媒体/") :
                                "下载失败！") + downloadMessage.toString());
                    }
                });
            }
        });
    }

    /**
     * Registered as not exported, so only broadcasts from inside the app reach it; onDestroyView
     * unregisters it.
     */
    private void registOnActivityResultReceiver() {
        resultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), resultReceiver, new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean checkChange() {
        return changed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10004 with RESULT_OK and isDel set counts as a deletion.
        // onDelPhotoClick is empty in this class.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK && data != null) {
            boolean isDel = data.getBooleanExtra("isDel", false);
            if (isDel) {
                changed = true;
                onDelPhotoClick();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPhotoClick() {
        // Returns from the single-item view to the grid, clears the selected id and shows the save
        // button again.
        recyclerView.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().setArrowMSEL("");
        ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().setSnapSaveBtVisiable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views first, then the grid adapter, then the pager listener, then the
        // data that both adapters display.
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        context = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    @Override
    public void onDelPhotoClick() {
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView registers a new receiver, so unregistering here keeps the
        // registrations paired with view lifetimes.
        super.onDestroyView();
        if (resultReceiver != null) {
            getActivity().unregisterReceiver(resultReceiver);
        }
    }

    @Override
    public void onSavePhotoClick() {
        this.saveCurrentMedia();
    }

    @Override
    public void onScrollChange() {
        // Skipped before the view exists or when no scroll panel was given.
        if (scrollLayout == null) return;
        if (showLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = scrollLayout.getLayoutParams();
        ScrollLayout.Status currentStatus = scrollLayout.getCurrentStatus();
        RelativeLayout.LayoutParams rParams;
        // When the panel is closed, showLayout fills its parent. When it is opened, the height is
        // exitOffset minus maxOffset; for example 1200 and 300 give 900 px. Any other state leaves
        // the size unchanged.
        if (currentStatus == ScrollLayout.Status.CLOSED) {
            rParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            rParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(rParams);
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            rParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            rParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rParams.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(rParams);
        } else {
            return;
        }
    }

    @Override
    public void resetChange() {
        this.changed = false;
    }

    /**
     * Turns a broadcast carrying request_code and result_code extras into an onActivityResult
     * call, passing the broadcast intent as the result data.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            //-9876表示广播中未携带该参数
            int requestCode = data.getIntExtra("request_code", -9876);
            int resultCode = data.getIntExtra("result_code", -9876);
            // -9876 is the fallback value, so a broadcast missing either extra is ignored.
            if (requestCode != -9876 &&
                    resultCode != -9876) {
                onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Builds pager pages from the shared pagerItems list: a zoomable photo page for type 1 and a
     * video player page for type 2.
     */
    class MediaPagerAdapter extends PagerAdapter {

        private List<Media> items;

        public MediaPagerAdapter(List<Media> items) {
            this.items = items;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Type 1 gives a photo page and type 2 a video page; any other type adds no view and
            // returns null.
            final Media media = items.get(position);
            if (media.getType() == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                TextView saveTxt = (TextView) view.findViewById(R.id.save_img);
                ImageView iv_photo_cloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    iv_photo_cloud.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_cloud.setVisibility(View.GONE);
                }
                String url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                // The per-page save text is always hidden.
                saveTxt.setVisibility(View.GONE);

                Glide.with(getActivity())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic)
                                .error(R.drawable.error_pic))
                        .into(photoView);
                container.addView(view);
                return view;
            } else if (media.getType() == 2) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        // Progress is forwarded only while the single-item view is showing and
                        // this page is the current one, so pages kept off screen do not report.
                        if (showLayout.getVisibility() != View.GONE) {
                            if (viewPager.getCurrentItem() == position) {
                                ((MainActivity) getActivity()).pageManager.getTaskPlotMgr().updateVideoMSEL(mediaId, progress);
                            }
                        }
                    }
                });
                // Uses the same URL choice as the grid: download URL first, server path otherwise.
                String url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                // The video uses the unmodified URL, with no resize query added.
                niceVideoPlayer.setUp(surveyApp, url, null);
                container.addView(view);
                return view;
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which is the object returned from
            // instantiateItem.
            return view == object;
        }
    }
}
