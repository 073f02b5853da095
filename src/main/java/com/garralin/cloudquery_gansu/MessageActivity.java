/*
 * Lists the user's stored messages, newest first, from the local user database. Pull-to-refresh
 * fetches new messages from the server and reloads the list. loadMessages fills the shared
 * messages list, sorts it with MessageTimeComparator, and then either creates the adapter or
 * passes it the list. An empty-state image shows when the list is empty. Tapping an item clears
 * its isNew flag and opens MessageDetailActivity with that message.
 */
package com.garralin.cloudquery_gansu;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garralin.cloudquery_gansu.adapter.MessageAdapter;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageActivity extends BaseActivity{

    private SurveyApp surveyApp;
    /**
     * One list instance, filled by getTextMessage and handed to the adapter, so click positions
     * index the same sorted data the list shows.
     */
    private List<PubDef.GwMessage> messages = new ArrayList<>();
    private ListView listView;
    private ImageView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private MessageAdapter adapter;
	/**
	 * Shared by the database and server calls to collect error text.
	 */
	private StringBuffer errorBuffer = new StringBuffer();
	private StringBuffer serverMsgBuffer = new StringBuffer();
	/**
	 * Holds the ids the server returned on refresh; if it is not empty, the list is reloaded and
	 * those ids are confirmed.
	 */
	private ArrayList<String> idList = new ArrayList<String>();
	private StringBuffer idsBuffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        surveyApp = (SurveyApp) this.getApplication();
        setTitle(getResources().getText(R.string.message_system));
        initViews();
        loadMessages();
    }

    private void initViews() {
    	
        listView = (ListView) findViewById(R.id.activity_message_lv);
        emptyView = (ImageView) findViewById(R.id.activity_message_none);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_message_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The server calls run on a worker thread, the list and the spinner on the UI thread.
				// Only when the server returned ids is the list reloaded from the database and those
				// ids confirmed to the server.
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						if(surveyApp.getSurveyLogic().getMessageFromServer(idsBuffer, serverMsgBuffer, idList, errorBuffer))
							{
								if(idsBuffer.toString().length()>0)
								{
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadMessages();
										}
									});
									// Runs on the worker thread after the reload has only been
									// queued, so the reload does not wait for the confirmation.
									surveyApp.getSurveyLogic().confirmMessage(idsBuffer.toString(), errorBuffer);
								}
							}
						// Stops the spinner whether or not the server call succeeded.
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshLayout.setRefreshing(false);// 关闭刷新动画
							}
						});
					}
				});
			}
		});
    }

    private void loadMessages() {
        // getTextMessage refills messages in place and reports failure through errorBuffer.
        if (!UserDbManager.getInstance(m_Activity).getTextMessage(messages, errorBuffer)) {
        	ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----" + errorBuffer);
        	// The query has already emptied the shown list, so the list view is told.
        	if (adapter != null) adapter.notifyDataSetChanged();
        	return;
        }else{           

            if (messages != null) {
            	MessageTimeComparator comparator=new MessageTimeComparator();
            	// Sorted before the adapter first sees the list, so positions match on the first
            	// display.
            	Collections.sort(messages, comparator);
                // The adapter and click listener are created once; later loads pass the list to
                // updateMessages.
                if (adapter == null) {
                    adapter = new MessageAdapter(messages);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (messages.get(position).isNew) {
                                messages.get(position).isNew = false;
                                adapter.notifyDataSetChanged();
                            }
                            MessageDetailActivity.start2(m_Activity, messages.get(position));
                        }
                    });
                } else {
                    adapter.updateMessages(messages);
                }
            }
            // Toggles the empty-state image after every successful load, including one that
            // produced no messages.
            if (CollectionUtil.isEmpty(messages)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Orders messages newest first by their time strings.
     */
    class MessageTimeComparator implements Comparator{

		public int compareByTime(PubDef.GwMessage stu0, PubDef.GwMessage stu1) {
			 
			// Strips "-", " " and ":" and compares the second string to the first, so larger
			// strings sort first. For example, "12:30" becomes "1230" and "09:15" becomes "0915",
			// so the 12:30 message comes first. Because the comparison is plain text, fields must
			// have the same width.
			String timeStr0 = stu0.time.replace("-", "").replace(" ", "").replace(":", "");
			String timeStr1 = stu1.time.replace("-", "").replace(" ", "").replace(":", "");
			 
			return timeStr1.compareTo(timeStr0);	
		}

		@Override
		public int compare(Object lhs, Object rhs) {		
			return compareByTime((PubDef.GwMessage) lhs, (PubDef.GwMessage) rhs);
		}

	}
    
}
