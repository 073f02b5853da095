/*
 * Shows a list of downloadable documents split into four groups chosen by tabs, with name search,
 * download with progress, and opening a downloaded file's local path in FilePdfActivity. At start
 * the full list goes into mAllRepositoryList. When offline it comes straight from the local
 * database. When online a server request runs on a background thread, and mHandler saves the
 * result to the database and then reloads the list from it. Tabs and search never query again;
 * they refilter mAllRepositoryList into mRepositoryList, which the adapter shares by reference.
 * Downloads update the entity's state and sizes in place, redraw its row, and write a finished
 * download back to the database.
 */
package com.garralin.cloudquery_leader.repository;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.FilePdfActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;

import download.DownloadListener;
import download.FileDownloader;

import garralin.tdtlibrary.util.UtilsFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RepositoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RepositoryAdapter mRepositoryAdapter;
    private GwEditText et_search;
    private TextView tv_search;
    private ProgressDialog mProgressDialog;
    /**
     * Every entry loaded from the server or database; it is the source for all filtering and is
     * never shown directly.
     */
    private List<RepositoryEntity> mAllRepositoryList = new ArrayList<>();
    /**
     * The filtered subset on screen. It is the same object passed to RepositoryAdapter, so it is
     * cleared and refilled in place rather than reassigned; a new list would not reach the
     * adapter.
     */
    private List<RepositoryEntity> mRepositoryList = new ArrayList<>();

    private String searchKey = "";

    /**
     * The four group tabs. Each is a LinearLayout whose first child is a TextView, and setView
     * relies on that when it recolors them.
     */
    private LinearLayout ll_rdxw, ll_ywzc, ll_jsbz, ll_czsc;

    private Context mContext;

    /**
     * Error buffer shared by the server and database calls; its text is only logged.
     */
    private StringBuffer mStrErr = new StringBuffer();
    private boolean m_bResult = false;       //从服务器获取资料是否成功

    /**
     * Message code sent by the background fetch when it ends, whether or not it succeeded.
     */
    public static final int SERVER_GET_REPOSITORY = 0x01;
    /**
     * Group number from 1 to 4 that both initDataFromDb and searchFile keep.
     */
    private int m_group = 1;    //默认为热点新闻组

    /**
     * Handles the fetch-complete message on the UI thread. It saves a successful result to the
     * database, then always reloads the list from the database, so online and offline starts end
     * with the same data.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SERVER_GET_REPOSITORY){
                // mProgressDialog is not null here, because the posted runnable creates and shows
                // it before starting the thread that sends this message.
                mProgressDialog.dismiss();
                if(m_bResult == true) {
                    if(!UserDbManager.getInstance(mContext).addServerRepositoryListToDb(mAllRepositoryList,mStrErr)){
                        Log.e("haha","handleMessage: "+ mStrErr);
                    }
                }else{
                    Log.e("haha","handleMessage: "+ mStrErr);
                }
                if(!UserDbManager.getInstance(mContext).getRepositorysFromDb(mAllRepositoryList,mStrErr)){
                    Log.e("haha","initDataFromDb: "+ mStrErr);
                }
                // Highlights the first tab and refilters by the current m_group.
                setView(ll_rdxw);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repository);
        setTitle(getResources().getText(R.string.str_repository));
        mContext = this;

        et_search = findViewById(R.id.activity_repository_search_et);
        tv_search = findViewById(R.id.activity_repository_search_btn);

        // Only a change to empty text triggers a search, using the empty key, which restores every
        // named item of the current group; non-empty text waits for the search button.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                Log.i("haha","afterTextChanged");
                if (TextUtils.isEmpty(s.toString())) {
                    searchFile(s.toString());
                }
            }
        });

        ll_rdxw = findViewById(R.id.ll_rdxw);
        ll_ywzc = findViewById(R.id.ll_ywzc);
        ll_jsbz = findViewById(R.id.ll_jsbz);
        ll_czsc = findViewById(R.id.ll_czsc);
        // Each tab sets m_group to its group number (1 to 4, matching RepositoryEntity.group)
        // before setView refilters, so the assignment must come first.
        ll_rdxw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_group = 1;
                setView(v);
            }
        });

        ll_ywzc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_group = 2;
                setView(v);
            }
        });

        ll_jsbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_group = 3;
                setView(v);
            }
        });

        ll_czsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_group = 4;
                setView(v);
            }
        });

        // The clear action of GwEditText resets the list to every named item of the current group.
        et_search.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchFile("");
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows a prompt instead of searching; otherwise
                // the trimmed text is the key.
                if(et_search.getText().toString().trim().equals("")){
                    ToastUtil.showMsg(mContext,"请先输入文件名");
                }else {
                    searchFile(et_search.getText().toString().trim());
                }
            }
        });

        recyclerView = findViewById(R.id.activity_repository_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter receives mRepositoryList itself, so the in-place filtering below is what it
        // displays.
        mRepositoryAdapter = new RepositoryAdapter(mRepositoryList);
        mRepositoryAdapter.setOnRepositoryClickListener(new RepositoryAdapter.OnRepositoryClickListener() {
            @Override
            public void onRepositoryClick(int position) {
                // position is the row index the adapter captured at bind time, and it indexes the
                // currently filtered list.
                seeDetail(mRepositoryList.get(position));
            }

            @Override
            public void onDownloadClick(int position) {
                //判断网络状态
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The confirmation shows the entity's fileSize formatted by UtilsFile.getFileSize;
                // nothing downloads unless the right button is pressed.
                TwoButtonDialog dialog;String Message = String.format("\n该文件大小为%s，确定下载吗？\n", UtilsFile.getFileSize(mRepositoryList.get(position).getFileSize()));
                dialog = new TwoButtonDialog(mContext, "",
                        Message);
                dialog.show();
                dialog.setLeftButtonText("取消");
                dialog.setRightButtonText("确定");
                dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        dialog.dismiss();
                    }
                    @Override
                    public void onRightButtonClick() {
                        dialog.dismiss();
                        // Marking the entity START and redrawing its row before the download
                        // begins swaps the download icon for the start label, following the
                        // adapter's state switch.
                        mRepositoryList.get(position).setDownloadState(RepositoryEntity.DOWNLOAD_START);
                        mRepositoryAdapter.notifyItemChanged(position);
                        //开始下载
                        downloadFile(mRepositoryList.get(position));
                    }
                });
            }
        });
        recyclerView.setAdapter(mRepositoryAdapter);

        // Offline, the database is the only source and the first tab is shown at once.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            if(!UserDbManager.getInstance(mContext).getRepositorysFromDb(mAllRepositoryList,mStrErr)){
                Log.e("haha","initDataFromDb: "+ mStrErr);
            }
            setView(ll_rdxw);
        } else {
            // Online, the dialog and the fetch are posted with a 10 ms delay, and the list is
            // filled when mHandler receives SERVER_GET_REPOSITORY.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 显示进度条
                    if (mProgressDialog == null) {
                        // Created once and reused if this runs again.
                        mProgressDialog = new ProgressDialog(mContext);
                        Common.SetProgressDialog(mProgressDialog, 0);
                    }
                    mProgressDialog.setTitle("数据加载中");
                    mProgressDialog.show();

                    //开启个子线程，请求信息
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            //从服务器获取资料中心列表
                            m_bResult = app.getSurveyLogic().getRepositorysFromServer(1, 80, mAllRepositoryList,mStrErr);
                            mHandler.sendEmptyMessage(SERVER_GET_REPOSITORY);
                        }
                    });
                }
            },10);
        }
    }

    //设置界面
    private void setView(View view){
        // Resets all four tabs to the plain background and green text, then highlights only the
        // passed view; casting it to LinearLayout assumes it is one of these four tabs.
        ll_rdxw.setBackgroundResource(R.drawable.statistics_bg);
        ll_ywzc.setBackgroundResource(R.drawable.statistics_bg);
        ll_jsbz.setBackgroundResource(R.drawable.statistics_bg);
        ll_czsc.setBackgroundResource(R.drawable.statistics_bg);
        ((TextView) ll_rdxw.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
        ((TextView) ll_ywzc.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
        ((TextView) ll_jsbz.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
        ((TextView) ll_czsc.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
        view.setBackgroundResource(R.drawable.statistics_bg_on);
        ((TextView) ((LinearLayout) view).getChildAt(0)).setTextColor(Color.WHITE);

        // Refiltering after recoloring keeps the list in step with the highlighted tab's m_group.
        initDataFromDb();
    }

    //下载文件
    private void downloadFile(final RepositoryEntity entity){
        // The saved file name is the URL's last path segment: "docs/std/a.pdf" gives "a.pdf". With
        // no separator, lastIndexOf returns -1 and the whole URL is used.
        int index = entity.getUrl().lastIndexOf(File.separator);
        final String strFileName = entity.getUrl().substring(index + 1);
        // The download address comes from getObsUrl, applied to the URL after
        // StringUtil.encodeChinese, and the file is stored under PubDef.REPOSITORY_PATH.
        FileDownloader fileDownloader = new FileDownloader(app.getSurveyLogic().getObsUrl(StringUtil.encodeChinese(entity.getUrl()),mStrErr), PubDef.REPOSITORY_PATH,strFileName, new DownloadListener() {
            @Override
            public void onFinished() {
                entity.setDownloadState(RepositoryEntity.DOWNLOAD_FINISH);
                // Records the server edit time of the version that was just downloaded.
                entity.setLocaleEditTime(entity.getServerEditTime());
                entity.setLocalePath(PubDef.REPOSITORY_PATH + File.separator + strFileName);

                StringBuffer strErr = new StringBuffer();
                // A separate error buffer keeps this callback from writing into the shared
                // mStrErr.
                if(!UserDbManager.getInstance(mContext).addRepositoryToDb(entity,strErr)){
                    Log.e("haha","onFinished: "+ strErr);
                }
                // The row is found by id rather than by the original position, because the list
                // may have been refiltered during the download. An entity with a null id, or one
                // no longer in the filtered list, redraws no row.
                for(int i=0;i<mRepositoryList.size();i++){
                    if((mRepositoryList.get(i).getId()!=null&&entity.getId()!=null&&mRepositoryList.get(i).getId().equals(entity.getId()))){
                        mRepositoryAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            @Override
            public void onError(String strError) {
                Log.e("haha","onError: "+strError);
                // Going back to NONE brings the download icon back so the download can be started
                // again.
                entity.setDownloadState(RepositoryEntity.DOWNLOAD_NONE);
                ToastUtil.showMsg(mContext,"下载失败，请稍后重试");
                for(int i=0;i<mRepositoryList.size();i++){
                    if((mRepositoryList.get(i).getId()!=null&&entity.getId()!=null&&mRepositoryList.get(i).getId().equals(entity.getId()))){
                        mRepositoryAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            @Override
            public void updateProgress(int itempProgress, long totalLen, long downloadLen) {
                entity.setDownloadState(RepositoryEntity.DOWNLOAD_ING);
                // totalLen overwrites fileSize, so the row's "downloaded/total" text uses the size
                // the download reports.
                entity.setFileSize(totalLen);
                entity.setDownloadedSize(downloadLen);
                for(int i=0;i<mRepositoryList.size();i++){
                    if((mRepositoryList.get(i).getId()!=null&&entity.getId()!=null&&mRepositoryList.get(i).getId().equals(entity.getId()))){
                        mRepositoryAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
        fileDownloader.start();
    }

    /**
     * Rebuilds mRepositoryList from mAllRepositoryList in the original order, keeping only entries
     * whose group equals m_group; with m_group 3, only group-3 entries remain. The search text is
     * ignored here.
     */
    private void initDataFromDb(){
        //根据group过滤
        mRepositoryList.clear();
        for(int i=0; i<mAllRepositoryList.size(); i++) {
            if(mAllRepositoryList.get(i).getGroup() == m_group) {
                mRepositoryList.add(mAllRepositoryList.get(i));
            }
        }
        mRepositoryAdapter.notifyDataSetChanged();
    }

    //搜索文件
    private void searchFile(String key){
        // Keeps entries of the current group whose name without suffix contains key,
        // case-sensitively; a null or empty name never matches. An empty key matches every named
        // entry of the group, and the key "标准" keeps "技术标准汇编" but not "操作手册".
        mRepositoryList.clear();
        for(RepositoryEntity item:mAllRepositoryList){
            if(!TextUtils.isEmpty(item.getFileNameWithoutSuffix())&&item.getFileNameWithoutSuffix().contains(key)) {
                if(item.getGroup() == m_group)
                    mRepositoryList.add(item);
            }
        }
        mRepositoryAdapter.notifyDataSetChanged();
    }


    //查看文件
    private void seeDetail(final RepositoryEntity entity){
        // When the local file is gone, the entity goes back to NONE and its row is redrawn so the
        // download icon reappears, and the viewer is not opened.
        if(new File(entity.getLocalePath()).exists()==false){
            ToastUtil.showMsg(mContext,"文件不存在");
            entity.setDownloadState(RepositoryEntity.DOWNLOAD_NONE);
            for(int i=0;i<mRepositoryList.size();i++){
                if((mRepositoryList.get(i).getId()!=null&&entity.getId()!=null&&mRepositoryList.get(i).getId().equals(entity.getId()))){
                    mRepositoryAdapter.notifyItemChanged(i);
                    break;
                }
            }
            return;
        }
        FilePdfActivity.start(this,entity.getLocalePath());
    }
}
