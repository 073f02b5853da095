/*
 * Shows a page-by-page image viewer of the records stored locally for one tbId, keeps those
 * records in step with the server when online, and downloads image files that have no local copy.
 * onCreateView creates the data manager, loads rows into gstList (initData), binds the pager
 * (initRecycler), then calls getData. getData fetches the server list on a worker thread, compares
 * it by id and md5 with a snapshot of the local rows, and writes deletes, inserts and updates to
 * the database. On the UI thread it then reloads and starts downloadGstFile. The adapter, arrow
 * buttons and page listener all read the same gstList instance.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.download.DownloadCallback;
import app.download.FileDownloader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotFragment extends Fragment {
    private View rootView;
    private RelativeLayout showLayout;
    private ViewPagerFix viewImgVp;
    private SurveyApp app;
    /**
     * Shared error buffer. The database and network calls write to it, and its text is shown in a
     * toast when the sync fails.
     */
    private StringBuffer strErr = new StringBuffer();
    private ConfigTaskDataManager dataManager;
    /**
     * Cleared and refilled in place, never replaced, because the adapter holds this exact
     * reference.
     */
    private List<TbGstBean> gstList = new ArrayList<>();

    private String bizId;
    private String tbId;
    private String configId;
    private String bizType;
    private List<TaskField> fields;

    private GstPagerAdapter gstPagerAdapter;
    private ScrollLayout scrollLayout;
    private ImageView leftImg;
    private ImageView rightImg;

    /**
     * Used when the system recreates the fragment; scrollLayout, the ids and fields are then null.
     */
    public ScreenshotFragment() {
    }

    /**
     * This constructor supplies the scroll layout, ids and data manager settings that every later
     * step reads.
     */
    @SuppressLint("ValidFragment")
    public ScreenshotFragment(ScrollLayout scrollLayout, String bizId, String tbId, String configId, String bizType, List<TaskField> fields) {
        this.scrollLayout = scrollLayout;
        this.bizId = bizId;
        this.tbId = tbId;

        this.configId = configId;
        this.bizType = bizType;
        this.fields = fields;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_screenshot, container, false);
        app = (SurveyApp) getActivity().getApplication();
        // Created only once per instance, so recreating the view reuses the same manager.
        if (dataManager == null) {
            dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), configId, bizType,
                    fields);
        }

        // Order matters: views must exist before the adapter is bound, and rows must be loaded
        // before the adapter reads them. getData snapshots gstList, so it runs last.
        initView();
        initData();
        initRecycler();
        getData();
        return rootView;
    }

    private void initView() {
        showLayout = rootView.findViewById(R.id.show_layout);
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        onScrollChange();

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check keeps the index in range, so tapping left on page 0 does
                // nothing.
                if (viewImgVp.getCurrentItem() > 0) {
                    viewImgVp.setCurrentItem(viewImgVp.getCurrentItem() - 1);
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 items, right taps stop at index 2.
                if (viewImgVp.getCurrentItem() < gstList.size() - 1) {
                    viewImgVp.setCurrentItem(viewImgVp.getCurrentItem() + 1);
                }
            }
        });
    }

    //在线获取数据库的数据库数据
    private void getData() {
        // When offline or with no network, only local rows are shown and no downloads start,
        // because downloadGstFile is only called after a successful sync.
        if (app.isOnlineLogin()) {
            if (ConnectUtil.isNetworkConnected(getActivity())) {
                // The snapshot is copied on the UI thread, so the worker never reads gstList while
                // initData may be refilling it.
                final List<TbGstBean> localList = new ArrayList<>(gstList);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        List<TbGstBean> queryGstList = new ArrayList<>();
                        Runnable runnable;
                        // Cleared so a failure toast shows only this call's error.
                        strErr.setLength(0);
                        if (app.getSurveyLogic().getGstByTbIds(bizId, tbId, queryGstList, strErr)) {
                            List<TbGstBean> addList = new ArrayList<>();
                            List<TbGstBean> updateList = new ArrayList<>();
                            List<TbGstBean> deleteList = new ArrayList<>();

                            // Local rows whose id is missing from the server list are marked for
                            // deletion.
                            for (TbGstBean item : localList) {
                                boolean exist = false;
                                for (TbGstBean all : queryGstList) {
                                    if (item.getId().equals(all.getId())) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    deleteList.add(item);
                                }
                            }

                            // Example: local {A md5 1, B md5 2}, server {B md5 3, C}. This gives
                            // delete A, update B, add C.
                            for (TbGstBean item : queryGstList) {
                                boolean exist = false;
                                boolean update = false;
                                for (TbGstBean gstItem : localList) {
                                    if (item.getId().equals(gstItem.getId())) {
                                        exist = true;
                                        if (!item.getMd5().equals(gstItem.getMd5())) {
                                            update = true;
                                        }
                                        break;
                                    }
                                }
                                if (!exist) {
                                    addList.add(item);
                                }
                                if (update) {
                                    updateList.add(item);
                                }
                            }

                            // All database writes finish on the worker thread before the UI
                            // runnable reloads from the database.
                            for (TbGstBean item : deleteList) {
                                dataManager.deleteGst("f_id = ?", new String[]{item.getId()});
                            }
                            for (TbGstBean item : addList) {
                                dataManager.insertGst(item, strErr);
                            }
                            for (TbGstBean item : updateList) {
                                dataManager.updateGst(item, "f_id = ?", new String[]{item.getId()});
                                //如果md5发生变化,把本地文件删除
                                String bizDownUrl = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + bizId + File.separator + tbId + File.separator;
                                File bizFile = new File(bizDownUrl, item.getId() + ".png");
                                if (bizFile.exists()) {
                                    bizFile.delete();
                                }

                            }
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The list is reloaded only if something changed, but
                                    // downloads start in every success case.
                                    if (CollectionUtil.isNotEmpty(deleteList) || CollectionUtil.isNotEmpty(addList) || CollectionUtil.isNotEmpty(updateList)) {
                                        initData();
                                        initRecycler();
                                    }
                                    downloadGstFile();
                                }
                            };
                        } else {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsgInCenterLong(getActivity(), strErr.toString());
                                }
                            };
                        }
                        ThreadUtil.runOnUiThread(runnable);
                    }
                });
            }
        }
    }

    //初始化获取本地数据库的数据
    private void initData() {
        // escape single quotes so the id cannot break out of the SQL literal
        String safeTbId = String.valueOf(tbId).replace("'", "''");
        // The filter uses only tbId, not bizId. A null tbId becomes the text "null" through
        // String.valueOf.
        List<TbGstBean> gstListTemp = dataManager.selectGsts(" select * from tbgst where f_tbId = '" + safeTbId + "'", strErr);
        // Refilling in place means notifyDataSetChanged sees the new count through the adapter's
        // shared reference.
        gstList.clear();
        if (CollectionUtil.isNotEmpty(gstListTemp)) {
            gstList.addAll(gstListTemp);
        }
    }

    private void initRecycler() {
        // The first call creates the adapter and page listener; later calls only notify the
        // adapter of changes.
        if (gstPagerAdapter == null) {
            gstPagerAdapter = new GstPagerAdapter(gstList);
            viewImgVp.setAdapter(gstPagerAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The first page hides the left arrow, the last page hides the right arrow,
                    // and middle pages show both.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == gstList.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            gstPagerAdapter.notifyDataSetChanged();
        }

        //数据如果为空,清除滚动
        if (CollectionUtil.isNotEmpty(gstList)) {
            // Off page 0, the arrows keep whatever the page listener last set. On page 0 with one
            // item, both arrows are hidden.
            if (viewImgVp.getCurrentItem() != 0) return;
            leftImg.setVisibility(View.GONE);
            rightImg.setVisibility(gstList.size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            leftImg.setVisibility(View.GONE);
            rightImg.setVisibility(View.GONE);
        }
    }

    // 切换布局
    public void onScrollChange() {
        // Both views may be null, for example before initView has run. Statuses other than CLOSED
        // and OPENED leave the layout unchanged.
        if (null != scrollLayout && null != showLayout) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(param);//修改布局参数
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // When the panel is open, the viewer height is the gap between the two scroll
                // offsets.
                param.height = scrollLayout.exitOffset - scrollLayout.maxOffset;//修改布局参数
                showLayout.setLayoutParams(param);
            }
        }
    }

    private void downloadGstFile() {
        if (CollectionUtil.isNotEmpty(gstList)) {
            // The copy holds the same TbGstBean objects as gstList, so setting the local path in a
            // callback also updates what the adapter reads.
            final List<TbGstBean> downloadList = new ArrayList<>(gstList);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    for (TbGstBean item : downloadList) {
                        // Rows that already have a local path are skipped. All others download to
                        // the folder for this bizId and tbId, named by id.
                        if (!TextUtils.isEmpty(item.getLocalPath())) continue;
                        String targetDownUrl = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + bizId + File.separator + tbId + File.separator;
                        String fileName = item.getId() + ".png";
                        FileDownloader.getInstance().download(item.getUrl(), targetDownUrl, fileName, new DownloadCallback() {
                            @Override
                            public void onProgress(int progress, long current, long sum) {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onSuccess() {
                                // Stores the local path in both the object and the database, so
                                // later pages load the file instead of the URL.
                                item.setLocalPath(targetDownUrl + fileName);
                                dataManager.updateGst(item, "f_id = ?", new String[]{item.getId()});
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A partial file is removed. The row's local path stays empty, so
                                // the next successful sync tries the download again.
                                FileUtil.deleteFile(targetDownUrl + fileName);
                            }
                        });
                    }
                }
            });
        }
    }

    class GstPagerAdapter extends PagerAdapter {
        private List<TbGstBean> gstItems;

        public GstPagerAdapter(List<TbGstBean> gstsItems) {
            this.gstItems = gstsItems;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of failing.
            return gstItems == null ? 0 : gstItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's view is its own key, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pager_type_photo_layout2, null);
            PhotoView photoView = view.findViewById(R.id.photo_view);
            String url = "";
            // A local file is preferred. Remote URLs containing "obs" get a resize query appended;
            // all other URLs load unchanged.
            if (!TextUtils.isEmpty(gstItems.get(position).getLocalPath())) {
                url = gstItems.get(position).getLocalPath();
            } else {
                url = gstItems.get(position).getUrl();
                if (url.contains("obs")) {
                    url += "?x-image-process=image/resize,m_fixed,h_200";
                }
            }
            // Glide shows the placeholder while loading and the error drawable if loading fails.
            Glide.with(getActivity())
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_pic_with_tips)
                            .error(R.drawable.error_pic)
                    )
                    .into(photoView);
            // The view must be added to the container before it is returned, and destroyItem
            // removes it again.
            container.addView(view);
            return view;
        }
    }
}
