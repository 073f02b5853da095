/*
 * Lets the user pick one task from two lists, one of configured work-area tasks and one of pending
 * tasks, both fetched through the survey logic, and hands the pick back to the calling activity.
 * onCreate sets the layout, initViews wires both lists and starts the local load, then onCreate
 * starts the web load. Each load runs its query on a worker thread and posts the results back to
 * the UI thread, where they are added to the list behind its adapter. Both loads and both item
 * clicks share one progress dialog and one error buffer. A click queries the task level in the
 * background and, on success, finishes with RESULT_OK carrying the level and the chosen item.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import app.widget.BizRootAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplyDetailAreaActivity extends Activity {
	/**
	 * One buffer is passed to every background call below and shown in their failure toasts, so
	 * all loads and clicks read the same error text.
	 */
	private StringBuffer errorMessage = new StringBuffer();
	/**
	 * These lists are handed to the adapters in initViews and are filled and sorted only on the UI
	 * thread, so the adapters show new items after notifyDataSetChanged.
	 */
	private List<BizRoot> localTasks = new ArrayList<>();
	private List<BizRoot> webTasks = new ArrayList<>();
	private View backButton;
	private View localToggle;
	private View webToggle;
	private RecyclerView localTaskList;
	private RecyclerView webTaskList;
	private BizRootAdapter localAdapter;
	private BizRootAdapter webAdapter;
	private SurveyApp surveyApp;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Changed only on the UI thread: it goes up when a load starts and down in that load's posted
	 * callback.
	 */
	private int pendingLoads;
	private void loadLocalTasks() {
		// localAdapter is created in initViews before initViews calls this method, so this refresh
		// shows the current list before the new query starts.
		if (localAdapter != null) {
			localAdapter.notifyDataSetChanged();
		}
		// This dialog field is shared by the local load, the web load and both item clicks.
		// onCreate starts the local and web loads back to back, so the dialog is only dismissed
		// and cleared once both loads have finished.
		pendingLoads++;
		if (progressDialog == null) {
			progressDialog = ProgressDilogUtil.getProgressDialog(ApplyDetailAreaActivity.this);
		}
		progressDialog.setTitle("请稍候");
		progressDialog.show();

		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				List<LownerConfigInfo> neededAssignTaskList = new ArrayList<>();
				// Runs on the worker thread; the query fills neededAssignTaskList and reports
				// failure through its return value and errorMessage.
				final boolean success = surveyApp.getSurveyLogic().getConfigWorkAreaTaskList(neededAssignTaskList,
						errorMessage);

				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Worked case: the local and web loads have both started, so the count is
						// 2. The first callback leaves 1 and keeps the dialog up; the second
						// reaches 0, dismisses it and clears the field, so the next show builds a
						// new dialog.
						pendingLoads--;
						if ((pendingLoads == 0) && (progressDialog != null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						if (success) {
							for (LownerConfigInfo item : neededAssignTaskList) {
								localTasks.add(item);
							}
						} else {
							ToastUtil.showMsgInCenterLong(context, "未获取到自定义任务：" + errorMessage);
						}
						// The whole list is re-sorted by ascending order on every callback,
						// whether or not the query succeeded; orders 3, 1, 2 come out as 1, 2, 3.
						Collections.sort(localTasks, new Comparator<BizRoot>() {
							@Override
							public int compare(BizRoot o1, BizRoot o2) {
								return o1.getOrder() - o2.getOrder();
							}
						});
						localAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void initViews() {
		backButton = findViewById(R.id.bluetitle_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bluetitle_tv).setVisibility(View.GONE);

		localToggle = findViewById(R.id.myrw);
		webToggle = findViewById(R.id.loadrw);

		localTaskList = (RecyclerView) findViewById(R.id.localrwmcRecycler);
		localTaskList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		webTaskList = (RecyclerView) findViewById(R.id.webrwmcRecycler);
		webTaskList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		localAdapter = new BizRootAdapter();
		localAdapter.setDatas(localTasks);
		localTaskList.setAdapter(localAdapter);
		webAdapter = new BizRootAdapter();
		webTaskList.setAdapter(webAdapter);
		webAdapter.setDatas(webTasks);
		// Both toggles start selected, so the first click on either one hides its list, and the
		// next click shows it again.
		localToggle.setSelected(true);
		webToggle.setSelected(true);


		// The local load starts here, after both adapters exist, because its callback calls
		// localAdapter.notifyDataSetChanged; onCreate starts the web load after this method
		// returns.
		loadLocalTasks();

		localToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean current = v.isSelected();
				v.setSelected(!current);
				if (v.isSelected()) {
					localTaskList.setVisibility(View.VISIBLE);
				} else {
					localTaskList.setVisibility(View.GONE);
				}
			}
		});

		webToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean current = v.isSelected();
				v.setSelected(!current);
				if (v.isSelected()) {
					webTaskList.setVisibility(View.VISIBLE);
				} else {
					webTaskList.setVisibility(View.GONE);
				}
			}
		});


		localAdapter.setOnItemClickListener(new BizRootAdapter.ItemClickListener() {
			@Override
			public void onClick(BizRoot root) {
				// Selection is shared across both lists: picking a local item clears the selected
				// flag on every web item and redraws that list.
				if(webAdapter!=null){
					for (BizRoot webTask:webAdapter.getDatas()){
						webTask.selected=false;
					}
					webAdapter.notifyDataSetChanged();
				}

				// TaskBiz items supply their id and LownerConfigInfo items their lowerId; any
				// other BizRoot leaves the id null, and it is still passed to queryTaskLevel.
				String taskId = null;
				if (root instanceof TaskBiz) {
					TaskBiz taskBiz = (TaskBiz) root;
					taskId = taskBiz.getId();
				} else if (root instanceof LownerConfigInfo) {
					LownerConfigInfo item = (LownerConfigInfo) root;
					taskId = item.lowerId;
				}

				if (progressDialog == null) {
					progressDialog = ProgressDilogUtil.getProgressDialog(ApplyDetailAreaActivity.this);
				}
				progressDialog.setTitle("请稍候");
				progressDialog.show();

				final String id = taskId;
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						StringBuffer taskLevel = new StringBuffer();
						final boolean success = surveyApp.getSurveyLogic().queryTaskLevel(id, taskLevel, errorMessage);

						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Unlike the list loads, the click callback dismisses and clears
								// the shared dialog whenever it is showing, without looking at
								// pendingLoads.
								if ((progressDialog != null) && (progressDialog.isShowing())) {
									progressDialog.dismiss();
									progressDialog = null;
								}

								if (success) {
									// On success, the level text and the clicked item go back to
									// the caller in the result Intent under the keys taskLevel and
									// bizRoot, and the activity closes; on failure it stays open
									// so another item can be picked.
									Intent input = new Intent();
									Bundle myData = new Bundle();
									myData.putString("taskLevel", taskLevel.toString());
									myData.putSerializable("bizRoot", root);
									input.putExtras(myData);
									setResult(RESULT_OK, input);
									ApplyDetailAreaActivity.this.finish();
								} else {
									ToastUtil.showMsgInCenterLong(context, "未获取到任务最小粒度:" + errorMessage);
								}
							}
						});
					}
				});
			}
		});

		webAdapter.setOnItemClickListener(new BizRootAdapter.ItemClickListener() {
			@Override
			public void onClick(BizRoot root) {
				// Mirrors the local click handler: it clears every local item's selected flag,
				// then runs the same task-level query and returns the same result.
				if(localAdapter!=null){
					for (BizRoot localTask:localAdapter.getDatas()){
						localTask.selected=false;
					}
					localAdapter.notifyDataSetChanged();
				}

				String taskId = null;
				if (root instanceof TaskBiz) {
					TaskBiz taskBiz = (TaskBiz) root;
					taskId = taskBiz.getId();
				} else if (root instanceof LownerConfigInfo) {
					LownerConfigInfo item = (LownerConfigInfo) root;
					taskId = item.lowerId;
				}

				if (progressDialog == null) {
					progressDialog = ProgressDilogUtil.getProgressDialog(ApplyDetailAreaActivity.this);
				}
				progressDialog.setTitle("请稍候");
				progressDialog.show();

				final String id = taskId;
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						StringBuffer taskLevel = new StringBuffer();
						final boolean success = surveyApp.getSurveyLogic().queryTaskLevel(id, taskLevel, errorMessage);

						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ((progressDialog != null) && (progressDialog.isShowing())) {
									progressDialog.dismiss();
									progressDialog = null;
								}

								if (success) {
									Intent input = new Intent();
									Bundle myData = new Bundle();
									myData.putString("taskLevel", taskLevel.toString());
									myData.putSerializable("bizRoot", root);
									input.putExtras(myData);
									setResult(RESULT_OK, input);
									ApplyDetailAreaActivity.this.finish();
								} else {
									ToastUtil.showMsgInCenterLong(context, "未获取到任务最小粒度:" + errorMessage);
								}
							}
						});
					}
				});
			}
		});
	}

	private void loadWebTasks() {
		// Counted like the local load, so the shared dialog stays up until both lists have
		// arrived.
		pendingLoads++;
		if (progressDialog == null) {
			progressDialog = ProgressDilogUtil.getProgressDialog(ApplyDetailAreaActivity.this);
		}
		progressDialog.setTitle("请稍候");
		progressDialog.show();

		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				List<LownerConfigInfo> neededAssignTaskList = new ArrayList<LownerConfigInfo>();
				final boolean success = surveyApp.getSurveyLogic().queryPendingTask(neededAssignTaskList, errorMessage);

				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pendingLoads--;
						if ((pendingLoads == 0) && (progressDialog != null) && (progressDialog.isShowing())) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// Web items are appended in the order queryPendingTask returns them;
						// unlike the local list, they are not sorted.
						if (success) {
							for (LownerConfigInfo item : neededAssignTaskList) {
								webTasks.add(item);
							}
						} else {
							ToastUtil.showMsgInCenterLong(context, "未获取到自定义任务：" + errorMessage);
						}

						webAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up its views by id; the application
		// is cast to SurveyApp, which supplies the survey logic used by every background call.
		setContentView(R.layout.activity_apply_detail_area);
		surveyApp = (SurveyApp) getApplication();
		context = getApplicationContext();
		initViews();
		loadWebTasks();
	}
}
