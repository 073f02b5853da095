package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import app.recycler.LoadMoreAdapter;
import app.db2.TaskDao;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Manages the daily task list; loadMoreDatas fetches the next page for the
// selected task business type and refreshes the list views.
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private ProgressDialog mProgress;
    private CompositeDisposable compositeDisposable;
    private FilterBean mFilterBean;
    /**
     * Passed to the queries for business ids "6", "-7" and "7".
     */
    private List<BatchFilterBean> batchFilterList=new ArrayList<>();
    private TaskBiz mTaskBiz;
    private GwEditText et_searchkey;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_xf;
    private TextView tv_dczf_num_my;

    private List<TaskWjbsPrj> taskWjbsPrjs=new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs=new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs=new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs=new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs=new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans=new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans=new ArrayList<>();
    private List<Gallery> galleries=new ArrayList<>();
    private TaskPrj mTaskPrj;
    private SortType timeSortType=DEF_TIME_SORTTYPE;
    private TaskState currentState;
    /**
     * Shared by every DAO call in this class, including calls made on worker threads.
     * StringBuffer's methods are synchronized, but nothing here clears it between calls.
     */
    StringBuffer strErr = new StringBuffer();

    private void loadMoreDatas() {
        // Each business id keeps its own list, and every branch pages 20 rows at a time. The
        // offset is a page index, not a row offset: with 40 galleries already loaded, 40/20 = 2
        // asks for the third page.
        if ("1".equals(mTaskBiz.getId())) {
            int offset=this.galleries.size()/20;
            Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Gallery>> observableEmitter) throws Exception {
                    List<Gallery> galleryList=new ArrayList<>();
                    // A return of -1 means the query failed and strErr holds the reason. Any other
                    // value means galleryList holds the page. Both outcomes go through the
                    // emitter, so a failure reaches the error consumer below and no list is
                    // touched.
                    if( TaskDao.getInstance(mContext)
                            .queryGalleryList(mTaskPrj.getId(),
                                    timeSortType,
                                    currentState,et_searchkey.getText().toString().trim(),offset,galleryList,strErr)==-1){
                        observableEmitter.onError(new Throwable(strErr.toString()));
                    }else{
                        observableEmitter.onNext(galleryList);
                        observableEmitter.onComplete();
                    }
                }
            }).compose(RxJavaUtil.transformerToMain())
      .subscribe(new Consumer<List<Gallery>>() {
          @Override
          public void accept(final List<Gallery> myGalleryBeans) throws Exception {
              // Drone times are only checked when the page is non-empty, the login is online and
              // the network is up. Otherwise the page is appended as it is. An empty page still
              // lands in the else branch, where its size of 0 turns load-more off.
              if (myGalleryBeans != null && myGalleryBeans.size() != 0
                      && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                  // Fetch the latest drone image times of these galleries from the server
                  final HashMap galleryDroneTimeList = new HashMap<>();
                  StringBuilder strGalleryIds = new StringBuilder();
                  for (Gallery myGalleryBean : myGalleryBeans) {
                      strGalleryIds.append(myGalleryBean.getId());
                      strGalleryIds.append(",");
                  }
                  // Drops the trailing comma, so ids a, b and c are sent as "a,b,c". The length
                  // check keeps an empty builder from underflowing.
                  if (strGalleryIds.length() > 0) {
                      strGalleryIds.deleteCharAt(strGalleryIds.length() - 1);
                  }
                  final StringBuilder finalStrGalleryIds = strGalleryIds;

                  // The dialog is created once and reused. It cannot be cancelled or dismissed by
                  // touch, which keeps the list untouched until the drone-time call returns.
                  if (mProgress == null) {
                      mProgress = new ProgressDialog(mContext);
                  }
                  mProgress.setCancelable(false);
                  mProgress.setCanceledOnTouchOutside(false);
                  mProgress.setMessage("请稍后...");
                  mProgress.show();
                  // getDroneTime runs on a worker thread and fills galleryDroneTimeList there.
                  // Every view and adapter change is posted back to the UI thread.
                  ThreadUtil.runOnSubThreadC(new Runnable() {
                      @Override
                      public void run() {
                          final boolean getlatesttime = mApp.getSurveyLogic().getDroneTime(finalStrGalleryIds.toString(), galleryDroneTimeList, strErr);
                          ThreadUtil.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // The dialog is dismissed before checking the result, so it
                                  // closes on both success and failure.
                                  if (mProgress != null && mProgress.isShowing()) {
                                      mProgress.dismiss();
                                  }
                                  if (getlatesttime) {
                                      for (Gallery gallery : myGalleryBeans) {
                                          // A newer drone image exists on the server: mark it unread and update the local records
                                          if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(galleryDroneTimeList.get(gallery.getId())), 0L)) {
                                              // The in-memory gallery is changed first, so the
                                              // values written below match what the row will show.
                                              gallery.setDroneState(1);
                                              gallery.setDroneTime(StringUtil.getLong(String.valueOf(galleryDroneTimeList.get(gallery.getId())), 0L));
                                              TaskDao.getInstance(mContext.getApplicationContext())
                                                      .updateDroneState(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);

                                              // A new TaskPrj carrying only bizId "1" is passed in
                                              // here, not mTaskPrj.
                                              TaskPrj taskPrj=new TaskPrj();
                                              taskPrj.setBizId("1");
                                              Constant.checkTaskTbStateAfterInfoChange(
                                                      gallery,taskPrj,
                                                      TaskDao.getInstance(mContext).queryTaskTbInfo(gallery.getId(), strErr));
                                              if(!TaskDao.getInstance(mContext).updateTaskTbTime(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr))
                                                  Log.e("haha", "backBtnClick: "+strErr);
                                              // State 2 becomes 3 in memory only after the
                                              // database update succeeds. A failure is only logged
                                              // and the gallery keeps state 2.
                                              if(gallery.getTaskState()==2){
                                                  if(TaskDao.getInstance(mContext).updateTbSurveyState(gallery.getId(),gallery.getBizid(),strErr)){
                                                      gallery.setTaskState(3);
                                                  }else{
                                                      Log.e("haha", "修改图斑调查状态失败: "+String.valueOf(strErr));
                                                  }

                                              }
                                              // Saves the gallery after all state changes above
                                              // have been applied.
                                              TaskDao.getInstance(mContext).saveGallery(gallery,strErr);
                                          }
                                      }
                                      // The gallery list is only appended here when the adapter
                                      // exists; otherwise the page is dropped.
                                      if (loadMoreAdapter != null) {
                                          loadMoreAdapter.loadingComplete();
                                          // RecyclerView throws if the adapter is notified while
                                          // it is computing a layout. In that case the update is
                                          // posted to run after the layout pass.
                                          if (recyclerView.isComputingLayout()) {
                                              recyclerView.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      // A full page of 20 means more rows may follow. Any
                                                      // shorter page, for example 13 rows, switches
                                                      // load-more off.
                                                      loadMoreAdapter.setLoadMore(myGalleryBeans.size() != 20 ? false : true);
                                                      galleries.addAll(myGalleryBeans);
                                                      // The whole accumulated list is handed to the
                                                      // adapter again after the append.
                                                      commonAdapter.setItems(galleries);
                                                      loadMoreAdapter.notifyDataSetChanged();
                                                  }
                                              });

                                          } else {
                                              loadMoreAdapter.setLoadMore(myGalleryBeans.size() != 20 ? false : true);
                                              galleries.addAll(myGalleryBeans);
                                              commonAdapter.setItems(galleries);
                                              loadMoreAdapter.notifyDataSetChanged();
                                          }
                                      }
                                  } else {
                                      // When the drone-time call fails, the fetched page is
                                      // neither appended nor saved. Load-more keeps its previous
                                      // setting and the message from strErr is shown.
                                      if (loadMoreAdapter != null) {
                                          loadMoreAdapter.loadingComplete();
                                      }
                                      ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                  }
                              }
                          });
                      }
                  });

              } else {
                  // This path appends the page without having refreshed drone times.
                  loadMoreAdapter.loadingComplete();
                  if (recyclerView.isComputingLayout()) {
                      recyclerView.post(new Runnable() {
                          @Override
                          public void run() {
                              loadMoreAdapter.setLoadMore(myGalleryBeans.size() != 20 ? false : true);
                              galleries.addAll(myGalleryBeans);
                              commonAdapter.setItems(galleries);
                              loadMoreAdapter.notifyDataSetChanged();
                          }
                      });
                  } else {
                      loadMoreAdapter.setLoadMore(myGalleryBeans.size() != 20 ? false : true);
                      galleries.addAll(myGalleryBeans);
                      commonAdapter.setItems(galleries);
                      loadMoreAdapter.notifyDataSetChanged();
                  }
                  // These toasts only explain why drone times were not refreshed; the page has
                  // already been appended above.
                  if (!mApp.isOnlineLogin()) {
                      ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                  } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                      ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                  }
              }
          }
      }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
              // On a query error the list is left unchanged and only the loading indicator is
              // ended.
              if (loadMoreAdapter != null){
                  loadMoreAdapter.loadingComplete();
              }
              Toast.makeText(mContext,throwable.getMessage(),Toast.LENGTH_SHORT).show();
          }
      });
            // Registered so the subscription can be disposed together with the others in
            // compositeDisposable.
            compositeDisposable.add(disposable);
        }else if("2".equals(mTaskBiz.getId())){
            // Unlike business id "1", this branch queries on the calling thread and appends the
            // page directly, with no drone-time check. Business ids "3", "4", "5", "-7" and "7"
            // follow the same pattern.
            int offset=this.taskWjbsPrjs.size()/20;
            List<TaskWjbsPrj> tempTaskWjbsPrjs=new ArrayList<>();
            int count = TaskDao.getInstance(mContext.getApplicationContext()).queryWjbsPrjList(tempTaskWjbsPrjs,
                    mFilterBean, et_searchkey.getText().toString().trim(), offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null)
                    loadMoreAdapter.loadingComplete();
                return;
            }
            // Without an adapter the fetched page is dropped and nothing is appended.
            if(loadMoreAdapter == null) return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A page of exactly 20 keeps load-more on. The page is appended before
                        // notifying so the adapter sees the new rows.
                        loadMoreAdapter.setLoadMore((tempTaskWjbsPrjs.size()==20)?true:false);
                        taskWjbsPrjs.addAll(tempTaskWjbsPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskWjbsPrjs.size()==20)?true:false);
                taskWjbsPrjs.addAll(tempTaskWjbsPrjs);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }else if("3".equals(mTaskBiz.getId())){
            int offset=this.taskXcPrjs.size()/20;
            List<TaskXcJgPrj> tempTaskXcPrjs=new ArrayList<>();
            int count=TaskDao.getInstance(mContext.getApplicationContext()).queryXcPrjList(tempTaskXcPrjs,mFilterBean,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskXcPrjs.size()==20)?true:false);
                        taskXcPrjs.addAll(tempTaskXcPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskXcPrjs.size()==20)?true:false);
                taskXcPrjs.addAll(tempTaskXcPrjs);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }else if("4".equals(mTaskBiz.getId())){
            int offset=this.taskJgPrjs.size()/20;
            List<TaskXcJgPrj> tempTaskJgPrjs=new ArrayList<>();
            int count=TaskDao.getInstance(mContext.getApplicationContext()).queryJgPrjList(tempTaskJgPrjs,mFilterBean,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskJgPrjs.size()==20)?true:false);
                        taskJgPrjs.addAll(tempTaskJgPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskJgPrjs.size()==20)?true:false);
                taskJgPrjs.addAll(tempTaskJgPrjs);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }else if("5".equals(mTaskBiz.getId())){
            int offset=this.taskXfjbPrjs.size()/20;
            List<TaskXfjbPrj> tempTaskXfjbPrjs=new ArrayList<>();
            int count=TaskDao.getInstance(mContext.getApplicationContext()).queryXfjbPrjList(tempTaskXfjbPrjs,mFilterBean,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskXfjbPrjs.size()==20)?true:false);
                        taskXfjbPrjs.addAll(tempTaskXfjbPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskXfjbPrjs.size()==20)?true:false);
                taskXfjbPrjs.addAll(tempTaskXfjbPrjs);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        else if("6".equals(mTaskBiz.getId())){
            int offset=this.taskDczfPrjs.size()/20;
            List<TaskDczfPrj> tempTaskDczfPrjs=new ArrayList<>();
            // This branch also filters by batchFilterList, as "-7" and "7" do.
            int count= TaskDao.getInstance(mContext.getApplicationContext()).queryDczfPrjList(tempTaskDczfPrjs,mFilterBean,batchFilterList,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            // An empty page skips the drone-time request. Appending it adds nothing, and its size
            // of 0 turns load-more off.
            if(tempTaskDczfPrjs.size()==0){
                if(loadMoreAdapter != null || (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))){
                    loadMoreAdapter.loadingComplete();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.setLoadMore((tempTaskDczfPrjs.size()==20)?true:false);
                                taskDczfPrjs.addAll(tempTaskDczfPrjs);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.setLoadMore((tempTaskDczfPrjs.size()==20)?true:false);
                        taskDczfPrjs.addAll(tempTaskDczfPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
                // The offline and no-network toasts are shown only when this page came back empty.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
                return;
            }
            // Fetch the latest drone image times of the projects' galleries from the server
            final List<TaskDczfPrj> dczfList=tempTaskDczfPrjs;
            final StringBuilder strGalleryIds = new StringBuilder();
            // Filled by getDroneTime on the worker thread and keyed by gallery id.
            final HashMap galleryDroneTimeList = new HashMap<>();
            for (TaskDczfPrj myGalleryBean : dczfList) {
                strGalleryIds.append(myGalleryBean.getGalleryId());
                strGalleryIds.append(",");
            }
            if (strGalleryIds.length() > 0) {
                strGalleryIds.deleteCharAt(strGalleryIds.length() - 1);
            }

            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // Blocking server call. It runs off the UI thread while the non-cancellable
                    // dialog is showing.
                    final boolean getlatesttime = mApp.getSurveyLogic().getDroneTime(strGalleryIds.toString(), galleryDroneTimeList, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            if (getlatesttime) {
                                for (TaskDczfPrj gallery : dczfList) {
                                    // Drone times are looked up by getGalleryId(); the project's
                                    // own getId() is used only to load its TaskDczfTb.
                                    if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(galleryDroneTimeList.get(gallery.getGalleryId())), 0L)) {
                                        gallery.setDroneState(1);
                                        gallery.setDroneTime(StringUtil.getLong(String.valueOf(galleryDroneTimeList.get(gallery.getGalleryId())), 0L));
                                        TaskDao.getInstance(mContext.getApplicationContext())
                                                .updateDroneState(mTaskBiz.getId(), gallery.getGalleryId(), gallery.getDroneState(),gallery.getDroneTime(), strErr);
                                        // queryDczfTb fills tb in place from the project id. The
                                        // state check, time update and save below then use tb's
                                        // own id and bizid.
                                        TaskDczfTb tb = new TaskDczfTb();
                                        TaskDao.getInstance(mContext.getApplicationContext()).queryDczfTb(gallery.getId(), tb, strErr);
                                        Constant.checkTaskTbStateAfterInfoChange(
                                                tb, gallery,
                                                TaskDao.getInstance(mContext).queryTaskTbInfo(tb.getId(), strErr));
                                        if (!TaskDao.getInstance(mContext).updateTaskTbTime(tb.getBizid(), tb.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                            Log.e("haha", "backBtnClick: " + strErr);
                                        }
                                        // A project with a newer drone image is marked as the
                                        // user's task. The project and its tb are saved, then
                                        // refreshDczfPrj runs after both saves.
                                        gallery.setMyTask(true);
                                        TaskDao.getInstance(mContext).saveDczfPrj(gallery, true,strErr);
                                        TaskDao.getInstance(mContext).saveDczfTb(tb,true, strErr);
                                        TaskDao.getInstance(mContext).refreshDczfPrj(gallery,strErr);
                                    }
                                }

                                // The page is appended only after the drone-time pass, so rows
                                // show the updated state and times.
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                    if (recyclerView.isComputingLayout()) {
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadMoreAdapter.setLoadMore((dczfList.size()==20)?true:false);
                                                taskDczfPrjs.addAll(dczfList);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                        });

                                    } else {
                                        loadMoreAdapter.setLoadMore((dczfList.size()==20)?true:false);
                                        taskDczfPrjs.addAll(dczfList);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }
                                // The three tab counts are re-read from the database only after a
                                // successful drone-time call, because the saves above can change
                                // them.
                                tv_dczf_num_all.setText("全部(" +
                                        TaskDao.getInstance(mContext.getApplicationContext())
                                                .getDczfPrjCount(strErr) + ")");
                                tv_dczf_num_xf.setText("核实任务(" +
                                        TaskDao.getInstance(mContext.getApplicationContext())
                                                .getDczfVerifyPrjCount(strErr) + ")");
                                tv_dczf_num_my.setText("我的(" +
                                        TaskDao.getInstance(mContext.getApplicationContext())
                                        .getDczfMyPrjCount(strErr) + ")");
                            } else {
                                // On failure the page is discarded and the counts are not
                                // refreshed.
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });

        }else if("-7".equals(mTaskBiz.getId())){
            int offset=this.taskLzgdBeans.size()/20;
            List<TaskLzgdBean> tempTaskLzgdBeans=new ArrayList<>();
            int count= TaskDao.getInstance(mContext.getApplicationContext()).queryLzgdList(tempTaskLzgdBeans,mFilterBean,batchFilterList,et_searchkey.getText().toString().trim(),offset,strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskLzgdBeans.size()==20)?true:false);
                        taskLzgdBeans.addAll(tempTaskLzgdBeans);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskLzgdBeans.size()==20)?true:false);
                taskLzgdBeans.addAll(tempTaskLzgdBeans);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }else if("7".equals(mTaskBiz.getId())){
            int offset=this.taskJflzBeans.size()/20;
            List<TaskJflzBean> tempTaskJflzBeans=new ArrayList<>();
            int count= TaskDao.getInstance(mContext.getApplicationContext()).queryJflzList(tempTaskJflzBeans,mFilterBean,batchFilterList,et_searchkey.getText().toString().trim(),offset,"",strErr);
            if(count == -1){
                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                if(loadMoreAdapter != null){
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if(loadMoreAdapter ==null)return;
            loadMoreAdapter.loadingComplete();
            if(recyclerView.isComputingLayout()){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore((tempTaskJflzBeans.size()==20)?true:false);
                        taskJflzBeans.addAll(tempTaskJflzBeans);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                loadMoreAdapter.setLoadMore((tempTaskJflzBeans.size()==20)?true:false);
                taskJflzBeans.addAll(tempTaskJflzBeans);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
    }

}
