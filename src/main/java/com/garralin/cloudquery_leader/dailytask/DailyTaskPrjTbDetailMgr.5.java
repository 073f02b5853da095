package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.styles.MarkerStyleBuilder;

import app.db2.TaskDao;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements
		View.OnClickListener, BaseFragment.OnKeyBoardLister {
	private boolean mCanCancel;

	// 是否在线预览
	private boolean mIsOnlinePreview;

	private BaseJbxxFragment jbxxFragment;

	private BaseWithAudioFragment situationFragment;

	private BasePhotoFragment photoFragment;

	private TaskLzgdTb taskLzgdTb;

	private JFLZWyxxFzFragment jflzWyxxFzFragment;

	private View view_fg_fz, view_fz_top;

	private View view_fg_detail;

	private View dikuaiImg, view_add_zd;

	private View view_draw_zd;

	private View view_reset_detail;

	private TextView tv_wy_name;

	private TaskPrj taskPrj;

	private TaskJflzFw showJflzFw;

	private Gallery gallery;

	// 该图斑下所有房屋
	private List<TaskJflzFw> jflzFwList = new ArrayList<>();

	private ScrollLayout scrollLayout;

	private LinearLayout photoSnapDetail, wjbsJbxxDetail, wySnapDetail;

	private boolean isShowSituatFG, isShowLzgdFzFG, isShowJbxxFG;

	private boolean isDrawZd;

	private List<Media> medias = new ArrayList<>();

	private ProgressDialog mProgressDialog;
	private StringBuffer error = new StringBuffer();
	private StringBuffer strErr = new StringBuffer();

	private boolean isLzgdFwChange;

	private LinearLayout bottomAction;
	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;

	private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

	/**
	 * 获取当前图斑的中心点
	 */
	private PubDef.GwPoint getGalleryCenter(){
		// Returned with its default values when there is no gallery or no photo point is found.
		PubDef.GwPoint gwPoint = new PubDef.GwPoint();
		if (gallery == null){
			return gwPoint;
		}
		//若存在几何则获取几何中心
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
		if (geoPoints != null){
			// The bound's center is preferred. The manual average below runs only when it is null.
			GeoPoint centerPt = (new GeoBound(geoPoints)).mGeoCenter;
			if (centerPt != null){
				return PubDef.GeoPointToGwPoint(centerPt);
			}
			double dSumLat = 0.f;
			double dSumLon = 0.f;
			for (int i = 0; i < geoPoints.size(); i++) {
				dSumLat += geoPoints.get(i).getLatitudeE6();
				dSumLon += geoPoints.get(i).getLongitudeE6();
			}
			// Averages the E6 integer coordinates, truncates to int, then scales to degrees. For
			// example, E6 latitudes 30000000 and 30000003 sum to 60000003, average 30000001.5,
			// truncate to 30000001 and give 30.000001. An empty list gives NaN, which the int cast
			// turns into 0, so the result is 0.0.
			gwPoint.dLat = ((int)(dSumLat / geoPoints.size())) / 1e6;
			gwPoint.dLon = ((int)(dSumLon / geoPoints.size())) / 1e6;
			return gwPoint;
		}else {
			//无几何信息则获取拍照点作为中心
			List<Media> medias = new ArrayList<>();
			boolean succeed = true;
			// In online preview the in-memory media list is used and the database is not read.
			if (mIsOnlinePreview) {
				medias = this.medias;
			} else {
				succeed = TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error);
			}

			// If loading from the database fails, no photo is tried and the default point is
			// returned.
			if (succeed) {
				for (Media media : medias) {
					// The first type-1 media in list order supplies the center.
					if (media.getType() == 1) {
						gwPoint.dLat = media.getLat();
						gwPoint.dLon = media.getLon();
						return gwPoint;
					}
				}
			}
		}
		return gwPoint;
	}

	/**
	 * Saves any pending local edits first, then fetches house data from the server on a worker
	 * thread and applies it on the UI thread. If a local save fails, it returns before the request
	 * is made.
	 */
	private void getWebJflzFw() {
		// 从服务器端获取房屋数据
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
		}
		mProgressDialog.setTitle("数据获取中");
		mProgressDialog.show();

		// A visible house panel means the open house is the edit target; otherwise the plot info
		// and the gallery are.
		if (view_fg_fz.getVisibility() == View.VISIBLE) {
			// 保存房屋
			if (jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange()) {
				jflzWyxxFzFragment.save(showJflzFw);
				// The media count is read after saving so the state check sees the current photos.
				int count = TaskDao.getInstance(mContext).getMediaCountByGalleryId2(showJflzFw.getId(), strErr);
				Constant.checkTaskTbStateAfterInfoChange(showJflzFw, taskPrj, count);
				if (!TaskDao.getInstance(mContext).saveLzgdTb(showJflzFw, true, strErr)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
					return;
				}
				isLzgdFwChange = true;
			}

			if (jbxxFragment.checkChange()) {
				// 保存基本信息
				jbxxFragment.save(taskPrj);
				if (!TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
					return;
				}
			}
		} else {
			if(jbxxFragment.checkChange()) {
				// 保存基本信息
				jbxxFragment.save(taskPrj);
				if (!TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
					return;
				}
			}
			if (situationFragment.checkChange()) {
				// 保存概括信息
				situationFragment.save(gallery);
				if (!TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
					return;
				}
			}
		}
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				boolean success;
				if (view_fg_fz.getVisibility() == View.VISIBLE
						&& taskPrj instanceof TaskJflzPrj) {
					success = mApp.getSurveyLogic().getWebJflzFwById(showJflzFw, (TaskJflzPrj) taskPrj, strErr);
				} else if (gallery instanceof TaskJflzFw
						&& taskPrj instanceof TaskJflzPrj) {
					success = mApp.getSurveyLogic().getWebJflzFwById((TaskJflzFw) gallery,
							(TaskJflzPrj) taskPrj, strErr);
				} else {
					success = false;
				}

				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (success) {
							ToastUtil.showMsgInCenterLong(mContext,
									"同步完成！");
							// The fetched data is written back and handed to the fragments as
							// their origin, so their change checks compare against the synced
							// values.
							if (view_fg_fz.getVisibility() == View.VISIBLE) {
								// 保存房屋
								if (jflzWyxxFzFragment != null) {
									jflzWyxxFzFragment
											.setOrginGallery(showJflzFw);
								}

								if (!TaskDao.getInstance(mContext).saveLzgdTb(showJflzFw, true, strErr)) {
									ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
								}

								if (!TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error)) {
									ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
								}
								jbxxFragment.setOriginPrj(taskPrj);
							} else {
								// 保存基本信息
								if (!TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error)) {
									ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
								}
								jbxxFragment.setOriginPrj(taskPrj);
								// 保存概括信息
								if (!TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error)) {
									ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
								}
								situationFragment.setOrginGallery(gallery);
							}

							// Unless both mpjg and sffz are 1, every house under this plot is
							// deleted locally and the list is emptied. The open house panel is
							// closed first with isDelete false, so it is saved rather than
							// deleted.
							if (((TaskJflzPrj) taskPrj).getMpjg() != 1
									|| ((TaskJflzPrj) taskPrj).getSffz() != 1) {
								if (view_fg_fz.getVisibility() == View.VISIBLE) {
									hideJflzFzFG(false);
								}
								for (TaskJflzFw jflzFw : jflzFwList) {
									if (!TaskDao.getInstance(mContext).delTbById(
											jflzFw.getId(), "7", strErr)) {
										ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败"
												+ strErr);
									}
								}
								jflzFwList.clear();
							}

							// Visibility rules: when mpjg is not 1 and the type is not "FW", only
							// mpjg 2 keeps the field-info tab. Otherwise the add button needs sffz
							// 1 and a closed house panel, the plot image needs sffz 2, and sffz 0
							// hides the tab.
							if (((TaskJflzPrj) taskPrj).getMpjg() != 1
									&& !"FW".equals(((TaskJflzPrj) taskPrj)
											.getType())) {
								if (((TaskJflzPrj) taskPrj).getMpjg() != 2) {
									view_add_zd.setVisibility(View.GONE);
									dikuaiImg.setVisibility(View.GONE);
									wySnapDetail.setVisibility(View.GONE);
								} else {
									view_add_zd.setVisibility(View.GONE);
									dikuaiImg.setVisibility(View.GONE);
									wySnapDetail.setVisibility(View.VISIBLE);
									tv_wy_name.setText("外业信息");
								}
							} else {
								if (((TaskJflzPrj) taskPrj).getSffz() == 1
										&& view_fg_fz.getVisibility() != View.VISIBLE) {
									view_add_zd.setVisibility(View.VISIBLE);
								} else {
									view_add_zd.setVisibility(View.GONE);
								}

								if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
									dikuaiImg.setVisibility(View.VISIBLE);
								} else {
									dikuaiImg.setVisibility(View.GONE);
								}

								if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
									wySnapDetail.setVisibility(View.GONE);
								} else {
									wySnapDetail.setVisibility(View.VISIBLE);
								}
								tv_wy_name.setText("房屋信息");
							}
						} else {
							ToastUtil.showMsgInCenterLong(mContext, "同步失败：" + strErr.toString());
						}

					}
				});
			}
		});
	}

	/**
	 * Closes the house panel and returns to the plot detail view. With isDelete the current house
	 * is deleted; otherwise changed edits are saved. Ends by redrawing the map layer.
	 */
	private void hideJflzFzFG(boolean isDelete) {
		FragmentTransaction transaction;

		if (jflzWyxxFzFragment == null) {
			transaction = supportFragmentManager.m().o(photoFragment);
			transaction.o(jbxxFragment);
		} else {
			jflzWyxxFzFragment.onBackPhotoClick();
			TaskJflzFw curFw = jflzWyxxFzFragment.getTaskLzgdTb();
			boolean flag = isDelete;
			// A house marked isNeedhc is never deleted here. The request falls back to the
			// save-if-changed path.
			if (flag && curFw.isNeedhc()) {
				flag = false;
				ToastUtil.showMsgInCenterLong(mContext, "不可以删除需要核实的房屋");
			}
			if (flag) {
				// 删除数据
				if (!TaskDao.getInstance(mContext).delTbById(curFw.getId(), "7", strErr)) {
					ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
				}
				jflzFwList.remove(curFw);
				showLayerData();
				isLzgdFwChange = true;
			} else if (jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange()) {
				jflzWyxxFzFragment.save(curFw);
				// The media count is read after saving so the state check sees the current photos.
				int count = TaskDao.getInstance(mContext).getMediaCountByGalleryId2(curFw.getId(), strErr);
				Constant.checkTaskTbStateAfterInfoChange(curFw, taskPrj, count);
				if (!TaskDao.getInstance(mContext).saveLzgdTb(curFw, true, strErr)) {
					ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
				}
				isLzgdFwChange = true;
			}
			if (situationFragment instanceof JFLZWyxxFragment) {
				((JFLZWyxxFragment) situationFragment).refreshLzgdTbList();
			}
			transaction = supportFragmentManager.m().o(photoFragment)
					.o(jbxxFragment).o(jflzWyxxFzFragment);
		}
		transaction.u(situationFragment).h();

		// The reset view follows the gallery's flag each time the panel closes.
		if (gallery.isReset()) {
			view_reset_detail.setVisibility(View.VISIBLE);
		} else {
			view_reset_detail.setVisibility(View.GONE);
		}

		if (gallery.getTjState() == 5) {
			ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
		}

		view_fg_detail.setVisibility(View.VISIBLE);
		view_fg_fz.setVisibility(View.GONE);
		view_fz_top.setVisibility(View.GONE);
		photoSnapDetail.setSelected(false);
		wjbsJbxxDetail.setSelected(false);
		wySnapDetail.setSelected(true);

		// The bottom bar is set only while the scroll layout is not in EXIT. Online preview shows
		// the save-share button, mCanCancel shows cancel-share, and otherwise the normal action
		// bar is shown.
		if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
			if (mIsOnlinePreview) {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);

				bottomSaveShareBtn.setVisibility(View.VISIBLE);
				bottomCancelShareBtn.setVisibility(View.GONE);
			} else {
				if (mCanCancel) {
					bottomAction.setVisibility(View.GONE);
					dikuaiImg.setVisibility(View.GONE);

					bottomSaveShareBtn.setVisibility(View.GONE);
					bottomCancelShareBtn.setVisibility(View.VISIBLE);
				} else {
					bottomAction.setVisibility(View.VISIBLE);
					dikuaiImg.setVisibility(View.GONE);

					bottomSaveShareBtn.setVisibility(View.GONE);
					bottomCancelShareBtn.setVisibility(View.GONE);
					view_add_zd.setVisibility(View.VISIBLE);
					view_draw_zd.setVisibility(View.GONE);
				}
			}
		}

		// These flags record the visible panel. isDrawZd is cleared so a finished drawing no
		// longer counts as a change.
		isShowLzgdFzFG = false;
		isShowSituatFG = true;
		isShowJbxxFG = false;
		isDrawZd = false;

		showLayerData();

	}

	private MarkerStyleBuilder getNomalMSB() {
		MarkerStyleBuilder sb = new MarkerStyleBuilder();
		sb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
		sb.setScaleWithDPI(true);
		// Normal and selected markers share size 18 with DPI scaling; plane markers use 26.
		sb.setSize(18);
		return sb;
	}

	private MarkerStyleBuilder getSelMSB() {
		MarkerStyleBuilder sb = new MarkerStyleBuilder();
		sb.setBitmap(PubDef
				.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
		sb.setScaleWithDPI(true);
		sb.setSize(18);
		return sb;
	}

	private MarkerStyleBuilder getPlaneMSB(int anInt) {
		MarkerStyleBuilder sb = new MarkerStyleBuilder();
		sb.setBitmap(PubDef
				.resIdToGwBitmap(mContext, anInt));
		sb.setScaleWithDPI(true);
		sb.setSize(26);
		return sb;
	}

}
