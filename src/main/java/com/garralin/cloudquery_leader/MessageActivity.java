/*
 * Lists messages stored in the local user database, newest first, and fetches new ones from the
 * server on pull-to-refresh. loadMessages refills the shared messages list through UserDbManager
 * and sorts it with TimeComparator. It then either creates the MessageAdapter or hands it the
 * list, and toggles the empty-state image. A refresh calls the server on a worker thread and, when
 * confirmIds is non-empty afterwards, reloads the list on the UI thread and confirms those ids
 * with the server. Tapping a row clears its new flag in memory and opens MessageDetailActivity.
 */
package com.garralin.cloudquery_leader;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import message.MessageAdapter;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef.GwMessage;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private ListView listView;

    private ImageView emptyView;

    private MessageAdapter adapter;

    private SurveyApp app;

    private SwipeRefreshLayout refreshLayout;

    private List<GwMessage> messages = new ArrayList<>();

    private StringBuffer errorMsg = new StringBuffer();

    private StringBuffer serverMsg = new StringBuffer();

    private ArrayList<String> messageIds = new ArrayList<>();

    private StringBuffer confirmIds = new StringBuffer();

    // Sorts messages newest first
    class TimeComparator implements Comparator<GwMessage> {
        @Override
        public int compare(GwMessage lhs, GwMessage rhs) {
            // Removing '-', ' ' and ':' leaves digit strings that order like numbers when both
            // times share one fixed format; "10:05" and "10:30" become "1005" and "1030", and
            // comparing rhs to lhs puts the later one first. A null time throws
            // NullPointerException.
            String date1 = lhs.time.replace("-", "").replace(" ", "").replace(":", "");
            String date2 = rhs.time.replace("-", "").replace(" ", "").replace(":", "");
            return date2.compareTo(date1);
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.activity_message_lv);
        emptyView = (ImageView) findViewById(R.id.activity_message_none);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_message_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The server calls run on a worker thread, the list and the spinner on the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        boolean flag = app.getSurveyLogic().getMessageFromServer(confirmIds, serverMsg,messageIds,errorMsg);
                        // Success alone is not enough: only a non-empty confirmIds after the call
                        // triggers the reload and the confirmation.
                        if (flag&&confirmIds.toString().length()>0) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadMessages();
                                }
                            });
                            // Runs on the worker after the reload has been queued, so the list
                            // refresh does not wait for this request.
                            app.getSurveyLogic().confirmMessage(confirmIds.toString(), errorMsg);
                        }
                        // Posted whatever the outcome, so the spinner stops on failure too.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
            }
        });
    }

    private void loadMessages(){
        // The same messages list is later handed to the adapter, so it is refilled in place rather
        // than replaced.
        boolean bRet = UserDbManager.getInstance(m_Activity).getTextMessage(messages, errorMsg);
        if(!bRet) {
            ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----"+errorMsg.toString());
            // The query has already emptied the shown list, so the list view is told.
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }
        if(messages != null){
            TimeComparator comparator = new TimeComparator();
            Collections.sort(messages, comparator);
            if (adapter == null) {
                adapter = new MessageAdapter(messages);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the in-memory flag is cleared here; MessageDetailActivity marks the
                        // stored message as read.
                        if(messages.get(position).isNew){
                            messages.get(position).isNew = false;
                            adapter.notifyDataSetChanged();
                        }
                        MessageDetailActivity.start(m_Activity, messages.get(position));
                    }
                });
            }
            else {
                adapter.setMessages(messages);
            }
        }
        // Reached only after a successful query, so the empty image matches the list just loaded.
        if (CollectionUtil.isEmpty(messages)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        app = (SurveyApp) getApplication();
        setTitle(getResources().getText(R.string.message_system));
        // initView must run first, because loadMessages uses listView and emptyView, which
        // initView looks up.
        initView();
        loadMessages();
    }
}
