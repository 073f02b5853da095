/*
 * Shows a list of work-task messages read from the local user database, filtered by the "msg_type"
 * intent extra and sorted newest first. onCreate builds the views, loads the data, then registers
 * a receiver for the "new.msg" broadcast, so each such broadcast reloads the list until onDestroy
 * unregisters it. Pull-to-refresh sends "new.msg.push" and reloads at once. Tapping an unread
 * message marks it read in memory and sets a flag, and on back the activity returns RESULT_OK with
 * "is_refresh" set to true so the caller knows to refresh.
 */
package com.garralin.cloudquery_leader.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import message.MessageListAdapter;

/**
 * 工作任务消息列表
 * 
 */
public class TaskAssignActivity extends BaseActivity
{
	// 消息集合
	private List<PubDef.GwMessage> messages = new ArrayList<PubDef.GwMessage>();
	/**
	 * Shown only when a load leaves the message list empty.
	 */
	private ImageView emptyView;
	private RecyclerView recycler;
	/**
	 * Created on the first successful load and kept; later loads only notify it, because it holds
	 * the same list instance.
	 */
	private MessageListAdapter adapter;
	// 接收新消息的广播接收器
	private SysTaskBroadcastReceiver receiver;
	private SwipeRefreshLayout refreshLayout;
	// 是否需要刷新
	private boolean refreshNeeded = false;
	// 错误信息
	private StringBuffer errorMsg = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_assign);
		setTitle("工作任务消息");
		setOnBackClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// initView must run before initData, which uses recycler and emptyView; the receiver is
		// registered only after the first load.
		initView();
		initData();
		registMsgReceiver();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with registMsgReceiver in onCreate; the null check inside makes a second call do
		// nothing.
		unregistReceiver();
	}

	/**
	 * 初始化展示数据
	 */
	private void initData()
	{
		// Cleared so a failure toast shows only the error text from this load.
		errorMsg.setLength(0);
		// msg_type defaults to 0 when the extra is missing; the database call fills messages in
		// place and returns false on failure, writing the reason into errorMsg.
		if(!UserDbManager.getInstance(m_Activity).getMessageListExceptDczf(getIntent().getIntExtra("msg_type", 0),messages, errorMsg))
		{
			ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----"+ errorMsg);
			// On failure the adapter and the empty view are left untouched, so the previous list
			// stays on screen.
			return;
		}
		if(messages != null)
		{
			Comparator<PubDef.GwMessage> comparator=new MessageTimeComparator();
			// Sorting in place keeps the adapter's reference valid, so the new order shows after a
			// notify.
			Collections.sort(messages,comparator);
			if(adapter == null)
			{
				adapter = new MessageListAdapter(messages);
				recycler.setAdapter(adapter);
				adapter.setOnItemClickListener(new MessageListAdapter.ItemClickListener()
				{
					@Override
					public void onItemClick(int position)
					{
						// 消息被点击后，标记为已读
						if(messages.get(position).isNew)
						{
							// The read flag changes only in memory here; refreshNeeded makes
							// onBackPressed report the change to the caller.
							messages.get(position).isNew = false;
							adapter.notifyDataSetChanged();
							refreshNeeded = true;
						}
						
						// The detail screen opens on every tap, whether or not the message was
						// unread.
						MessageDetailActivity.start4(m_Activity, messages.get(position));
					}
				});
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
		}
		// 列表数据为空时显示空视图
		if(CollectionUtil.isEmpty(messages))
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}
	}
	/**
	 * 根据消息的时间倒序排序
	 */
	class MessageTimeComparator implements Comparator<PubDef.GwMessage>{
        @Override
        public int compare(PubDef.GwMessage msg1, PubDef.GwMessage msg2) {
        	// Strips "-", " " and ":" and compares the digits as strings, with time2 first so
        	// later times sort ahead; e.g. 10:05 becomes 1005 and 09:30 becomes 0930, so 10:05
        	// comes first. This matches time order only when every time string uses the same field
        	// order and widths, and each message needs a non-null time.
        	String time1=msg1.time.replace("-", "").replace(" ", "").replace(":", ""),time2= msg2.time.replace("-", "").replace(" ", "").replace(":", "");
            return  time2.compareTo(time1);
        }
    }
	/**
	 * 页面控件初始化。
	 */
	private void initView()
	{
		emptyView = (ImageView) findViewById(R.id.activity_task_assign_none);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_task_assign_refresh);
		refreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue), mContext.getResources().getColor(R.color.camera_progress_three),
				mContext.getResources().getColor(R.color.red));
		recycler = (RecyclerView) findViewById(R.id.activity_task_assign_rv);
		// Vertical list, not reversed, so the newest message sits at the top.
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false);
		recycler.setLayoutManager(layoutManager);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			// 下拉刷新
			@Override
			public void onRefresh()
			{
				// 发送获取新消息的通知
				Intent intent = new Intent("new.msg.push");
				// initData runs right after the broadcast is sent, so it shows what the database
				// holds at that moment; the spinner is stopped straight away.
				sendBroadcast(intent);
				initData();
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can reload the views
	 * directly.
	 */
	public class SysTaskBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 刷新即可。
			initData();
		}
	}

	/**
	 * 注册新消息广播接收器，收到广播时刷新界面
	 */
	private void registMsgReceiver()
	{
		if(receiver == null)
		{
			receiver = new SysTaskBroadcastReceiver();
			// RECEIVER_NOT_EXPORTED keeps other apps' "new.msg" broadcasts out; the null check
			// above stops a second registration.
			ContextCompat.registerReceiver(this, receiver, new IntentFilter("new.msg"), ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * 注销广播接收器
	 */
	private void unregistReceiver()
	{
		if(receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Only when a message was marked read does the result carry is_refresh; otherwise back
		// behaves normally and no result is set.
		if(refreshNeeded)
		{
			Intent intent = new Intent();
			intent.putExtra("is_refresh", true);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
		
	}
}
