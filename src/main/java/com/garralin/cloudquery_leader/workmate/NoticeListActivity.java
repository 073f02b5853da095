/*
 * Shows a work group's notices, loaded through the survey logic on a worker thread, and switches
 * between a progress bar, the list and an empty view. onCreate reads the group and the create
 * permission that start put in the intent, then finds the views, wires both create buttons, starts
 * the load and registers a refresh receiver. The single noticeList is filled by the load and bound
 * to the adapter. Deleting from a row's swipe menu and a result from the detail screen remove
 * entries from it in place, while a refresh broadcast reloads it. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoticeListActivity extends BaseActivity {

	/**
	 * Extra key for the flag that shows the create buttons; onCreate reads it with a default of
	 * false.
	 */
	public static final String FlAG_CREATE = "FlAG_CREATE";

	private RecyclerView recycler_notice_list;
	private Button btn_create_notice, btn_empty_create;
	private View ly_list, ly_empty;
	private ProgressBar progress_bar;
	private WorkGroup mWorkGroup;
	/**
	 * Passed to the adapter by setItems, so removals from this list show once notifyDataSetChanged
	 * runs.
	 */
	private List<Notice> noticeList = new ArrayList<>();
	/**
	 * Error text filled by both the load and the delete calls and read by their failure toasts.
	 */
	private StringBuffer strErr = new StringBuffer();
	private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
	/**
	 * new Date takes createTime as epoch milliseconds; this pattern renders it as year, month and
	 * day followed by 24-hour time.
	 */
	private boolean canCreate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());

	public static void start(Context context, WorkGroup workGroup, boolean canCreate) {
		Intent intent = new Intent(context, NoticeListActivity.class);
		// The group travels as a Serializable and onCreate casts it back, so callers must always
		// pass it.
		intent.putExtra("FlAG_WORKGROUP", workGroup);
		intent.putExtra(FlAG_CREATE, canCreate);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);

		// initData reads this group's work id, so the extra must be present.
		mWorkGroup = (WorkGroup) getIntent().getSerializableExtra("FlAG_WORKGROUP");
		canCreate = getIntent().getBooleanExtra(FlAG_CREATE, false);

		// initUI must run first: the click wiring and the load both use the views it finds, and it
		// reads canCreate, set just above.
		initUI();
		initClick();
		initData();
		registerReceiver();
	}

	private void initUI() {
		setTitle("公告");

		progress_bar = findViewById(R.id.progress_bar);

		ly_list = findViewById(R.id.ly_list);
		recycler_notice_list = findViewById(R.id.recycler_notice_list);
		btn_create_notice = findViewById(R.id.btn_create_notice);

		ly_empty = findViewById(R.id.ly_empty);
		btn_empty_create = findViewById(R.id.btn_empty_create);

		// Both create buttons follow canCreate, so only callers that pass true can reach
		// createNotice.
		btn_empty_create.setVisibility(canCreate ? View.VISIBLE : View.GONE);
		btn_create_notice.setVisibility(canCreate ? View.VISIBLE : View.GONE);
	}

	private void initClick() {
		btn_create_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNotice();
			}
		});
		btn_empty_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNotice();
			}
		});
	}

	private void initData() {
		// When offline or without a network, the load is skipped and only the progress bar is
		// hidden. The list and empty views stay as they were.
		if (!app.isOnlineLogin()) { //处于离线登录状态，不支持使用
			progress_bar.setVisibility(View.GONE);
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
		} else if (!ConnectUtil.isNetworkConnected(mContext)) { //网络未连接
			progress_bar.setVisibility(View.GONE);
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
		} else {
			// The list and empty views are hidden while loading, so only the progress bar shows
			// until the result arrives.
			progress_bar.setVisibility(View.VISIBLE);
			ly_list.setVisibility(View.GONE);
			ly_empty.setVisibility(View.GONE);

			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					final boolean success = app.getSurveyLogic()
							.getNoticeList(mWorkGroup.getWorkId(), noticeList, 1, 999, strErr);
					// The result goes back to the UI thread because the views may only be touched
					// there.
					ThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress_bar.setVisibility(View.GONE);
							if (success) {
								switchListView(CollectionUtil.isNotEmpty(noticeList));
							} else {
								ToastUtil.showMsgInCenterLong(mContext, "联网获取公告失败：" + strErr.toString());
								// On failure the empty view is shown, and the list stays hidden
								// from the step above.
								ly_empty.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * The first non-empty call creates the layout manager and the adapter on noticeList. Later
	 * calls only notify the adapter, and an empty list shows the empty view instead.
	 */
	private void switchListView(boolean isNotEmpty) {
		progress_bar.setVisibility(View.GONE);
		if (isNotEmpty) {
			ly_list.setVisibility(View.VISIBLE);
			ly_empty.setVisibility(View.GONE);
			if (commonAdapter != null) {
				commonAdapter.notifyDataSetChanged();
			} else {
				recycler_notice_list.setLayoutManager(new LinearLayoutManager(mContext));
				(commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<Notice>(
						mContext,
						Notice.class,
						R.layout.layout_notice_item_del) {

					@Override
					protected void convert(final ItemViewHolder holder, final Notice notice, int position) {

						holder.getItemView();

						View view_notice_item = holder.getView(R.id.view_notice_item);
						Button btnDelete = (Button) holder.getView(R.id.btnDelete);
						TextView tv_top = (TextView) holder.getView(R.id.tv_top);
						TextView tv_title = (TextView) holder.getView(R.id.tv_title);
						TextView tv_author_date = (TextView) holder.getView(R.id.tv_author_date);

						tv_top.setVisibility(notice.isTop() ? View.VISIBLE : View.GONE);
						tv_title.setText(notice.getTitle());
						// This row reads as the author, a full-width colon, then the formatted
						// creation time.
						tv_author_date.setText(notice.getAuthor() + "：" + sdf.format(new Date(notice.getCreateTime())));

						btnDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((SwipeMenuLayout) holder.itemView).closeMenu();

								// These are the same offline and network checks as initData,
								// applied before the confirm dialog is offered.
								if (!app.isOnlineLogin()) { //处于离线登录状态，不支持使用
									ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
								} else if (!ConnectUtil.isNetworkConnected(mContext)) { //网络未连接
									ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
								} else {
									showConfirmDlg("是否确定删除？", new HighlightMessageDialog.HighlightDialogListener() {
										@Override
										public void onNegativeClick(HighlightMessageDialog dialog) {
											dialog.dismiss();
										}

										@Override
										public void onPositiveClick(HighlightMessageDialog dialog) {
											dialog.dismiss();
											// The progress dialog is created on first use and
											// reused for later deletions.
											if (progressDialog == null) {
												progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
											}
											progressDialog.show();
											ThreadUtil.runOnSubThreadC(new Runnable() {
												@Override
												public void run() {
													// notice is the row's item captured in convert, so
													// the id belongs to the row that was swiped.
													final boolean success = app.getSurveyLogic().deleteNoticeById(notice.getId(), strErr);

													ThreadUtil.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (progressDialog != null && progressDialog.isShowing()) {
																progressDialog.dismiss();
															}
															if (success) {
																// The captured object is removed from the shared
																// list and the whole list is redrawn.
																noticeList.remove(notice);
																commonAdapter.notifyDataSetChanged();
															} else {
																ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + strErr.toString());
															}
														}
													});
												}
											});
										}
									});
								}
							}
						});

						view_notice_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A result from the detail screen comes back through
								// onActivityResult, which drops the notice by its id.
								NoticeDetailActivity.startForResult(mContext, mWorkGroup, notice);
							}
						});
					}
				}).setItems(noticeList);
				recycler_notice_list.setAdapter(commonAdapter);
			}
		} else {
			ly_list.setVisibility(View.GONE);
			ly_empty.setVisibility(View.VISIBLE);
		}
	}

	private void showConfirmDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener) {
		HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, msg, 2);
		dialog.setListener(listener);
		dialog.setButtonTexts("否", "是");
		dialog.show();
		dialog.setSize(0.85, 0.22);
	}

	private void createNotice() {
		// No result is awaited here. The list changes only when initData runs again, for example
		// on a refresh broadcast.
		CreateNoticeActivity.start(mContext, mWorkGroup, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the detail screen's request and result codes with a non-null intent. It
		// removes the first notice whose id equals NOTICE_ID. An empty id changes nothing.
		if (requestCode == NoticeDetailActivity.NOTICE_DETAIL_START
				&& resultCode == NoticeDetailActivity.NOTICE_DETAIL_RESULT
				&& data != null) {
			String noticeId = data.getStringExtra("NOTICE_ID");
			if (!TextUtils.isEmpty(noticeId)) {
				for (int i = 0; i < noticeList.size(); i++) {
					if (noticeId.equals(noticeList.get(i).getId())) {
						noticeList.remove(i);
						break;
					}
				}
				// This refresh runs even when no notice matched the id.
				commonAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Broadcasting this action makes an open list reload through initData.
	 */
	public static String BROADCAST_REFRESH_NOTICE_LIST = "BROADCAST_REFRESH_NOTICE_LIST";
	private RefreshReceiver mRefreshBroadcastReceiver;

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}

	private void registerReceiver() {
		// The null check keeps the receiver from being registered twice.
		if (mRefreshBroadcastReceiver == null) {
			mRefreshBroadcastReceiver = new RefreshReceiver();
			IntentFilter filter = new IntentFilter(BROADCAST_REFRESH_NOTICE_LIST);
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
			ContextCompat.registerReceiver(this, mRefreshBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRefreshBroadcastReceiver != null) {
			unregisterReceiver(mRefreshBroadcastReceiver);
			// Clearing the field lets registerReceiver register a new receiver if it is called
			// again.
			mRefreshBroadcastReceiver = null;
		}
	}
}
