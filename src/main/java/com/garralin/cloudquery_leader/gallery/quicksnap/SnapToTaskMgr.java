/*
 * Shows a full-screen list of target task types and converts the current record into the one the
 * user picks. One of four showLayout overloads sets the source: a service record, a gallery, a
 * config-task record, or a task project with its gallery. Each overload clears the other source
 * fields, then the list is rebuilt from the task database and the local config-task list. Confirm
 * sends built-in types to taskBizToOther, which runs on the calling thread. Config targets go
 * through checkWorkArea, a background RegionLookupTask and ShowResultRunnable before
 * configTask2other writes the record using the shared region buffers.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import app.db2.TaskDao;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sort.BizRootComparator;

/**
 * 快拍界面发送到 任务/云调查/任务
 */
public class SnapToTaskMgr extends BaseLayout implements OnClickListener {
    /**
     * Inflated by initUI and set back to null by destroyLayout, so the next addLayout inflates a
     * fresh view and adapter.
     */
    private ViewGroup snaptoTaskLayout;
    private LinearLayout titleBack;
	private TextView titleTv;
	private TextView titleRightTv;
    private GwEditText searchEtKey;
    private TextView tvSearch;
	private RecyclerView taskRecycler;
	private BaseRecyclerAdapter<BizRoot>tasksAdapter;
	
	/**
	 * Source of the conversion. Each showLayout overload sets its own fields and nulls the rest,
	 * and the conversion methods branch on which of them are non-null. taskPrj is set together
	 * with gallery, which then holds that project's shape record.
	 */
	private Gallery gallery;
	private TaskPrj taskPrj;
	private CloudServiceRoot serviceRoot;
	private ConfigTaskInfo configTaskInfo;
	private ConfigTaskTuban configTaskTuban;
    /**
     * Collects error text from DAO, parser and conversion calls and is shown in toasts.
     * RegionLookupTask also writes to it from its worker thread. It is cleared on confirm and
     * before the types are loaded.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Region code and name found by RegionLookupTask; configTask2other copies them into the target
     * record's fields.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    /**
     * Village-level code from getVillageCode, copied into f_xzqdmsys.
     */
    StringBuffer xzqdmSysBuf = new StringBuffer();

	/**
	 * Full unfiltered list of targets. A search hands the adapter a subset, and an empty key or
	 * clearing the search hands it this list again.
	 */
	private List<BizRoot> taskBeen=new ArrayList<BizRoot>();
	
	public SnapToTaskMgr(Context context, ViewGroup uiContainer,
                         MgrRegistry registry) {
		super(context, uiContainer, registry);
	}
	
	/**
	 * 展示服务管理数据的互转界面
	 * @param root
	 */
	public void showLayout(CloudServiceRoot root){
		taskPrj = null;
		gallery = null;
		configTaskTuban = null;
		configTaskInfo = null;
		serviceRoot = root;
		// Source fields are set first because getMyBizDataFromDb filters the list by them.
		// showLayout may inflate and load on first use, and refreshDatas reloads the list when the
		// layout already exists.
		showLayout();
		refreshDatas();
	}
	
	/**
	 * 展示云调查数据的互转界面
	 * @param gallery
	 */
	public void showLayout(Gallery gallery){
		this.gallery = gallery;
		serviceRoot = null;
		taskPrj = null;
		configTaskInfo = null;
		configTaskTuban = null;
		showLayout();
		refreshDatas();
	}
	
	/**
	 * tuban格式数据
	 */
	public void showLayout(ConfigTaskInfo info,ConfigTaskTuban tuban) {
		taskPrj = null;
		gallery = null;
		serviceRoot = null;
		configTaskInfo = info;
		configTaskTuban = tuban;
		showLayout();
		refreshDatas();
	}
	
	/**
	 * 展示任务数据的互转界面
	 * @param taskPrj
	 * @param gallery
	 */
    public void showLayout(TaskPrj taskPrj, Gallery gallery) {
		// The project's biz id later hides its own type from the list and picks the converter in
		// taskBizToOther.
		this.taskPrj = taskPrj;
		this.gallery = gallery;
		serviceRoot = null;
		configTaskInfo = null;
		configTaskTuban = null;
		showLayout();
		refreshDatas();
	}
	
	/**
	 * Rebuilds taskBeen from the task database's biz list plus the local config tasks. On a
	 * database failure it only logs, leaving the previous list in place.
	 */
	private void getMyBizDataFromDb() {
		//从db加载所有的业务类型
		List<TaskBiz> allBizs = new ArrayList<TaskBiz>();
		error.setLength(0);
		if (!TaskDao.getInstance(mContext).getAllBizs(allBizs, error)) {
			Log.e("haha", "getMyBizDataFromDb: "+error);
		} else {
			//成功后重置数据
			taskBeen.clear();
			for (TaskBiz biz:allBizs) {
				//业务数量为0的类型"1"以及"-7"、"7"类型不显示
				if(("1".equals(biz.getId()) && biz.getNumAll() == 0)||"-7".equals(biz.getId())||"7".equals(biz.getId())){
					continue;
				}
				if(taskPrj != null){
					String bizId = taskPrj.getBizId();
					if(bizId != null && bizId.equals(biz.getId())){
						continue;//跳过当前正在编辑的任务类型
					}
				}
				taskBeen.add(biz);
			}

			// 云调查排第一位
			if(taskPrj != null || (configTaskTuban != null && configTaskInfo != null) || serviceRoot != null){
				TaskBiz cloudBiz = new TaskBiz();
				cloudBiz.setId("-1");
				cloudBiz.setName("云调查");
				taskBeen.add(0,cloudBiz);
			}

			//加载可以转化的配置任务列表
			List<LownerConfigInfo> lowerConfigs = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
			if (lowerConfigs != null) {
				for (LownerConfigInfo lowerConfigInfo : lowerConfigs) {
					// A config task is listed only when its local database path is set and that
					// file exists on disk.
					if (!TextUtils.isEmpty(lowerConfigInfo.locaDbpath)
							&& new File(lowerConfigInfo.locaDbpath).exists()) {
						String fileName = lowerConfigInfo.locaDbpath;
						if (!new File(fileName).exists()) {
							continue;
						}
						if(configTaskInfo != null){
							//跳过当前正在编辑的配置任务
							if(configTaskInfo.f_bizid.equals(lowerConfigInfo.lowerId)){
								continue;
							}
						}
						taskBeen.add(lowerConfigInfo);
					}
				}
			}

			//排序
			Collections.sort(taskBeen, new BizRootComparator());
		}
	}

	/**
	 * Binds views, the title bar, the adapter and the search controls to the inflated layout, then
	 * loads the list before the adapter is attached.
	 */
	private void initUI() {
		if (snaptoTaskLayout == null) {
			snaptoTaskLayout = (ViewGroup) LayoutInflater.from(mContext)
					.inflate(R.layout.snap_to_task_layout, null);
			// Returning true consumes every touch on the background, so touches do not reach views
			// under this full-screen layer.
			snaptoTaskLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
		}
		
		titleBack = (LinearLayout) snaptoTaskLayout.findViewById(R.id.title_back);
		titleTv = (TextView) snaptoTaskLayout.findViewById(R.id.title_tv);
		titleRightTv = (TextView) snaptoTaskLayout.findViewById(R.id.title_right_tv);
        searchEtKey=(GwEditText)snaptoTaskLayout.findViewById(R.id.search_et_key);
		tvSearch=(TextView)snaptoTaskLayout.findViewById(R.id.tv_search);
		taskRecycler = (RecyclerView) snaptoTaskLayout.findViewById(R.id.task_recycler);
		
		titleTv.setText("任务互转");
		
		titleBack.setOnClickListener(this);
		titleRightTv.setVisibility(View.VISIBLE);
		titleRightTv.setText("确定");
		titleRightTv.setOnClickListener(this);
		
		taskRecycler.setLayoutManager(new LinearLayoutManager(mContext,
				LinearLayoutManager.VERTICAL, false));
		// Rows are either TaskBiz, whose selection is isCurrent, or LownerConfigInfo, whose
		// selection is isSelected. Selection and confirm both handle the two kinds of flag.
		tasksAdapter = new BaseRecyclerAdapter<BizRoot>() {
			@Override
			public int getLayoutId() {
				return R.layout.item_chose_task_layout;
			}

			@Override
			public void bindData(final BizRoot item, RecyclerViewHolder holder, final int position) {
				ImageView taskImg = (ImageView) holder.getView(R.id.task_img);
				TextView taskNameTv = (TextView) holder.getView(R.id.task_name);
				ImageView taskCurrentImg = (ImageView) holder.getView(R.id.task_chose_img);
				boolean current;
				if(item instanceof TaskBiz) {
					TaskBiz taskBiz = (TaskBiz) item;
					taskNameTv.setText(taskBiz.getName());
                    current = taskBiz.isCurrent();
					taskCurrentImg.setSelected(current);
				}else if (item instanceof LownerConfigInfo) {
					LownerConfigInfo lowerConfigInfo = (LownerConfigInfo) item;
					taskNameTv.setText(lowerConfigInfo.configTaskName);
					current = lowerConfigInfo.isSelected;
					taskCurrentImg.setSelected(current);
                }

				// A tap makes selection single-choice across both kinds: the tapped row toggles
				// and every other row in getDatas() is cleared. position indexes getDatas(), which
				// after a search is the filtered list.
				holder.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
                        List<BizRoot> datas = getDatas();
                        for(int i=0; i< datas.size(); i++) {
                            BizRoot root = datas.get(i);
                            if(root instanceof TaskBiz) {
                                if(i == position) {
                                    ((TaskBiz) root).setCurrent(!((TaskBiz) root).isCurrent());
                                } else {
                                    ((TaskBiz) root).setCurrent(false);
                                }
                            } else if(root instanceof LownerConfigInfo) {
                                if(i == position) {
                                    ((LownerConfigInfo) root).isSelected = !((LownerConfigInfo)root).isSelected;
                                } else {
                                    ((LownerConfigInfo) root).isSelected = false;
                                }
                            }
                        }
                        notifyDataSetChanged();
                        // Type "1" does not use the confirm button. It opens the project list
                        // screen straight away, which needs a service record or a drawn shape on
                        // the gallery. Without one, the user gets a toast and stays here with the
                        // confirm button hidden.
                        titleRightTv.setVisibility(View.VISIBLE);
                        if(item instanceof TaskBiz) {
                            if ("1".equals(((TaskBiz) item).getId())) {
                                titleRightTv.setVisibility(View.GONE);
                                if (serviceRoot == null && (gallery == null || gallery.getShape() == null || gallery.getShape().equals(""))) {
                                    ToastUtil.showMsg(mContext, "请先绘制图斑");
                                    return;
                                }
                                // The project-list screen is opened before setData. setData's
                                // overload is picked by source: task project first, then service
                                // record, else the gallery alone.
                                mUiMgr.getSnapToTaskPrjListMgr().showLayout();
                                if (taskPrj != null) {
                                    mUiMgr.getSnapToTaskPrjListMgr().setData(taskPrj, (TaskBiz) item, gallery);
                                } else if (serviceRoot != null) {
                                    mUiMgr.getSnapToTaskPrjListMgr().setData(serviceRoot, (TaskBiz) item, gallery);
                                } else {
                                    mUiMgr.getSnapToTaskPrjListMgr().setData((TaskBiz) item, gallery);
                                }
                            }
                        } else {
                            titleRightTv.setVisibility(View.VISIBLE);
                        }
					}
				});
			}
		};
		
		//datas
		getMyBizDataFromDb();
		taskRecycler.setAdapter(tasksAdapter);
		tasksAdapter.setDatas(taskBeen);


        tvSearch.setOnClickListener(this);
        searchEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {//清除搜索情况
                if(tasksAdapter!=null){
                    tasksAdapter.setDatas(taskBeen);
                }
            }
        });
	}
	
	/**
	 * Before the first inflate tasksAdapter is null and only taskBeen is rebuilt; initUI attaches
	 * the adapter later.
	 */
	private void refreshDatas() {
		getMyBizDataFromDb();
		if (tasksAdapter != null) {
			tasksAdapter.setDatas(taskBeen);
		}
	}
	
	@Override
	protected void addLayout() {
		// A view already in the container is only made visible again, which keeps the list and any
		// selection. Otherwise the view is inflated if needed and added at full size.
		if (!ViewUtil.checkViewAdded(mUiContainer, snaptoTaskLayout)) {
			if (snaptoTaskLayout == null) {
				initUI();
			}
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mUiContainer.addView(snaptoTaskLayout, layoutParams);
		} else {
			snaptoTaskLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void backBtnClick() {
		super.backBtnClick();
		destroyLayout();
	}

	@Override
	public void destroyLayout() {
		if (snaptoTaskLayout != null) {
			mUiContainer.removeView(snaptoTaskLayout);
			snaptoTaskLayout = null;
		}
	}

	@Override
	public void hiddenLayout() {
		if (snaptoTaskLayout != null) {
			snaptoTaskLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLayoutFromStack() {
		addLayout();
	}

	@Override
	protected boolean isVisible() {
		if (snaptoTaskLayout != null) {
			return snaptoTaskLayout.getVisibility() == View.VISIBLE;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			backBtnClick();
			break;
		case R.id.title_right_tv:
			if (tasksAdapter == null) {
				break;
			}
			error.setLength(0);
			List<BizRoot> data = tasksAdapter.getDatas();
			//判断所有的item只要找出一个有选择的就表示选择了要转化的类型
			if (data != null) {
				BizRoot selecedBiz = null;
				Iterator iterator = data.iterator();
				while (iterator.hasNext()) {
					BizRoot tmpBiz = (BizRoot) iterator.next();
					if (tmpBiz instanceof TaskBiz) {
						if (((TaskBiz) tmpBiz).isCurrent()) {
							selecedBiz = tmpBiz;
							break;
						}
					} else if (tmpBiz instanceof LownerConfigInfo) {
						if (((LownerConfigInfo) tmpBiz).isSelected) {
							selecedBiz = tmpBiz;
							break;
						}
					}
				}

				// With no selected row a toast asks for a type and nothing else changes.
				if (selecedBiz == null) {
					Toast.makeText(mContext, "请选择需要转成的任务类型！",
							Toast.LENGTH_SHORT).show();
				}else{
					if(selecedBiz instanceof TaskBiz){
						taskBizToOther((TaskBiz) selecedBiz);
					}else{
						checkWorkArea((LownerConfigInfo) selecedBiz);
					}
				}
			}
			break;
		case R.id.tv_search:
            if(searchEtKey.getText()==null || searchEtKey.getText().equals("")) {
                if(tasksAdapter == null) {
                    break;
                }
                tasksAdapter.setDatas(taskBeen);
            } else {
                if(taskBeen == null) {
                    break;
                }
                // Filtering is a case-sensitive substring match on the shown name, run over the
                // full taskBeen list and not over the last result. For example, the key "查" keeps
                // "云调查".
                String keyWord = searchEtKey.getText().toString();
                List<BizRoot> result = new ArrayList<>();
                for(BizRoot root : taskBeen) {
                    if(root instanceof TaskBiz) {
                        if(((TaskBiz) root).getName().contains(keyWord)) {
                            result.add(root);
                        }
                    } else if(root instanceof LownerConfigInfo) {
                        if(((LownerConfigInfo) root).configTaskName.contains(keyWord)) {
                            result.add(root);
                        }
                    }
                }
                if(tasksAdapter == null) {
                    break;
                }
                tasksAdapter.setDatas(result);
            }

			break;
		}
	}

	//根据经纬度获取行政区 获取失败时禁止转换
	private void checkWorkArea(final LownerConfigInfo bizInfo) {
		Map<ConfigTaskInfo,List<TaskField>> mapConfigInfos = ParserConfigTaskManager.getInstance().getConfigInfos(bizInfo.locaDbpath);
		if(mapConfigInfos == null || mapConfigInfos.size() ==0){ //没解析出来
			ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败:"+error.toString());
			return;
		}
		ConfigTaskInfo tmpInfo = null;
		// The loop leaves tmpInfo on the last key the map's iteration yields. That config's
		// f_remark and f_bizid steer the lookup; for a one-entry map it is simply the only key.
		Iterator<ConfigTaskInfo> iterator = mapConfigInfos.keySet().iterator();
		while (iterator.hasNext()){
			tmpInfo = iterator.next();
		}
		if (tmpInfo == null) {
			ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败");
			return;
		}
		if(!mApp.isOnlineLogin()){ //非在线登录状态 不能使用该功能
			ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
			return;
		}
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		double lon = 0d;
		double lat = 0d;

		// A gallery's stored lon and lat are used when non-zero. A zero falls back to the first
		// vertex of its shape, whose E6 integer is divided by 1,000,000, so 103500000 becomes
		// 103.5. Each axis falls back on its own.
		if(gallery != null){
			if(gallery.getLon() == 0){
				String geoStr = gallery.getShape();
				if(!TextUtils.isEmpty(geoStr)){
					List<GeoPoint> geoPoints = MapUtil.getListPoints(geoStr);
					if(CollectionUtil.isNotEmpty(geoPoints)){
						lon = geoPoints.get(0).getLongitudeE6() * 1.0 / 1000000;
					}
				}
			}else{
				lon = gallery.getLon();
			}

			if(gallery.getLat() == 0){
				String geoStr = gallery.getShape();
				if(!TextUtils.isEmpty(geoStr)){
					List<GeoPoint> geoPoints = MapUtil.getListPoints(geoStr);
					if(CollectionUtil.isNotEmpty(geoPoints)){
						lat = geoPoints.get(0).getLatitudeE6() * 1.0 / 1000000;
					}
				}
			}else{
				lat = gallery.getLat();
			}
		}else if(configTaskTuban != null){ //基于配置任务
			int count = 0;
			for(TaskField taskField:configTaskTuban.getTaskFields()){
				if("f_lon".equals(taskField.f_fieldname)){
					lon = StringUtil.getDouble(String.valueOf(taskField.getValue()), 0);
					count++;
				}
				if("f_lat".equals(taskField.f_fieldname)){
					lat = StringUtil.getDouble(String.valueOf(taskField.getValue()), 0);
					count++;
				}
				if(count == 2){
					break;
				}
			}
		}

		// A coordinate of exactly 0, whether missing or unparsable, blocks the conversion. With a
		// task project and no gallery or config record, both stay 0, so that case is refused here
		// as well.
		if(lon != 0 && lat != 0){
			ThreadUtil.runOnSubThreadC(new RegionLookupTask(this, tmpInfo, lon, lat, bizInfo));
		}else {
			ToastUtil.showMsg(mContext, "未勾绘图斑，不可以转换");
		}
	}

	//转换到配置任务
	final void configTask2other(final LownerConfigInfo bizInfo){
		if(gallery != null && taskPrj == null){
			ConfigTaskTuban configTaskTuban_tmp = Task2TaskUtil.gallery2ConfigTask(gallery, bizInfo, error);
			if(configTaskTuban_tmp != null){ //转换成功
				String taskId = null;
				// The scan stops after five matches, one for each of f_id, f_xzqdm, f_xzqmc,
				// f_zlwz and f_xzqdmsys; f_xzqmc and f_zlwz both receive the region name. f_id is
				// read, not set, and keys the drone, media and status steps.
				int count = 0;
				for(TaskField taskField:configTaskTuban_tmp.getTaskFields()){
					if(taskField.f_fieldname.equals("f_id")){
						taskId = (String) taskField.getValue();
						count++;
					}else if(taskField.f_fieldname.equals("f_xzqdm")){
						taskField.setValue(xzqdmBuf.toString());
						count++;
					}else if(taskField.f_fieldname.equals("f_xzqmc") || taskField.f_fieldname.equals("f_zlwz") ){
						taskField.setValue(xzqmcBuf.toString());
						count++;
					}else if(taskField.f_fieldname.equals("f_xzqdmsys") ){
						taskField.setValue(xzqdmSysBuf.toString());
						count++;
					}
					if(count == 5){
						break;
					}
				}
				boolean bCopyDrone = false;
				// Drone records are copied only when logged in online with a network; otherwise
				// the conversion goes on with bCopyDrone false. This step comes before the insert,
				// so a failed copy returns before this method writes the target record.
				if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
					if (copyDrone(gallery.getId(), taskId, error)) {
						bCopyDrone = true;
					} else {
						ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
						return;
					}
				}
				// The target config is parsed again, as in checkWorkArea, and the last key of the
				// map supplies the table name for the data manager.
				Map<ConfigTaskInfo,List<TaskField>> mapConfigInfos = ParserConfigTaskManager.getInstance().getConfigInfos(bizInfo.locaDbpath);
				if(mapConfigInfos == null || mapConfigInfos.size() ==0){ //没解析出来
					ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败:"+error.toString());
					return;
				}
				ConfigTaskInfo tmpInfo = null;
				Iterator<ConfigTaskInfo> iterator = mapConfigInfos.keySet().iterator();
				while (iterator.hasNext()){
					tmpInfo = iterator.next();
				}

				// The data manager is built with the converted record's own field list, so the
				// insert and any later update use those columns.
				ConfigTaskDataManager dataMgr = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, bizInfo.locaDbpath,tmpInfo.f_tablename, configTaskTuban_tmp.getTaskFields());
				if(dataMgr.insertData(configTaskTuban_tmp, error)){
					if(Task2TaskUtil.copyAndSaveMediasfromGallery2Config(gallery.getId(), tmpInfo, configTaskTuban_tmp,bCopyDrone, error)){
						// The record counts as finished only if every non-nullable varchar,
						// geometry or text field is non-empty and every non-nullable blob is
						// non-null; other field types are not checked. An unfinished record still
						// reports success and leaves this screen.
						boolean isFinish = true;
						for(TaskField taskField:configTaskTuban_tmp.getTaskFields()){
							if(taskField.f_nullable == 0){
								if(taskField.f_fieldtype.equals("varchar") || taskField.f_fieldtype.equals("geometry")|| taskField.f_fieldtype.equals("text")){
									if(TextUtils.isEmpty((String)taskField.getValue())){
										isFinish = false;
										break;
									}
								}else if(taskField.f_fieldtype.equals("blob")){
									if(taskField.getValue() == null){
										isFinish = false;
										break;
									}
								}
							}
						}
						if(!isFinish){//该任务未完成
							ToastUtil.showMsg(mContext, "成功!");
							backBtnClick(); //返回
							return ;
						}
						// A finished record gets f_status 3 only when the target database holds
						// media for its f_id. Otherwise it keeps the status the converter gave it.
						List<Media> medias = dataMgr.selectMedias("f_galleryid = ?", new String[]{taskId}, null, null, error);
						if(CollectionUtil.isNotEmpty(medias)){
							//设置状态为已完成 ==3
							for(TaskField taskField:configTaskTuban_tmp.getTaskFields()){
								if(taskField.f_fieldname.equals("f_status")){
									taskField.setValue(3); 
									break;
								}
							}
							dataMgr.updateData(configTaskTuban_tmp,"f_id=?",new String[]{taskId});
						}
						ToastUtil.showMsg(mContext, "成功!");
					}else{
						ToastUtil.showMsg(mContext, error.toString());
					}
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
				// Reached after the insert or media toast, whether those steps succeeded or
				// failed; a null conversion instead returns and keeps this screen open.
				backBtnClick(); //返回
			}else{ //失败
				return;
			}
		}else if(taskPrj != null && gallery != null){ //云调查任务转换
			// In this mode taskPrj must be a TaskDczfPrj and gallery a TaskDczfTb. Any other pair
			// is refused.
			if(!(taskPrj instanceof TaskDczfPrj) || !(gallery instanceof TaskDczfTb)){
				ToastUtil.showMsg(mContext, "该两种类型目前不支持互转!");
				return;
			}
			// From here the steps match the gallery mode, with taskDczf2ConfigTask as the
			// converter and the gallery's id as the drone and media source.
			ConfigTaskTuban configTaskTuban_tmp = Task2TaskUtil.taskDczf2ConfigTask((TaskDczfPrj)taskPrj, (TaskDczfTb)gallery, bizInfo, error);
			if(configTaskTuban_tmp != null){
				String taskId = null;
                int count = 0;
				for(TaskField taskField:configTaskTuban_tmp.getTaskFields()){
					if(taskField.f_fieldname.equals("f_id")){
						taskId = (String) taskField.getValue();
                        count++;
                    }else if(taskField.f_fieldname.equals("f_xzqdm")){
						taskField.setValue(xzqdmBuf.toString());
                        count++;
                    }else if(taskField.f_fieldname.equals("f_xzqmc") || taskField.f_fieldname.equals("f_zlwz") ){
                        taskField.setValue(xzqmcBuf.toString());
                        count++;
                    }else if(taskField.f_fieldname.equals("f_xzqdmsys") ){
                        taskField.setValue(xzqdmSysBuf.toString());
                        count++;
                    }
                    if(count == 5){
                        break;
                    }
                }
				boolean bCopyDrone = false;
				if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
					if (copyDrone(gallery.getId(), taskId, error)) {
						bCopyDrone = true;
					} else {
						ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
						return;
					}
				}
				Map<ConfigTaskInfo,List<TaskField>> mapConfigInfos = ParserConfigTaskManager.getInstance().getConfigInfos(bizInfo.locaDbpath);
				if(mapConfigInfos == null || mapConfigInfos.size() ==0){ //没解析出来
					ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败:"+error.toString());
					return;
				}
				ConfigTaskInfo tmpInfo = null;
				Iterator<ConfigTaskInfo> iterator = mapConfigInfos.keySet().iterator();
				while (iterator.hasNext()){
					tmpInfo = iterator.next();
				}

				ConfigTaskDataManager dataMgr = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, bizInfo.locaDbpath,tmpInfo.f_tablename, configTaskTuban_tmp.getTaskFields());
				if(dataMgr.insertData(configTaskTuban_tmp, error)){
					if(Task2TaskUtil.copyAndSaveMediasfromGallery2Config(gallery.getId(), tmpInfo, configTaskTuban_tmp,bCopyDrone, error)){
                        boolean isFinish = true;
                        for(TaskField taskField:configTaskTuban_tmp.getTaskFields()){
                            if(taskField.f_nullable == 0){
                                if(taskField.f_fieldtype.equals("varchar") || taskField.f_fieldtype.equals("geometry")|| taskField.f_fieldtype.equals("text")){
                                    if(TextUtils.isEmpty((String)taskField.getValue())){
                                        isFinish = false;
                                        break;
                                    }
                                }else if(taskField.f_fieldtype.equals("blob")){
                                    if(taskField.getValue() == null){
                                        isFinish = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if(!isFinish){//该任务未完成
                            ToastUtil.showMsg(mContext, "成功!");
                            backBtnClick(); //返回
                            return ;
                        }
                        List<Media> medias = dataMgr.selectMedias("f_galleryid = ?", new String[]{taskId}, null, null, error);
						if(CollectionUtil.isNotEmpty(medias)){
							//设置状态为已完成 ==3
							for (TaskField taskField : configTaskTuban_tmp.getTaskFields()) {
								if (taskField.f_fieldname.equals("f_status")) {
									taskField.setValue(3);
									break;
								}
							}
							dataMgr.updateData(configTaskTuban_tmp, "f_id=?", new String[]{taskId});
						}
						ToastUtil.showMsg(mContext, "成功!");
					}else{
						ToastUtil.showMsg(mContext, error.toString());
					}
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
				backBtnClick(); //返回
			}else{ //失败
				return;
			} 
		}else if(configTaskInfo != null && configTaskTuban != null){ //配置任务互转
			// A config source reads no f_id here, so the scan stops at four matches and the new
			// record's id stays as the converter set it.
			ConfigTaskTuban configTaskTuban_tmp = Task2TaskUtil.configTask2ConfigTask(configTaskTuban, bizInfo, error);
			if(configTaskTuban_tmp != null){ //转换成功
				int count = 0;
				for(TaskField taskField:configTaskTuban_tmp.getTaskFields()){
					if(taskField.f_fieldname.equals("f_xzqdm")){
						taskField.setValue(xzqdmBuf.toString());
						count++;
					}else if(taskField.f_fieldname.equals("f_xzqmc") || taskField.f_fieldname.equals("f_zlwz") ){
						taskField.setValue(xzqmcBuf.toString());
						count++;
					}else if(taskField.f_fieldname.equals("f_xzqdmsys") ){
						taskField.setValue(xzqdmSysBuf.toString());
						count++;
					}
					if(count == 4){
						break;
					}
				}

				boolean bCopyDrone = false;
				if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
					// Drone records are copied between the two config records by their f_id
					// values.
					if (copyConfigTaskDrone(configTaskInfo, configTaskTuban, configTaskTuban_tmp)) {
						bCopyDrone = true;
					} else {
						ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
						return;
					}
				}

				Map<ConfigTaskInfo,List<TaskField>> mapConfigInfos = ParserConfigTaskManager.getInstance().getConfigInfos(bizInfo.locaDbpath);
				if(mapConfigInfos == null || mapConfigInfos.size() ==0){ //没解析出来
					ToastUtil.showMsg(mContext, "转换失败,获取任务数据失败:"+error.toString());
					return;
				}
				ConfigTaskInfo tmpInfo = null;
				Iterator<ConfigTaskInfo> iterator = mapConfigInfos.keySet().iterator();
				while (iterator.hasNext()){
					tmpInfo = iterator.next();
				}

				ConfigTaskDataManager dataMgr = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, bizInfo.locaDbpath,tmpInfo.f_tablename, configTaskTuban_tmp.getTaskFields());
				if(dataMgr.insertData(configTaskTuban_tmp, error)){
					// This mode has no completeness or status step; media are copied from the
					// source config database to the target.
					if(Task2TaskUtil.copyAndSaveMediasforConfig(configTaskInfo,configTaskTuban, tmpInfo, configTaskTuban_tmp,bCopyDrone, error)){
						ToastUtil.showMsg(mContext, "成功!");
					}else{
						ToastUtil.showMsg(mContext, error.toString());
					}
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
			}else{ //失败
				return;
			}
			// Only reached after a non-null conversion, so a failed conversion stays on this
			// screen without a toast.
			backBtnClick(); //返回
		}else{ //错误情况
			return;
		}
	}
	
	/**
	 * 互转任务数据，包括任务数据，图斑数据，媒体文件数据等
	 * 
	 * @param biz 要转成的任务类型
	 */
	private void taskBizToOther(TaskBiz biz){
		boolean bCopyDrone;
		if("2".equals(biz.getId())){ //转化为流程跟踪(无证办事)
			if(gallery == null){
				ToastUtil.showMsg(mContext, "转化任务错误!");
				return;
			}
			// Converters return a two-element array with the project at index 0 and the shape
			// record at index 1, or null with error filled.
			Object[] prjAndTb = Task2TaskUtil.gallery2TaskWjbs(gallery, error);
			if(prjAndTb == null){
				ToastUtil.showMsg(mContext, error.toString());
				return;
			}
			TaskWjbsPrj prj = (TaskWjbsPrj)prjAndTb[0];
			TaskWjbsTb tb = (TaskWjbsTb)prjAndTb[1];
			bCopyDrone = false;
			if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
				// The drone copy targets the new shape record's id, taken from the converted tb
				// before anything is saved.
				if (copyDrone(gallery.getId(), tb.getId(), error)) {
					bCopyDrone = true;
				} else {
					ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
					return;
				}
			}

			boolean saveRet = TaskDao.getInstance(mContext).saveWjbsPrj(prj, error);
			if (!saveRet) {
				ToastUtil.showMsg(mContext, error.toString());
			}else{
				if(TaskDao.getInstance(mContext).saveWjbsTb(tb,error)){
					if(Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb,bCopyDrone, error)){
						ToastUtil.showMsg(mContext, "成功!");
					}
				}
			}
		} else if("3".equals(biz.getId())){ //扫街巡查(日常巡查)
			// Types "3" and "4" share one converter, told apart by the type string, which it also
			// stamps on the record as its biz id.
			Object[] prjAndTb = Task2TaskUtil.gallery2TaskXcjg(gallery,"3", error);
			if (prjAndTb != null) {
				TaskXcJgPrj prj = (TaskXcJgPrj) prjAndTb[0];
				TaskXcJgTb tb = (TaskXcJgTb) prjAndTb[1];
				bCopyDrone = false;
				if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
					if (copyDrone(gallery.getId(), tb.getId(), error)) {
						bCopyDrone = true;
					} else {
						ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
						return;
					}
				}
				// Types "3" and "4" are built by the same converter but saved through different
				// DAO methods.
				boolean saveRet = TaskDao.getInstance(mContext).insertRcxcPrjToDb(prj, error);
				if (!saveRet) {
					ToastUtil.showMsg(mContext, error.toString());
				} else {
					if (TaskDao.getInstance(mContext).insertRcxcTbToDb(tb,error)) {
						if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb,bCopyDrone, error)) {
							ToastUtil.showMsg(mContext, "成功!");
						}
					}
				}
			} else {
				ToastUtil.showMsg(mContext, error.toString());
			}
		} else	if("4".equals(biz.getId())){  //项目建设(项目)
			Object[] prjAndTb = Task2TaskUtil.gallery2TaskXcjg(gallery,"4", error);
			if (prjAndTb != null) {
				TaskXcJgPrj prj = (TaskXcJgPrj) prjAndTb[0];
				TaskXcJgTb tb = (TaskXcJgTb) prjAndTb[1];
				bCopyDrone = false;
				if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
					if (copyDrone(gallery.getId(), tb.getId(), error)) {
						bCopyDrone = true;
					} else {
						ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
						return;
					}
				}
				boolean saveRet = TaskDao.getInstance(mContext).saveXmjgPrj(prj,error);
				if (!saveRet) {
					ToastUtil.showMsg(mContext, error.toString());
				} else {
					if (TaskDao.getInstance(mContext).saveXmjgTb(tb,error)) {
						if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb,bCopyDrone, error)) {
							ToastUtil.showMsg(mContext, "成功!");
						}
					}
				}
			} else {
				ToastUtil.showMsg(mContext, error.toString());
			}
		} else if("5".equals(biz.getId())){ //巡防警保
			Object[] prjAndTb = Task2TaskUtil.gallery2TaskXfjb(gallery, error);
			if (prjAndTb != null) {
				TaskXfjbPrj prj = (TaskXfjbPrj) prjAndTb[0];
				TaskXfjbTb tb = (TaskXfjbTb) prjAndTb[1];
				bCopyDrone = false;
				if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
					if (copyDrone(gallery.getId(), tb.getId(), error)) {
						bCopyDrone = true;
					} else {
						ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
						return;
					}
				}
				boolean saveRet = TaskDao.getInstance(mContext).insertXfjbPrj(prj,error);
				if (!saveRet) {
					ToastUtil.showMsg(mContext, error.toString());
				} else {
					if (TaskDao.getInstance(mContext).saveXfjbTb(tb,error)) {
						if (Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb,bCopyDrone, error)) {
							ToastUtil.showMsg(mContext, "成功!");
						}
					}
				}
			} else {
				ToastUtil.showMsg(mContext, error.toString());
			}
		} else if("6".equals(biz.getId())){
			// Service records are converted and saved without a drone or media step.
			if(serviceRoot != null){ //服务管理to云调查
				Object[] prjAndTb = Task2TaskUtil.cloudServiceRoot2TaskXmjg(serviceRoot, error);
				if(prjAndTb != null){
					TaskDczfPrj prj = (TaskDczfPrj)prjAndTb[0];
					TaskDczfTb tb  = (TaskDczfTb)prjAndTb[1];
					if(TaskDao.getInstance(mContext).saveDczfPrj(prj, true, error)){
						if(TaskDao.getInstance(mContext).insertDczfTb(tb, true, error)){
							ToastUtil.showMsg(mContext, "成功!");
						}
					}else{
						ToastUtil.showMsg(mContext, error.toString());
					}
					backBtnClick(); //返回
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
			}else if(configTaskInfo != null && configTaskTuban != null){
				Object[] prjAndTb = Task2TaskUtil.configTask2TaskDczf(configTaskInfo, configTaskTuban, error);
				if(prjAndTb != null){
					TaskDczfPrj prj = (TaskDczfPrj)prjAndTb[0];
					TaskDczfTb tb  = (TaskDczfTb)prjAndTb[1];
					bCopyDrone = false;
					if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
						// Config sources copy drone records from the config record's f_id to the
						// new shape record's id.
						if (copyConfigTaskDrone(configTaskInfo, configTaskTuban, tb.getId())) {
							bCopyDrone = true;
						} else {
							ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
							return;
						}
					}

					if(TaskDao.getInstance(mContext).saveDczfPrj(prj, true, error)){
						if(TaskDao.getInstance(mContext).insertDczfTb(tb, true, error)
								&& Task2TaskUtil.copyAndSaveMediasfromConfig2Gallery(tb, configTaskInfo, configTaskTuban,bCopyDrone, error)){
							ToastUtil.showMsg(mContext, "成功!");
						} else// 将刚刚插入的云调查数据删除（prj 和 tb都删除）
						{
							// If the shape record or its media fail after the project was saved,
							// both are deleted by project id and biz id.
							TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), error);
							ToastUtil.showMsg(mContext, error.toString());
						}
					}else{
						ToastUtil.showMsg(mContext, error.toString());
					}
					backBtnClick(); //返回
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
			}else if(taskPrj != null){ //只支持类型"1"的任务转云调查
				if(!"1".equals(taskPrj.getBizId())){
					ToastUtil.showMsg(mContext, "该两种类型目前不支持互转!");
					return;
				}
				// The project and its gallery are both passed, and the gallery's id is the drone
				// and media source.
				Object[] prjAndTb = Task2TaskUtil.taskYbrw2TaskXmjg(taskPrj, gallery, error);
				if(prjAndTb != null){
					TaskDczfPrj prj = (TaskDczfPrj)prjAndTb[0];
					TaskDczfTb tb  = (TaskDczfTb)prjAndTb[1];
					bCopyDrone = false;
					if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
						if (copyDrone(gallery.getId(), tb.getId(), error)) {
							bCopyDrone = true;
						} else {
							ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
							return;
						}
					}
					if(TaskDao.getInstance(mContext).saveDczfPrj(prj, true, error)){
						if(TaskDao.getInstance(mContext).insertDczfTb(tb, true, error)
								&& Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb,bCopyDrone, error)) {
							ToastUtil.showMsg(mContext, "成功!");
						}
					}else{
						ToastUtil.showMsg(mContext, error.toString());
					}
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
			}else{ //云调查to云调查
				Object[] prjAndTb = Task2TaskUtil.gallery2TaskDczf(gallery, error);
				if(prjAndTb != null){
					TaskDczfPrj prj = (TaskDczfPrj)prjAndTb[0];
					TaskDczfTb tb  = (TaskDczfTb)prjAndTb[1];
					bCopyDrone = false;
					if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
						if (copyDrone(gallery.getId(), tb.getId(), error)) {
							bCopyDrone = true;
						} else {
							ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
							return;
						}
					}
					// Here a failed project save returns at once, without going back.
					boolean isSave = TaskDao.getInstance(mContext).saveDczfPrj(prj, true, error);
					if(!isSave){
						ToastUtil.showMsg(mContext, error.toString());
						return;
					}
					if(TaskDao.getInstance(mContext).insertDczfTb(tb, true, error)
							&& Task2TaskUtil.copyAndSaveMedias(gallery.getId(), tb,bCopyDrone, error)) {
						ToastUtil.showMsg(mContext, "成功!");
					}
					backBtnClick(); //返回
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
			}
		}else if("-1".equals(biz.getId())){  //转化为云调查
			// Target "-1" converts the source into a gallery record stored through
			// saveOrUpdateGallery.
			if(serviceRoot != null){ //在线的服务管理
				Gallery gallery_tmp = Task2TaskUtil.cloudServiceRoot2Gallery(serviceRoot, error);
				if(gallery_tmp != null){ //转换成功
					if(TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery_tmp, true, error)){
						ToastUtil.showMsg(mContext, "成功!");
					}else{
						ToastUtil.showMsg(mContext, error.toString());
					}
					backBtnClick(); //返回
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
			}else if(configTaskInfo != null && configTaskTuban != null){ //配置任务
				Gallery gallery_tmp = Task2TaskUtil.configTask2Gallery(configTaskTuban, error);
				if( gallery_tmp != null){
					bCopyDrone = false;
					if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
						if (copyConfigTaskDrone(configTaskInfo, configTaskTuban, gallery_tmp.getId())) {
							bCopyDrone = true;
						} else {
							ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
							return;
						}
					}

					if(TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery_tmp, true, error)){
						if(Task2TaskUtil.copyAndSaveMediasfromConfig2Gallery(gallery_tmp, configTaskInfo, configTaskTuban,bCopyDrone,error)){
							ToastUtil.showMsg(mContext, "成功!");
						}else{
							TaskDao.getInstance(mContext).deleteGalleryByID(gallery_tmp.getId(), error);//如果保存失败了删除
							ToastUtil.showMsg(mContext, error.toString());
						}
					}
					backBtnClick(); //返回
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
			}else if(taskPrj != null){
				Gallery gallery_tmp = null;
				// A project of type "6" returns right after its own save and back step. Types "5",
				// "3", "4", "2" and "1" only pick a converter here and share the block below, and
				// each cast expects taskPrj and gallery to be the project and shape classes for
				// that biz id.
				if("6".equals(taskPrj.getBizId())){ //云调查 to 云调查
					gallery_tmp = Task2TaskUtil.taskDczf2Gallery((TaskDczfPrj)taskPrj, (TaskDczfTb)gallery, error);
					if(gallery_tmp != null ){
						bCopyDrone = false;
						if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
							if (copyDrone(gallery.getId(), gallery_tmp.getId(), error)) {
								bCopyDrone = true;
							} else {
								ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
								return;
							}
						}
						if(!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery_tmp, true, error)){
							ToastUtil.showMsg(mContext, error.toString());
						}else{
							if(Task2TaskUtil.copyAndSaveMedias(gallery.getId(), gallery_tmp,bCopyDrone, error)){
								ToastUtil.showMsg(mContext, "成功!");
							}
						}
						backBtnClick(); //返回
						return;
					}
				}else if("5".equals(taskPrj.getBizId())){ //巡防警保to云调查
					gallery_tmp = Task2TaskUtil.taskXfjb2Gallery((TaskXfjbPrj)taskPrj, (TaskXfjbTb)gallery, error);
				}else if("3".equals(taskPrj.getBizId())||"4".equals(taskPrj.getBizId())){ //巡查监管/项目建设to云调查
					gallery_tmp = Task2TaskUtil.taskXcjg2Gallery((TaskXcJgPrj)taskPrj, (TaskXcJgTb)gallery, error);
				}else if("2".equals(taskPrj.getBizId())){  //流程跟踪 to 云调查
					gallery_tmp = Task2TaskUtil.taskWjbs2Gallery((TaskWjbsPrj)taskPrj, (TaskWjbsTb)gallery, error);
				}else if("1".equals(taskPrj.getBizId())){
					gallery_tmp = Task2TaskUtil.taskYbrw2Gallery(gallery, error);
				}else{
					// Any other biz id returns with no toast.
					return;
				}
				// This shared block does not call backBtnClick, so these conversions stay on this
				// screen.
				if(gallery_tmp != null ){
					bCopyDrone = false;
					if(mApp.isOnlineLogin()&&ConnectUtil.isNetworkConnected(mContext)) {
						if (copyDrone(gallery.getId(), gallery_tmp.getId(), error)) {
							bCopyDrone = true;
						} else {
							ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + error.toString());
							return;
						}
					}
					if(!TaskDao.getInstance(mContext).saveOrUpdateGallery(gallery_tmp, true, error)){
						ToastUtil.showMsg(mContext, error.toString());
					}else{
						if(Task2TaskUtil.copyAndSaveMedias(gallery.getId(), gallery_tmp,bCopyDrone, error)){
							ToastUtil.showMsg(mContext, "成功!");
						}
					}
				}else{
					ToastUtil.showMsg(mContext, error.toString());
				}
			}else{ //错误情况
				ToastUtil.showMsg(mContext, "转化任务错误!");
			}
		}
	}

	/**
	 * Copies drone flight results from one config record to another, keyed by each record's f_id.
	 * It returns false for a null argument or when copyFlyResults fails. If the source has no
	 * media, or none of a drone type, nothing is copied and it returns true.
	 */
	private boolean copyConfigTaskDrone(ConfigTaskInfo config,ConfigTaskTuban sourceTuban, ConfigTaskTuban nowtuban) {
		if(config == null || sourceTuban == null || nowtuban == null){
			return false;
		}

		String sourceCopyId = null;
		for(TaskField taskField:sourceTuban.getTaskFields()){
			if(taskField.f_fieldname.equals("f_id")){
				sourceCopyId = (String) taskField.getValue();
				break;
			}
		}

		String nowCopyId =null;
		for(TaskField taskField:nowtuban.getTaskFields()){
			if(taskField.f_fieldname.equals("f_id")){
				nowCopyId =(String) taskField.getValue();
				break;
			}
		}

		// The source database is found by looking up config.f_bizid in the lower config list, and
		// it is read with the source record's own field list.
		LownerConfigInfo bizInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(config.f_bizid);
		ConfigTaskDataManager dataMgr = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, bizInfo.locaDbpath,config.f_tablename, sourceTuban.getTaskFields());
		List<Media> allMedis= dataMgr.selectMedias(" f_galleryid = ?",new String[]{sourceCopyId},null,null,error);
		if(CollectionUtil.isEmpty(allMedis)){
			return true;
		}

		boolean bContainer = false;
		for(Media temp : allMedis){
			// 5、4为飞行器采集的媒体类型
			if(temp.getType() == 5 || temp.getType() == 4){
				bContainer = true;
				break;
			}
		}

		if(!bContainer){ //不包含有飞行数据 表明该任务数据源不包含飞行器采集的数据 忽略数据
			return true;
		}else{
			return mApp.getSurveyLogic().copyFlyResults(sourceCopyId,nowCopyId,error);
		}
	}

	/**
	 * Same check as the overload above, but the target is a plain record id, used when a config
	 * record becomes a gallery or a cloud shape record.
	 */
	private boolean copyConfigTaskDrone(ConfigTaskInfo config,ConfigTaskTuban sourceTuban, String galleryId) {
		if(config == null || sourceTuban == null || galleryId == null){
			return false;
		}

		String copyid = null;
		for(TaskField taskField:sourceTuban.getTaskFields()){
			if(taskField.f_fieldname.equals("f_id")){
				copyid = (String) taskField.getValue();
				break;
			}
		}

		LownerConfigInfo bizInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(config.f_bizid);
		ConfigTaskDataManager dataMgr = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, bizInfo.locaDbpath,config.f_tablename, sourceTuban.getTaskFields());
		List<Media> allMedis= dataMgr.selectMedias(" f_galleryid = ?",new String[]{copyid},null,null,error);
		if(CollectionUtil.isEmpty(allMedis)){
			return true;
		}

		boolean bContainer = false;
		for(Media temp : allMedis){
			// 5、4为飞行器采集的媒体类型
			if(temp.getType() == 5 || temp.getType() == 4){
				bContainer = true;
				break;
			}
		}
		if(!bContainer){ //不包含有飞行数据 表明该任务数据源不包含飞行器采集的数据 忽略数据
			return true;
		}else{
			return mApp.getSurveyLogic().copyFlyResults(copyid,galleryId,error);
		}
	}

	/**
	 * 无人机记录挂接
	 * @param sourceId
	 */
	private boolean copyDrone(String sourceId,String targetId,StringBuffer error) {
		if (TextUtils.isEmpty(sourceId)) {
			return false;
		}

		List<Media> sList = new ArrayList<>();
		boolean bContainer = false;
		if(TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), sList,error)){
			for(Media temp : sList){
				// 5、4为飞行器采集的媒体类型
				if(temp.getType() == 5 || temp.getType() == 4){
					bContainer = true;
					break;
				}
			}
		}
		if(!bContainer){ //不包含有飞行数据 表明该任务数据源不包含飞行器采集的数据 忽略数据
			return true;
		}else{
			return mApp.getSurveyLogic().copyFlyResults(sourceId,targetId,error);
		}
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
	}
	
}
