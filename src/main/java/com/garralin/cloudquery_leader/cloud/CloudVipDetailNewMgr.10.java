package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseLayout {
	private TextView tv_cloud_num;  //云图任务标签，编号
	private TextView tv_cloud_type; //云图任务类型
	private CloudService mBasicCloudService;//当前展示的basic任务
	private CloudMod mCloudMod;//界面模式
	private Button btn_share_oper;//操作按钮：接收移交
	private CloudServiceRoot mCloudServiceRoot; //分享信息
	private View shareView;//分享布局
	private String mGalleryName;//动态图集模式专属，任务标签name
	private boolean mCanAccept;//从分享信息中获取，当前用户可以接收数据
	private boolean mCanCancel;//从分享信息中获取，当前用户可以取消分享
	private String mShareId; //移交信息id
	String mChatMsgId;
	
	private MapPos mCenterPos;
	private float mZoomLevel;
	public VectorLayer m_layerPolygon = null;
	public VectorLayer m_layerPoint = null;
	
	StringBuffer mStrErr = new StringBuffer();
	
	private boolean mNeedAdvJbntbh;
	
	private List<CloudAnalyseEntity> professionAnalyzeEntityList;
	private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList;
	private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;
	private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;
	private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;
	private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;
	private List<CloudAnalyseEntity> aggregateAnalyzeEntityList;
	private List<CloudAnalyseEntity> analyzeList;
    private int selAnalyzeTypeIndex;
	
	public void setData(CloudServiceRoot root, CloudService basicCloudService, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String chatMsgId){
		this.mCloudServiceRoot = root;
		this.mBasicCloudService = basicCloudService;
		this.mCloudMod = cloudMod;
		this.mGalleryName = galleryName;
		this.mCanAccept = canAccept;
		this.mCanCancel = canCancel;
		this.mShareId = shareId;
		this.mChatMsgId = chatMsgId;
		if (basicCloudService != null) {
			if (this.mCloudMod == CloudMod.Normal) {
				if (mBasicCloudService.tag.contains("高级查询")) {
					tv_cloud_type.setText("高级查询");
				} else {
					tv_cloud_type.setText(StringUtil.getString(mBasicCloudService.tag, ""));
				}
				tv_cloud_num.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(mBasicCloudService.bh)) {
					tv_cloud_num.setText("");
				} else {
					if (StringUtil.isNumeric(mBasicCloudService.bh)) {
						int current = Integer.valueOf(mBasicCloudService.bh);
						int last = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr);
						// A numeric bh at least two above the last stored number hides the type
						// and shows bh bare; otherwise it gets an "NO." prefix. With last = 10, bh
						// "12" shows "12" alone, while bh "11" shows "NO.11" beside the type.
						if (current >= last+2) {
							tv_cloud_type.setVisibility(View.GONE);
							tv_cloud_num.setText(mBasicCloudService.bh);
						} else {
							tv_cloud_num.setText("NO."+mBasicCloudService.bh);
						}
					} else {
						tv_cloud_type.setVisibility(View.GONE);
						tv_cloud_num.setText(mBasicCloudService.bh);
					}
				}
			}
			else if (this.mCloudMod == CloudMod.Wy) {
				tv_cloud_num.setVisibility(View.GONE);
				tv_cloud_type.setText("编号："+mBasicCloudService.bh);
			}
			else if (this.mCloudMod == CloudMod.Gallery) {
				// 动态图集
				tv_cloud_type.setVisibility(View.GONE);
				tv_cloud_num.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(mBasicCloudService.bh)){
					tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
				}else{
					tv_cloud_num.setText(mBasicCloudService.bh);
				}
			}
			// The overlay is drawn only when a task is given. A null service leaves the map as it
			// was.
			showOverlay();
		}

		// These lists are reused across calls and must already be created, because clear() is
		// called on them unconditionally. If they were not cleared, a second setData would append
		// to the previous task's entries.
		professionAnalyzeEntityList.clear();
		multiTemporalAnalyzeEntityList.clear();
		aggregateAnalyzeEntityList.clear();

		if(mBasicCloudService != null){
			CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(mBasicCloudService.tag, mApp.getCloudNodeList());
			if(cloudTag != null){
				if(CollectionUtil.isNotEmpty(cloudTag.getItems())){
					boolean dbResult = CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(mBasicCloudService.id,
							mBasicCloudService.state,
							mBasicCloudService.analyzeType_choose,
							mBasicCloudService.analyseEntityList, mApp.getCloudNodeList(), mStrErr);
					if(!dbResult){
						Log.e("haha", "setData: "+mStrErr );
					} else if(CollectionUtil.isNotEmpty(mBasicCloudService.analyseEntityList)){
						// 拆分
						for (CloudAnalyseEntity analyseEntity: mBasicCloudService.analyseEntityList){
							CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseEntity.analyseName, mApp.getCloudNodeList());
							if(queryItem != null) {
								if (cloudTag.getTag().equals(queryItem.getTag())) {
									// Profession analyses skip the "最新影像" entry. The equals call
									// requires showAnalyseName to be non-null here, and the same
									// holds in the grouping loop below.
									if (analyseEntity.mode == 2) { // 专业分析
										if (!analyseEntity.showAnalyseName.equals("最新影像")) {
											professionAnalyzeEntityList.add(analyseEntity);
										}
									} else if (analyseEntity.mode == 3) { //多年度分析
										// Only states 1 and 2 enter the multi-year list, and a
										// later entity with the same analyseName replaces the
										// earlier one, so each name appears once and the last one
										// in analyseEntityList wins.
										if (analyseEntity.state == 1 || analyseEntity.state == 2) {
											CloudAnalyseEntity temp = null;
											for (CloudAnalyseEntity analyseEntity1 : multiTemporalAnalyzeEntityList) {
												if (analyseEntity1.analyseName != null && analyseEntity.analyseName != null) {
													if (analyseEntity1.analyseName.equals(analyseEntity.analyseName)) {
														temp = analyseEntity1;
													}
												}
											}
											if (temp != null) {
												multiTemporalAnalyzeEntityList.remove(temp);
											}
											multiTemporalAnalyzeEntityList.add(analyseEntity);
										}
									} else if (analyseEntity.mode == 4) { // 信息汇聚
										if (analyseEntity.state == 1 || analyseEntity.state == 2) {
											if (!analyseEntity.analyseName.contains("违法用地分析")) {
												// Aggregate entries are added only when
												// mNeedAdvJbntbh is set. Entries whose name contains
												// "违法用地分析" are always left out.
												if (mNeedAdvJbntbh) {
													aggregateAnalyzeEntityList.add(analyseEntity);
												}
											}
										}
									}
								}
							}
						}
						if (multiTemporalAnalyzeEntityList != null) {
							for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
								if (multiTemporalAnalyzeEntityList.get(i).state == 3) {
									multiTemporalAnalyzeEntityList.remove(i);
								}
							}
						}
					}
				}
			}
		}

		// Entities without a cloudQueryItem sort as order 99, which puts them after configured
		// items. Collections.sort is stable, so equal orders keep their insertion order.
		Collections.sort(multiTemporalAnalyzeEntityList, new Comparator<CloudAnalyseEntity>() {
			@Override
			public int compare(CloudAnalyseEntity lhs, CloudAnalyseEntity rhs) {
				int order1 = 99;
				int order2 = 99;
				if (lhs.cloudQueryItem != null) {
					order1 = lhs.cloudQueryItem.getOrder();
				} 
				if (rhs.cloudQueryItem != null) {
					order2 = rhs.cloudQueryItem.getOrder();
				}
				return order1 - order2;
			}
		});
		multiTemporalRemoteAnalyseList.clear();
		multiTemporalLandAnalyseList.clear();
		multiTemporalFarmAnalyseList.clear();
		multiTemporalPlanAnalyseList.clear();
		// 按照 多年影像分析、多年度现状分析、多年度基本农田分析、多年度土地规划分析规定排序
		for (CloudAnalyseEntity analyseEntity: multiTemporalAnalyzeEntityList) {
			if (analyseEntity.showAnalyseName.equals("多年影像")) {
				multiTemporalRemoteAnalyseList.add(analyseEntity);
			}
			if (analyseEntity.showAnalyseName.equals("多年现状")) {
				multiTemporalLandAnalyseList.add(analyseEntity);
			}
			if (analyseEntity.showAnalyseName.equals("多年基本农田")) {
				multiTemporalFarmAnalyseList.add(analyseEntity);
			}
			if (analyseEntity.showAnalyseName.equals("多年土地规划")) {
				multiTemporalPlanAnalyseList.add(analyseEntity);
			}
		}
		analyzeList.clear();
		// Only the first entry of each multi-year group is shown, which after the sort above is
		// the one with the lowest order. With two "多年影像" entries of order 3 and 1, the order 1
		// entry is kept.
		if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
			analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
		}
		if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
			analyzeList.add(multiTemporalLandAnalyseList.get(0));
		}
		if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
			analyzeList.add(multiTemporalFarmAnalyseList.get(0));
		}
		if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
			analyzeList.add(multiTemporalPlanAnalyseList.get(0));
		}
		analyzeList.addAll(professionAnalyzeEntityList);
		analyzeList.addAll(aggregateAnalyzeEntityList);

		// This sort is also stable, so ties keep the order they were added in: multi-year first,
		// then profession, then aggregate.
		Collections.sort(analyzeList, new Comparator<CloudAnalyseEntity>() {
			@Override
			public int compare(CloudAnalyseEntity lhs, CloudAnalyseEntity rhs) {
				int order1 = 99;
				int order2 = 99;
				if (lhs.cloudQueryItem != null) {
					order1 = lhs.cloudQueryItem.getOrder();
				}
				if (rhs.cloudQueryItem != null) {
					order2 = rhs.cloudQueryItem.getOrder();
				}
				/*
				 * 返回负数，左边的对象排在前面
				 * 返回0，不交换位置，维持原位。
				 * 返回正数，右边的对象排在前面
				 */
				return order1 - order2;
			}
		});
        // The first entry is always selected, and isSel is cleared on every other entry, because
        // the entities may keep their flags from an earlier call.
        selAnalyzeTypeIndex = 0;
        for (int index = 0 ;  index < analyzeList.size(); index++) {
            if (index == selAnalyzeTypeIndex) {
                analyzeList.get(index).isSel = true;
            } else {
                analyzeList.get(index).isSel = false;
            }
        }
		// An empty list closes this layout at once, after a "无内容" toast.
		if (analyzeList.size() > 0) {
			refreshDetail(selAnalyzeTypeIndex);
		} else {
			ToastUtil.showMsg(mContext, "无内容");
			backBtnClick();
		}

		// 在这里实现 操作按钮的隐藏和显示 数据的接受和移交
		if (this.mCanCancel || this.mCanAccept) {
			shareView.setVisibility(View.INVISIBLE);
			btn_share_oper.setVisibility(View.VISIBLE);
			if (this.mCanAccept) {
				btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
			} else {
				btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
			}
		}
		else {
			// The share layout is offered only when the task was opened neither from a transfer
			// nor from a chat message.
			if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {
				shareView.setVisibility(View.VISIBLE);
			} else {
				shareView.setVisibility(View.INVISIBLE);
			}
			btn_share_oper.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
	}
	
	@Override
	public void showLayoutFromStack() {
		// When returning from the stack, the saved layers are added to the map again, and the
		// saved center and zoom are restored with a duration of 0.
		addLayout();
		if (null != m_layerPoint) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
		}
		if (null != m_layerPolygon) {
			((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		}
		if (mCenterPos != null) {
			((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
			((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
		}
	}
	
	public void showOverlay(){
		addCloudOverlay();
		focusAndZoomToCloud();
	}
}
