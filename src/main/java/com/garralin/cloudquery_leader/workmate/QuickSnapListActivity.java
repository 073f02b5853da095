/*
 * Opens a list screen for one work group: start puts the group into the launch intent under a
 * shared key, and onCreate reads it back, makes sure a disposable container exists and then runs
 * the UI, list, click and data setup steps in that order. When the activity receives a new intent,
 * only the group and the data step are refreshed.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import app.recycler.LoadMoreAdapter;

public class QuickSnapListActivity extends BaseActivity {
    /**
     * Extra key shared by start, onCreate and onNewIntent, so all three must use this constant to
     * find the group.
     */
    public static final String BUNDLE_LIST_GROUP = "BUNDLE_LIST_GROUP";
    private CompositeDisposable compositeDisposable;

    private WorkGroup mWorkGroup;

    private com.wenld.multitypeadapter.CommonAdapter<ChatMessage> commonAdapter;
    private LoadMoreAdapter loadMoreWrapper2;//上拉加载

    private int pageNum;

    private List<String> filterList = new ArrayList<>();
    private CloudFilterBean filterBean = new CloudFilterBean();
    private StringBuffer strErr = new StringBuffer();
    private CloudServiceFilterAdapter filterAdapter;
    private List<ChatMessage> chatMessageList = new ArrayList<>();

    private void initClick() {

    }

    private void initData() {

    }

    private void initUI() {

    }

    private void initRecycler() {

    }

    public static void start(Context context, WorkGroup mWorkGroup) {
        Intent intent = new Intent(context, QuickSnapListActivity.class);
        intent.putExtra(BUNDLE_LIST_GROUP, mWorkGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_snap_list);
        mWorkGroup = (WorkGroup) getIntent().getSerializableExtra(BUNDLE_LIST_GROUP);

        // A container is created only when none exists or the previous one was disposed, so
        // repeated calls reuse a live one.
        if (compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();

        initUI();
        initRecycler();
        initClick();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The group is replaced with the one from the new intent, and only initData runs again,
        // leaving the views and list setup from onCreate in place.
        mWorkGroup = (WorkGroup) intent.getSerializableExtra(BUNDLE_LIST_GROUP);

        if (compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();

        initData();
    }
}
