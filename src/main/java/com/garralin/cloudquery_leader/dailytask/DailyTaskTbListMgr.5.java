package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import app.db2.TaskDao;

import garralin.tdtlibrary.util.GeoPoint;

import reactive.ObservableEmitter2;
import reactive.ObservableOnSubscribe2;
import reactive.RxObservable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import functions.Consumer2;

/**
 * This is the list layout for one daily-task biz. Most behaviour branches on the biz id string:
 * "1" to "7" and "-7".
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
	/**
	 * The same code is sent as the "request_code" extra and used as the request code for the
	 * result.
	 */
	public static final int REQUEST_CODE = 14;

	private TaskBiz mTaskBiz;
	private TaskPrj mTaskPrj;

	private ProgressDialog mProgress;
	private CompositeDisposable compositeDisposable;

	private View backView;
	private View view_title_right;

	private GwEditText et_searchkey;  //搜索框
	private TextView tv_search;         //搜索按钮
	private View view_sort_time;            //按时间排序
	private View view_dczf_all;
	private View view_dczf_xf;
	private View view_dczf_my;
	private View view_filter;             //筛选按钮
	private FrameLayout filterFrame;
	private View view_new;            //新建
	private View view_upload;           //上报

	private FilterBean mFilterBean;
	//违建别墅：状态、违建别墅标识
	private View ly_filter_status;
	private View ly_filter_wjbs;
	private List<View> wjbsFilterViews = new ArrayList<>();
	//日常巡查：状态、日常巡查标识
	private View ly_filter_rcxc;
	private List<View> rcxcFilterViews = new ArrayList<>();
	//项目监管：状态、项目监管标识
	private View ly_filter_xmjg;
	private List<View> xmjgFilterViews = new ArrayList<>();
	//信访举报：状态、信访举报标识
	private View ly_filter_xfjb;
	private List<View> xfjbFilterViews = new ArrayList<>();
	private View ly_filter_dczf;
	private List<View> dczfFilterViews = new ArrayList<>();

	/**
	 * This buffer is reused as the error sink for every DAO call in this class. Toasts print its
	 * whole content.
	 */
	StringBuffer strErr = new StringBuffer();

	private void initClick() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});

		view_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The layout is hidden first, then the project manager is shown and given the
				// current biz and project.
				hiddenLayout();
				mUiMgr.getDailyTaskPrjMgr().showLayout();
				mUiMgr.getDailyTaskPrjMgr().setData(mTaskBiz, mTaskPrj);
			}
		});

		//搜索
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchByName();
			}
		});
		// Clearing the search box re-runs the search, so the list returns to the unfiltered state.
		et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
			@Override
			public void OnClear() {
				searchByName();
			}
		});

		//排序
		view_sort_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTimeSortType();
			}
		});
		//查看全部
		view_dczf_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three dczf views act as one radio group. Clicking the already selected view
				// does not reload.
				if(!view_dczf_all.isSelected()){
					view_dczf_all.setSelected(true);
					view_dczf_xf.setSelected(false);
					view_dczf_my.setSelected(false);
					//如果筛选条件包含我的，则去掉
					if(mFilterBean!=null && mFilterBean.getFilters()!=null && mFilterBean.getFilters().contains("我的")){
						mFilterBean.getFilters().remove("我的");
					}
					//如果筛选条件包含房屋，则改为图斑
					if("7".equals(mTaskBiz.getId())){
						if(mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("房屋")){
							mFilterBean.getFilters().remove("房屋");
							mFilterBean.getFilters().add("图斑");
						}
					}
					initDatas();
				}
			}
		});
		//内业web端下发
		view_dczf_xf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!view_dczf_xf.isSelected()){
					view_dczf_xf.setSelected(true);
					view_dczf_all.setSelected(false);
					view_dczf_my.setSelected(false);
					//筛选条件
					if(mFilterBean == null){
						mFilterBean = new FilterBean();
						List<String> listFilter = new ArrayList<>();
						listFilter.add("内业web端下发");
						mFilterBean.setFilters(listFilter);
					}else if(!CollectionUtil.isEmpty(mFilterBean.getFilters())){
						// "我的" is only removed when "内业web端下发" is newly added. If both are already
						// present, both remain.
						if(!mFilterBean.getFilters().contains("内业web端下发")){
							mFilterBean.getFilters().add("内业web端下发");
							//如果筛选条件包含我的，则去掉
							if(mFilterBean.getFilters().contains("我的")){
								mFilterBean.getFilters().remove("我的");
							}
						}
					}else{
						List<String> listFilter = new ArrayList<>();
						listFilter.add("内业web端下发");
						mFilterBean.setFilters(listFilter);
					}
					initDatas();
				}
			}
		});
		//我的任务
		view_dczf_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!view_dczf_my.isSelected()){
					view_dczf_my.setSelected(true);
					view_dczf_all.setSelected(false);
					view_dczf_xf.setSelected(false);
					//筛选条件
					if("7".equals(mTaskBiz.getId())){
						//图斑改为房屋
						if(mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("图斑")){
							mFilterBean.getFilters().remove("图斑");
							mFilterBean.getFilters().add("房屋");
						}
					}else{
						if(mFilterBean == null){
							mFilterBean = new FilterBean();
							List<String> listFilter = new ArrayList<>();
							listFilter.add("我的");
							mFilterBean.setFilters(listFilter);
						}else if(!CollectionUtil.isEmpty(mFilterBean.getFilters())){
							if(!mFilterBean.getFilters().contains("我的")){
								mFilterBean.getFilters().add("我的");
								//如果筛选条件包含"内业web端下发"，则去掉
								if(mFilterBean.getFilters().contains("内业web端下发")){
									mFilterBean.getFilters().remove("内业web端下发");
								}
							}
						}else{
							List<String> listFilter = new ArrayList<>();
							listFilter.add("我的");
							mFilterBean.setFilters(listFilter);
						}
					}
					initDatas();
				}
			}
		});
		//筛选
		view_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Biz 1 uses a popup. For the others, the frame is only opened here, and a click
				// while it is visible does nothing.
				if("1".equals(mTaskBiz.getId())){
					showFilterPopWindow(view_filter);
				}else{
					//显示筛选框
					if(filterFrame.getVisibility() == View.GONE){
						if(mFilterBean != null){
							//首先将所有ViewSelected置为false
							for (View childView : wjbsFilterViews) {
								childView.setSelected(false);
							}
							for (View childView : rcxcFilterViews) {
								childView.setSelected(false);
							}
							for (View childView : xmjgFilterViews) {
								childView.setSelected(false);
							}
							for (View childView : xfjbFilterViews) {
								childView.setSelected(false);
							}
							for (View childView : dczfFilterViews) {
								childView.setSelected(false);
							}
							List<String> list = mFilterBean.getFilters();
							if(list!=null && list.size()>0){
								for (String filterName : list) {
									if("2".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : wjbsFilterViews) {
											// Filters are matched against the trimmed label text,
											// so every view in these lists must be a TextView, and
											// a filter string selects a view only on an exact
											// match. Only the first matching view is selected.
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}else if("3".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : rcxcFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}else if("4".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : xmjgFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}else if("5".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : xfjbFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}else if("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())){
										//看是否存在
										for (View childView : dczfFilterViews) {
											if(filterName.equals(((TextView)childView).getText().toString().trim())){
												childView.setSelected(true);
												break;
											}
										}
									}
								}
							}
							filterFrame.setVisibility(View.VISIBLE);
							//展示可选择筛选栏
							if("2".equals(mTaskBiz.getId())){
								//违建别墅---状态、违建别墅
								ly_filter_status.setVisibility(View.VISIBLE);
								ly_filter_wjbs.setVisibility(View.VISIBLE);
								ly_filter_rcxc.setVisibility(View.GONE);
								ly_filter_xmjg.setVisibility(View.GONE);
								ly_filter_xfjb.setVisibility(View.GONE);
								ly_filter_dczf.setVisibility(View.GONE);
							}else if("3".equals(mTaskBiz.getId())){
								//日常巡查---状态、日常巡查
								ly_filter_status.setVisibility(View.VISIBLE);
								ly_filter_wjbs.setVisibility(View.GONE);
								ly_filter_rcxc.setVisibility(View.VISIBLE);
								ly_filter_xmjg.setVisibility(View.GONE);
								ly_filter_xfjb.setVisibility(View.GONE);
								ly_filter_dczf.setVisibility(View.GONE);
							}else if("4".equals(mTaskBiz.getId())){
								//项目监管---状态、项目监管业务
								ly_filter_status.setVisibility(View.VISIBLE);
								ly_filter_wjbs.setVisibility(View.GONE);
								ly_filter_rcxc.setVisibility(View.GONE);
								ly_filter_xmjg.setVisibility(View.VISIBLE);
								ly_filter_xfjb.setVisibility(View.GONE);
								ly_filter_dczf.setVisibility(View.GONE);
							}else if("5".equals(mTaskBiz.getId())){
								//信访举报---状态、信访举报标识
								ly_filter_status.setVisibility(View.VISIBLE);
								ly_filter_wjbs.setVisibility(View.GONE);
								ly_filter_rcxc.setVisibility(View.GONE);
								ly_filter_xmjg.setVisibility(View.GONE);
								ly_filter_xfjb.setVisibility(View.VISIBLE);
								ly_filter_dczf.setVisibility(View.GONE);
							}else if("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId())|| "7".equals(mTaskBiz.getId())){
								//只显示ly_filter_dczf
								ly_filter_status.setVisibility(View.GONE);
								ly_filter_wjbs.setVisibility(View.GONE);
								ly_filter_rcxc.setVisibility(View.GONE);
								ly_filter_xmjg.setVisibility(View.GONE);
								ly_filter_xfjb.setVisibility(View.GONE);
								ly_filter_dczf.setVisibility(View.VISIBLE);
							}
						}
						//初始化批量列表
						initBatchRecycler();
					}
				}
			}
		});

		//新建
		view_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskPrj prjNew = null;
				Gallery tbNew = null;
				if("2".equals(mTaskBiz.getId())){
					prjNew = new TaskWjbsPrj();
					prjNew.setId(UUID.randomUUID().toString());
					prjNew.setBizId("2");
					creatPrjDir(prjNew.getId());
					// The project and its tb share this one timestamp, so their creation times
					// match.
					long timeMillis = System.currentTimeMillis();
					prjNew.setCreateTime(String.valueOf(timeMillis));
					prjNew.setUserid(mApp.getUserID());
					int count = TaskDao.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
					// A count of -1 means the DAO failed. In that case the name and number stay
					// unset, but the detail layout below still opens.
					if(count==-1){
						ToastUtil.showMsgInCenterLong(mContext,"getWjbsPrjSize获取违建别墅项目数目出错："+String.valueOf(strErr));
					}else{
						String sCount = "";
						// Numbering is count+1, padded to at least two digits. For example, count
						// 0 gives "01", count 8 gives "09", count 9 gives "10" and count 99 gives
						// "100".
						if(count < 9){
							sCount += "0";
							sCount += (count+1);
						}else{
							sCount += (count+1)+"";
						}
						prjNew.setPrjName(sCount+"号");
						prjNew.setPrjNum(sCount);
					}

					tbNew = new TaskWjbsTb();
					tbNew.setId(UUID.randomUUID().toString());
					tbNew.setPrjid(prjNew.getId());
					tbNew.setBizid("2");
					tbNew.setCreatTime(String.valueOf(timeMillis));
					tbNew.setMyCreate(true);

					hiddenLayout();
					mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
				}else if("3".equals(mTaskBiz.getId())){
					// Bizes 3 and 4 use the same project and tb classes. They differ only in bizId
					// and in which DAO count supplies the number.
					prjNew = new TaskXcJgPrj();
					prjNew.setId(UUID.randomUUID().toString());
					prjNew.setBizId("3");
					prjNew.setUserid(mApp.getUserID());
					creatPrjDir(prjNew.getId());
					long timeMillis = System.currentTimeMillis();
					prjNew.setCreateTime(String.valueOf(timeMillis));
					int count = TaskDao.getInstance(mContext.getApplicationContext()).countRcxcPrjs(strErr);
					if(count==-1){
						ToastUtil.showMsgInCenterLong(mContext,"获取日常巡查项目数目出错："+String.valueOf(strErr));
					}else{
						String sCount = "";
						if(count < 9){
							sCount += "0";
							sCount += (count+1);
						}else{
							sCount += (count+1)+"";
						}
						prjNew.setPrjName(sCount+"号");
						prjNew.setPrjNum(sCount);
					}

					tbNew = new TaskXcJgTb();
					tbNew.setId(UUID.randomUUID().toString());
					tbNew.setPrjid(prjNew.getId());
					tbNew.setBizid("3");
					tbNew.setCreatTime(String.valueOf(timeMillis));
					tbNew.setMyCreate(true);

					hiddenLayout();
					mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
				}else if("4".equals(mTaskBiz.getId())){
					prjNew = new TaskXcJgPrj();
					prjNew.setId(UUID.randomUUID().toString());
					prjNew.setBizId("4");
					prjNew.setUserid(mApp.getUserID());
					creatPrjDir(prjNew.getId());
					long timeMillis = System.currentTimeMillis();
					prjNew.setCreateTime(String.valueOf(timeMillis));
					int count = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
					if(count==-1){
						ToastUtil.showMsgInCenterLong(mContext,"获取项目监管项目数目出错："+String.valueOf(strErr));
					}else{
						String sCount = "";
						if(count < 9){
							sCount += "0";
							sCount += (count+1);
						}else{
							sCount += (count+1)+"";
						}
						prjNew.setPrjName(sCount+"号");
						prjNew.setPrjNum(sCount);
					}

					tbNew = new TaskXcJgTb();
					tbNew.setId(UUID.randomUUID().toString());
					tbNew.setPrjid(prjNew.getId());
					tbNew.setBizid("4");
					tbNew.setCreatTime(String.valueOf(timeMillis));
					tbNew.setMyCreate(true);

					hiddenLayout();
					mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
				}else if("5".equals(mTaskBiz.getId())){
					// This is final because the success callback below reads it.
					final TaskXfjbPrj xfjbPrj = new TaskXfjbPrj();
					xfjbPrj.setId(UUID.randomUUID().toString());
					xfjbPrj.setBizId("5");
					creatPrjDir(xfjbPrj.getId());
					long timeMillis = System.currentTimeMillis();
					xfjbPrj.setCreateTime(String.valueOf(timeMillis));
					xfjbPrj.setUserid(mApp.getUserID());
					xfjbPrj.setMyCreate(true);

					TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
					taskXfjbTb.setId(UUID.randomUUID().toString());
					taskXfjbTb.setPrjid(xfjbPrj.getId());
					taskXfjbTb.setBizid("5");
					taskXfjbTb.setCreatTime(String.valueOf(timeMillis));
					taskXfjbTb.setMyCreate(true);
					taskXfjbTb.setUserid(mApp.getUserID());

					//获取当前位置
					GeoPoint p = mApp.getMyLocationOverlay().getMyLocation();
					// Without a location no dialog is shown and no name lookup runs.
					if(p==null){
						ToastUtil.showMsgInCenterLong(mContext,"未获取到当前位置");
						return;
					}
					// Coordinates are stored as integer millionths of a degree. For example,
					// 116397128 becomes 116.397128.
					final double longitude = (double)p.getLongitudeE6() / 1000000.0;
					final double latitude = (double)p.getLatitudeE6() / 1000000.0;
					if(mProgress == null){
						mProgress = new ProgressDialog(mContext);
					}
					// The dialog is reused across clicks and cannot be cancelled, so the user
					// waits for either the success or the error callback.
					mProgress.setCancelable(false);
					mProgress.setCanceledOnTouchOutside(false);
					mProgress.setMessage("请稍后...");
					mProgress.show();
					Disposable disposable = RxObservable.create(new ObservableOnSubscribe2<String>() {
						@Override
						public void subscribe(ObservableEmitter2<String> e) throws Exception {
							StringBuffer sb = new StringBuffer();
							if (TaskDao.getInstance(mContext).getGalleryName(mApp, longitude, latitude,sb, strErr)) {
								e.onNext(sb.toString());
								e.onComplete();
							} else {
								// The error is not emitted once the subscription has been
								// disposed.
								if(!e.isDisposed()){
									e.onError(new Throwable("获取默认名称失败！"+strErr.toString()));
								}
							}
						}
					}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer2<String>() {
						@Override
						public void accept(String sYxqxfw) throws Exception {
							if (null != mProgress && mProgress.isShowing()) {
								mProgress.dismiss();
							}
							String prjSuoPrefix = "";
							// The count is read only after the name lookup succeeds. The name
							// becomes the looked-up text, then count+1 padded to two digits, then
							// 号; for example, count 11 gives the suffix "12号".
							int count = TaskDao.getInstance(mContext.getApplicationContext()).getXfjbPrjCount(strErr);
							// On a count error the dialog is already dismissed and the detail
							// layout is not opened.
							if(count==-1){
								ToastUtil.showMsgInCenterLong(mContext,"获取信访举报项目数目出错："+String.valueOf(strErr));
							}else{
								if(count < 9){
									prjSuoPrefix += ("0"+(count+1));
								}else{
									prjSuoPrefix += ((count+1)+"");
								}
								xfjbPrj.setPrjName(sYxqxfw+prjSuoPrefix+"号");

								hiddenLayout();
								mUiMgr.getDailyTaskPrjTbDetail().showLayout(xfjbPrj,taskXfjbTb,true,false,false,null,null,null,null,null,false);
							}
						}
					}, new Consumer2<Throwable>() {
						@Override
						public void accept(Throwable e) throws Exception {
							if (null != mProgress && mProgress.isShowing()) {
								mProgress.dismiss();
							}
							Toast.makeText(mContext, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
						}
					});
					compositeDisposable.b(disposable);
				}else{
					// Biz ids outside 2–7 and -7 create nothing on click.
					if("6".equals(mTaskBiz.getId())){
						prjNew = new TaskDczfPrj();
						prjNew.setId(UUID.randomUUID().toString());
						prjNew.setBizId("6");
						// The level comes from the stored role ids, and "" is used when none are
						// saved.
						prjNew.setUserid(mApp.getUserID());
						((TaskDczfPrj)prjNew).setSourceType(1);
						((TaskDczfPrj)prjNew).setLevel(DczfLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
						creatPrjDir(prjNew.getId());
						long timeMillis = System.currentTimeMillis();
						prjNew.setCreateTime(String.valueOf(timeMillis));
						prjNew.setMyTask(true);

						tbNew = new TaskDczfTb();
						tbNew.setId(UUID.randomUUID().toString());
						tbNew.setPrjid(prjNew.getId());
						tbNew.setBizid("6");
						tbNew.setCreatTime(String.valueOf(timeMillis));
						tbNew.setMyCreate(true);
						((TaskDczfTb)tbNew).setUserid(mApp.getUserID());

						hiddenLayout();
						mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
					}else if("-7".equals(mTaskBiz.getId())){
						prjNew = new TaskLzgdPrj();
						prjNew.setId(UUID.randomUUID().toString());
						prjNew.setBizId("-7");
						((TaskLzgdPrj)prjNew).setType("FW");
						((TaskLzgdPrj)prjNew).setMpjg(1);
						((TaskLzgdPrj)prjNew).setSffz(2);
						((TaskLzgdPrj)prjNew).setYhlevel(LzgdLevelDef.getFromRoleIds((String)SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));
						// The Object cast selects String.valueOf(Object), so a null preference
						// value becomes the text "null" rather than going to the char[] overload.
						String usercode = String.valueOf((Object)SharedPrefrencesUtil.getData(mContext, "user", "provinces", ""));
						((TaskLzgdPrj)prjNew).setYhxzqdm(usercode);
						creatPrjDir(prjNew.getId());
						long timeMillis = System.currentTimeMillis();
						prjNew.setCreateTime(String.valueOf(timeMillis));
						((TaskLzgdPrj)prjNew).setIsmycreate(true);
						prjNew.setState(0);

						int count = TaskDao.getInstance(mContext.getApplicationContext()).countLzgdPrjs(strErr);
						if(count!=-1){
							((TaskLzgdPrj)prjNew).setTbbh("FW"+String.format(Locale.getDefault(),"%04d",count+1));
						}

						tbNew = new TaskLzgdTb();
						// For bizes -7 and 7 the main tb reuses the project id, while the other
						// bizes give the tb its own UUID.
						tbNew.setId(prjNew.getId());
						tbNew.setPrjid(prjNew.getId());
						tbNew.setBizid("-7");
						tbNew.setCreatTime(String.valueOf(timeMillis));
						((TaskLzgdTb)tbNew).setIsmain(true);
						tbNew.setMyCreate(true);
						((TaskLzgdTb)tbNew).setJszt_syzt_sfyz(true);
						((TaskLzgdTb)tbNew).setSyzt_bccm(true);
						((TaskLzgdTb)tbNew).setJszt_sfbccm(true);

						hiddenLayout();
						mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
					}else if("7".equals(mTaskBiz.getId())){
						prjNew = new TaskJflzPrj();
						prjNew.setId(UUID.randomUUID().toString());
						((TaskJflzPrj)prjNew).setSjbh(UUID.randomUUID().toString());
						prjNew.setBizId("7");
						((TaskJflzPrj)prjNew).setType("FW");
						((TaskJflzPrj)prjNew).setMpjg(1);
						((TaskJflzPrj)prjNew).setSffz(2);
						creatPrjDir(prjNew.getId());
						long timeMillis = System.currentTimeMillis();
						prjNew.setCreateTime(String.valueOf(timeMillis));
						((TaskJflzPrj)prjNew).setIsmycreate(true);
						prjNew.setState(0);

						// Here the number comes from the Fw count, not from a project count as in
						// the other bizes.
						int count = TaskDao.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
						if(count!=-1){
							((TaskJflzPrj)prjNew).setTbbh("FW"+String.format(Locale.getDefault(),"%04d",count+1));
						}

						tbNew = new TaskJflzFw();
						tbNew.setId(prjNew.getId());
						((TaskJflzFw)tbNew).setSjbh(((TaskJflzPrj)prjNew).getSjbh());
						tbNew.setPrjid(prjNew.getId());
						tbNew.setBizid("7");
						tbNew.setCreatTime(String.valueOf(timeMillis));
						((TaskJflzFw)tbNew).setIsmain(true);
						tbNew.setMyCreate(true);
						((TaskJflzFw)tbNew).setJszt_sfbccm(1);

						hiddenLayout();
						mUiMgr.getDailyTaskPrjTbDetail().showLayout(prjNew,tbNew,true,false,false,null,null,null,null,null,false);
					}
				}

			}
		});

		//上报
		view_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, TaskUploadActivity.class);
				it.putExtra("request_code", REQUEST_CODE);
				// The upload screen is told which biz to show. mContext must be a MainActivity for
				// this cast.
				it.putExtra("bizId", mTaskBiz.getId());
				((MainActivity) mContext).startActivityForResult(it, REQUEST_CODE);
			}
		});
	}
}
