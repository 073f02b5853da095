package com.garralin.cloudquery_leader.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	private ViewGroup snapDetailLayout;

	private List<Media> medias = new ArrayList<Media>();

	//图斑
	private LocalVectorDataSource m_vdsPolygon = null;//图斑数据源
	private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();//方向标记点
	private CloudIdReceiver cloudResultReciver;
	private GalleryDelReceiver mGalleryDelReceiver;

	private Gallery gallery;
	private TaskLzgdTb showLzgdTb;//当前显示的历史耕地图斑
	private boolean isLzgdFwChange;//历史耕地范围修改标志
	private TaskJflzFw showJflzFw;//当前显示的弃建利用范围信息

	private boolean mIsDeleted = false;

	// 图斑被删除时标记当前页面已删除
	class GalleryDelReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing extra defaults to true, so the broadcast is treated as an add and ignored.
			boolean isAdd = intent.getBooleanExtra("isAdd", true);
			
			if(isAdd){
				return;
			}
		    
			List<String> taskIds = intent.getStringArrayListExtra("taskIds");
			
			// Only a deletion that lists this page's gallery id marks the page deleted; missing
			// extras or no gallery leave the flag unchanged.
			if(null!=taskIds && null!=gallery && null!=gallery.getId()&& taskIds.contains(gallery.getId())){
				mIsDeleted = true;
			}
			
		}
	};
	// 底部操作面板是否显示
	private boolean showBottomAction = false;
	// 任务基本信息模块
	private BaseJbxxFragment jbxxFragment;
	// 情况描述模块
	private BaseWithAudioFragment situationFragment;
	// 实景照片模块
	private BasePhotoFragment photoFragment;
	// 弃建利用围赎信息鉴定模块
	private JFLZWyxxFzFragment jflzWyxxFzFragment;
	// 历史围赎信息鉴定模块
	private LZGDWyxxFzFragment lzgdWyxxFzFragment;

	//播放视频图斑
	private Marker playingVideoMaker;

	private GpsUtils.OnSatelliteListener mOnSatelliteListener;
	private GpsUtils mGpsUtils;

	@Override
	public void destroyLayout() {
		// Reset so a reopened page does not start as deleted or with the bottom panel shown.
		mIsDeleted = false;
		showBottomAction = false;

		if (null != snapDetailLayout) {
			mUiContainer.removeView(snapDetailLayout);
			snapDetailLayout = null;
			// This assumes the polygon data source exists whenever the detail layout does.
			m_vdsPolygon.clear();
 			arrowMarkers.clear();
			playingVideoMaker = null;
			this.medias.clear();
		}

		if(mGpsUtils != null && mOnSatelliteListener != null) {
			mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
		}

		if (mGpsUtils != null) {
			mGpsUtils.removeSatelliteListener();
		}

		if (cloudResultReciver != null) {
			// Unregistering an already unregistered receiver throws, so the field is nulled to
			// make a second destroy skip this.
			mContext.unregisterReceiver(cloudResultReciver);
			cloudResultReciver = null;
		}
		if(mGalleryDelReceiver!=null){
			mContext.unregisterReceiver(mGalleryDelReceiver);
			mGalleryDelReceiver=null;
		}
		// Cleared again outside the block so the list is empty even when no layout was built.
		medias.clear();
		// Stop failures are ignored so the remaining teardown still runs.
		try {
			AudioPlayer.stop();
		} catch (Exception e) {
		}

		showLzgdTb = null;
		isLzgdFwChange = false;
		showJflzFw = null;

		jbxxFragment = null;
		situationFragment = null;
		photoFragment = null;
		jflzWyxxFzFragment = null;
		lzgdWyxxFzFragment = null;

		((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10.0F), DensityUtil.dip2px(mContext, 60.0F)));
	}

	/**
	 * Does nothing when no gallery is set.
	 */
	public void focusAndZoomToGallery() {
		if (null != gallery) {
			focusAndZoomToGalleryShape(gallery);
		}
	}

	// 获取该页面跟属性页面关联的图斑id
	public String getGalleryId() {

		// Null when no gallery is shown.
		String id = null;

		if (null != gallery) {
			id = gallery.getId();
		}

		return id;
	}

	@Override
	public boolean isVisible() {

		// False when the layout has not been built.
		if (null != snapDetailLayout
				&& snapDetailLayout.getVisibility() == View.VISIBLE) {
			return true;
		}

		return false;
	}

	@Override
	public void hiddenLayout() {
		if (null != snapDetailLayout) {
			// Hiding keeps the view and all state; only destroyLayout releases them.
			snapDetailLayout.setVisibility(View.GONE);
		}
	}
}
