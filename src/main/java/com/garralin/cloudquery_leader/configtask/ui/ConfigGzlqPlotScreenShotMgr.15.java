package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.Gravity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import h8.m;
import h8.n_2;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Walks the plot shapes from step 1 to needStep. Each step submits the current shape as cloud
 * queries, and stepFinish runs once the last step is reached.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {

	private List<CloudService> cloudServices;
	private ConfigTaskTuban configTaskTuban;
	ConfigTaskDataManager dataManager;
	private boolean isShape1;
	ProgressDialog mProgressDialog;
	private String mj;
	private int needStep;
	private boolean m_bResult = false;
	StringBuffer strErr = new StringBuffer();
	//云查询返回的行政区划代码
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();

	private int step = 1;
	Map<String, String> tuBanKeyValue = new HashMap<>();

	// 生成一个云查询地址的服务，对应一幅截屏图片
	private void sendCloudQuery() {


		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;

		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		// 未配置云查询节点时，直接保存截图并刷新
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

		// With no cloud services the screenshot is saved but step is not advanced. The offline and
		// no-network checks above return with nothing saved.
		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext,
					mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			saveGalleryAndRefresh(configTaskTuban);
			return;
		}
		String shapestr = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
		WKTReader wktReader = new WKTReader();
		WKBWriter wkbWriter = new WKBWriter();

		Geometry geometry;

		byte[] shape;
		try {
			geometry = wktReader.read(shapestr);
			shape = wkbWriter.write(geometry);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
			return;
		}
		if (geometry == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return;
		}
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
		double centerX = 0;
		double centerY = 0;
		if (geoPoints != null && geoPoints.size() != 0) {
			// The sums are longs, so dividing by the point count truncates before the 1E6 scaling.
			// For example, latitudes 30123456 and 30123457 sum to 60246913, halve to 30123456, and
			// give 30.123456. Latitude sums go into centerY and longitude sums into centerX.
			long sumX = 0, sumY = 0;
			for (GeoPoint p : geoPoints) {
				sumX += p.mLat;
				sumY += p.mLon;
			}
			centerY = sumX / geoPoints.size() / 1E6;
			centerX = sumY / geoPoints.size() / 1E6;
		}

		// 面积换算为亩，保留两位小数
		BigDecimal bigDecimal = new BigDecimal(MapUtil.getArea(shapestr) / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);

		String requestId = UUID.randomUUID().toString();

		String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		for (CloudService cloudService : cloudServices) {

			// Each service gets its own id, while the shared requestId ties all of them to this
			// one submission.
			cloudService.id = UUID.randomUUID().toString();
			cloudService.requestId = requestId;
			cloudService.bh = "";
			// On phones, picWidth and picHeight keep whatever values the service already had.
			if (PhoneUtil.isPad(mContext)) {// 平板使用较大的截图尺寸

				cloudService.picWidth = 530;
				cloudService.picHeight = 426;
			}
			cloudService.type = 2; // 面
			cloudService.isCoorTrans = 0;
			cloudService.wkt = geometry.toText();
			cloudService.shape = shape;
			// Area divided by 666.66 and rounded half-up to two places. For example, 1000 gives
			// 1.50001… and is stored as 1.50.
			cloudService.mj = bigDecimal.doubleValue();
			// This is the radius of a circle with the same area in mu, taken via a float parse.
			// For example, mj 3.14 gives v ≈ 0.9995 and a radius of about 1.0.
			double v = Float.parseFloat(String.valueOf(bigDecimal)) / Math.PI;
			cloudService.radius = (float) Math.sqrt(v);
			cloudService.centerLat = ((double) centerY) * 1.0;
			cloudService.centerLon = ((double) centerX) * 1.0;
			cloudService.requestTime = requestTime;
			cloudService.mod = CloudMod.Gallery.getValue();
			cloudService.typeMark = 0;
		}
		List<TaskField> taskFields = configTaskTuban.getTaskFields();
		// The request id is stored in the tuban's f_requestid field, and the first updateData in
		// the success handler persists it.
		for (TaskField taskField : taskFields) {
			if(taskField.f_fieldname.equals("f_requestid")){
				taskField.setValue(requestId);
				break;
			}
		}
		// 提交到服务器

		if(mProgressDialog== null){
			mProgressDialog = new ProgressDialog(mContext);
		}

		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();
		h8.l_2.e(new n_2<List<CloudService>>(){

			@Override
			public void a(m<List<CloudService>> e) throws Exception {
				boolean success = true;
				for (CloudService cloudService : cloudServices) {

					// 转成字符串
					String str_cloudServices = CloudUtil
							.changeNotArrayDateToJson(cloudService);
					// These buffers are fields shared by every iteration and every call, and
					// nothing here clears them before the call. They are read straight after it
					// for this service's region, location and id.
					m_bResult = mApp
							.getSurveyLogic()
							.addNewCloudQuery(cloudService.id,
									cloudService.nodeId,
									cloudService.requestId, cloudService.tag,
									cloudService.typeMark,
									cloudService.bh,
									str_cloudServices,
									cloudService.centerLon,
									cloudService.centerLat,
									CloudMod.valueOf(cloudService.mod),
									strCloudAreaCode, strLocationName,
									returnId, strErr);
					// The first failure ends the loop and reports the error. Services added before
					// it are never written to the local database, because onNext only fires when
					// every service succeeds.
					if (!m_bResult) {
						// 传递错误信息
						e.onError(new Throwable("新增云查询请求失败："
								+ strErr));
						success = false;
						break;
					}

					//获取行政区名称
					PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
					if (UserDbManager.getInstance(mContext)
							.getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
						cloudService.regionName = countyInfo.name;
					}

					cloudService.regionCode = strCloudAreaCode.toString();
					cloudService.locationName = strLocationName.toString();

					// 本地已存在同一记录时先删除
					if (CloudDbManager.getInstance(mContext)
							.isExistCloudId(cloudService.id, strErr)) {

						CloudDbManager.getInstance(mContext)
								.delCloudServiceFromDb(cloudService.id,
										strErr);
					}
					// The delete above must run before this line because it uses the local UUID.
					// From here on, id holds returnId, and that is the id saved to the local
					// database on success.
					cloudService.id = returnId.toString();

				}
				if(success){
					e.onNext(cloudServices);
					e.onComplete();
				}
			}
		}).b(RxJavaUtil.transformerToMain()).D(new l8.g_2<List<CloudService>>(){

			@Override
			public void accept(List<CloudService> cloudServices) throws Exception {
				for (CloudService cloudService : cloudServices) {
					// State is reset to 0 before each service is stored locally.
					cloudService.state = 0;
					// 保存到本地云查询库

					CloudDbManager
							.getInstance(mContext)
							.addNewCloudToDb(cloudService,
									strErr);

				}

				mProgressDialog.dismiss();


				// The first save persists f_requestid. A failed save is only logged, and the
				// status step still runs.
				if(!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})){
					Log.e("haha", "accept: "+strErr  );
				}
				// Only a successful submit moves status 4 to 5, in both the key map and the task
				// field, followed by a second save. The error path leaves the status unchanged.
				if(tuBanKeyValue.get("f_status").equals("4")){
					tuBanKeyValue.put("f_status","5");
					for (TaskField taskField : configTaskTuban.getTaskFields()) {
						if(taskField.f_fieldname.equals("f_status")){
							taskField.setValue(5);
							break;
						}
					}
					 dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
				}

				// Success and failure both advance the step, so a failed query does not block the
				// remaining steps.
				if(step==needStep){
					stepFinish();
				}else{
					step++;
					refreshStepView();
					refreshShape();
				}
			}
		}, new l8.g_2<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				mProgressDialog.dismiss();

				// Server errors whose message contains this text get a centred jurisdiction hint
				// instead of the raw message.
				if(throwable.getMessage().contains("云查询权限范围")){
					ToastUtil.showMsgInCenterLongLager(mContext,"请在您所在的辖区权限范围内操作",Gravity.CENTER);
				}else{
					ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
				}
				// On failure the screenshot is still saved to the gallery before stepping on. The
				// success path does not call saveGalleryAndRefresh here.
				saveGalleryAndRefresh(configTaskTuban);
				if(step==needStep){
					stepFinish();
				}else{
					step++;
					refreshStepView();
					refreshShape();
				}
			}
		});

	}
	/*
              点6   点7
        点5              点0
       点4                点1
         点3         点2
	 */
	final void setConvexLine(List<MapPos> surrdingMapPos, float width, int index) {
		//点的个数一定要是8个
		double thansderWidth = 0;
		double dx = 0;
		double dy = 0;
		double newx = 0;
		double newy = 0;
		MapPos newPos = null;
		// index picks the edge to resize. The fraction is width divided by the edge length in
		// metres, and the moved point becomes fixed + fraction × (edge vector). For example, with
		// a 20 m edge and width 5 the fraction is 0.25, so the moved point lands a quarter of the
		// way along the old edge. Points fixed in the same case must differ, since their distance
		// is the divisor.
		switch (index) {
			// Point 1 moves along 0→1, measured from point 0. Point 2 gets the same shift, so edge
			// 1→2 keeps its vector.
			case 0:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(0), surrdingMapPos.get(1));

				dx = surrdingMapPos.get(1).getX() - surrdingMapPos.get(0).getX();
				dy = surrdingMapPos.get(1).getY() - surrdingMapPos.get(0).getY();
				newx = surrdingMapPos.get(0).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(0).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(1).getX());
				newy = newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(1).getY());
				MapPos pos2 = new MapPos(newx, newy);
				updatePos(1, newPos);
				updatePos(2, pos2);
				break;
			// Index 1 changes nothing.
			case 1:
				break;
			case 2:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(2), surrdingMapPos.get(3));

				dx = surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX();
				dy = surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY();
				newx = surrdingMapPos.get(3).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(3).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(1).getX() - surrdingMapPos.get(2).getX());
				newy = newPos.getY() + (surrdingMapPos.get(1).getY() - surrdingMapPos.get(2).getY());
				MapPos pos1 = new MapPos(newx, newy);

				updatePos(1, pos1);
				updatePos(2, newPos);
				break;
			case 3:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(4), surrdingMapPos.get(3));

				dx = surrdingMapPos.get(3).getX() - surrdingMapPos.get(4).getX();
				dy = surrdingMapPos.get(3).getY() - surrdingMapPos.get(4).getY();
				newx = surrdingMapPos.get(4).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(4).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX());
				newy = newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY());
				MapPos pos3 = new MapPos(newx, newy);

				updatePos(2, pos3);
				updatePos(3, newPos);
				break;
			case 4:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(5), surrdingMapPos.get(4));

				dx = surrdingMapPos.get(5).getX() - surrdingMapPos.get(4).getX();
				dy = surrdingMapPos.get(5).getY() - surrdingMapPos.get(4).getY();
				newx = surrdingMapPos.get(4).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(4).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(6).getX() - surrdingMapPos.get(5).getX());
				newy = newPos.getY() + (surrdingMapPos.get(6).getY() - surrdingMapPos.get(5).getY());
				MapPos pos5 = new MapPos(newx, newy);
				updatePos(5, newPos);
				updatePos(6, pos5);
				break;
			case 5:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(6), surrdingMapPos.get(5));

				dx = surrdingMapPos.get(5).getX() - surrdingMapPos.get(6).getX();
				dy = surrdingMapPos.get(5).getY() - surrdingMapPos.get(6).getY();
				newx = surrdingMapPos.get(6).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(6).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(4).getX() - surrdingMapPos.get(5).getX());
				newy = newPos.getY() + (surrdingMapPos.get(4).getY() - surrdingMapPos.get(5).getY());
				MapPos pos4 = new MapPos(newx, newy);

				newx = newPos.getX() + (surrdingMapPos.get(3).getX() - surrdingMapPos.get(5).getX());
				newy = newPos.getY() + (surrdingMapPos.get(3).getY() - surrdingMapPos.get(5).getY());
				// pos3, pos5, pos4 and pos2 are declared in earlier cases. All cases share one
				// scope, so removing or reordering a declaring case breaks the cases after it.
				pos3 = new MapPos(newx, newy);
				// Point 5 moves along 6→5 from point 6. Points 2, 3 and 4 keep their old offsets
				// from point 5, so 2–5 shift as one block.
				updatePos(2, new MapPos(newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(5).getX()), newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(5).getY())));
				updatePos(3, pos3);
				updatePos(4, pos4);
				updatePos(5, newPos);
				break;
			case 6:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(6), surrdingMapPos.get(7));

				dx = surrdingMapPos.get(6).getX() - surrdingMapPos.get(7).getX();
				dy = surrdingMapPos.get(6).getY() - surrdingMapPos.get(7).getY();
				newx = surrdingMapPos.get(7).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(7).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(5).getX() - surrdingMapPos.get(6).getX());
				newy = newPos.getY() + (surrdingMapPos.get(5).getY() - surrdingMapPos.get(6).getY());
				pos5 = new MapPos(newx, newy);
				updatePos(5, pos5);
				updatePos(6, newPos);
				break;
			case 7:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(7), surrdingMapPos.get(0));

				dx = surrdingMapPos.get(7).getX() - surrdingMapPos.get(0).getX();
				dy = surrdingMapPos.get(7).getY() - surrdingMapPos.get(0).getY();
				newx = surrdingMapPos.get(0).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(0).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(6).getX() - surrdingMapPos.get(7).getX());
				newy = newPos.getY() + (surrdingMapPos.get(6).getY() - surrdingMapPos.get(7).getY());
				pos5 = new MapPos(newx, newy);

				newx = newPos.getX() + (surrdingMapPos.get(5).getX() - surrdingMapPos.get(7).getX());
				newy = newPos.getY() + (surrdingMapPos.get(5).getY() - surrdingMapPos.get(7).getY());
				pos4 = new MapPos(newx, newy);

				newx = newPos.getX() + (surrdingMapPos.get(4).getX() - surrdingMapPos.get(7).getX());
				newy = newPos.getY() + (surrdingMapPos.get(4).getY() - surrdingMapPos.get(7).getY());
				pos2 = new MapPos(newx, newy);

				newx = newPos.getX() + (surrdingMapPos.get(3).getX() - surrdingMapPos.get(7).getX());
				newy = newPos.getY() + (surrdingMapPos.get(3).getY() - surrdingMapPos.get(7).getY());
				pos3 = new MapPos(newx, newy);
				// Point 7 moves along 0→7 from point 0, and points 2–6 shift with it as a block.
				// The variable names do not match the indices: pos2 holds the new point 4, pos4
				// the new point 5, and pos5 the new point 6.
				updatePos(2, new MapPos(newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(7).getX()), newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(7).getY())));
				updatePos(3, pos3);
				updatePos(4, pos2);
				updatePos(5, pos4);
				updatePos(6, pos5);
				updatePos(7, newPos);
				break;
		}

	}

	/**
	 * This works like setConvexLine but handles only indices 2–5; any other index leaves the
	 * points unchanged.
	 */
	final void setCornerxLine(List<MapPos> surrdingMapPos, float width, int index) {

		double thansderWidth = 0;
		double dx = 0;
		double dy = 0;
		double newx = 0;
		double newy = 0;
		MapPos newPos = null;
		switch (index) {
			case 2:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(2), surrdingMapPos.get(3));

				dx = surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX();
				dy = surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY();
				newx = surrdingMapPos.get(3).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(3).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(1).getX() - surrdingMapPos.get(2).getX());
				newy = newPos.getY() + (surrdingMapPos.get(1).getY() - surrdingMapPos.get(2).getY());
				MapPos pos1 = new MapPos(newx, newy);

				updatePos(1, pos1);
				updatePos(2, newPos);
				break;
			case 3:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(3), surrdingMapPos.get(4));

				dx = surrdingMapPos.get(3).getX() - surrdingMapPos.get(4).getX();
				dy = surrdingMapPos.get(3).getY() - surrdingMapPos.get(4).getY();
				newx = surrdingMapPos.get(4).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(4).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX());
				newy = newPos.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY());
				MapPos pos2 = new MapPos(newx, newy);

				updatePos(2, pos2);
				updatePos(3, newPos);
				break;
			case 4:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(4), surrdingMapPos.get(5));

				dx = surrdingMapPos.get(4).getX() - surrdingMapPos.get(5).getX();
				dy = surrdingMapPos.get(4).getY() - surrdingMapPos.get(5).getY();
				newx = surrdingMapPos.get(5).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(5).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(3).getX() - surrdingMapPos.get(4).getX());
				newy = newPos.getY() + (surrdingMapPos.get(3).getY() - surrdingMapPos.get(4).getY());
				pos2 = new MapPos(newx, newy);

				newx = pos2.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX());
				newy = pos2.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY());
				MapPos pos3 = new MapPos(newx, newy);
				// Point 4 moves along 5→4 from point 5. Points 3, 2 and 1 are chained edge by
				// edge, which shifts them by the same offset. Here pos2 holds point 3 and pos3
				// holds point 2.
				updatePos(1, new MapPos(pos3.getX() + (surrdingMapPos.get(1).getX() - surrdingMapPos.get(2).getX()), pos3.getY() + (surrdingMapPos.get(1).getY() - surrdingMapPos.get(2).getY())));
				updatePos(2, pos3);
				updatePos(3, pos2);
				updatePos(4, newPos);
				break;
			case 5:
				//按宽度计算移动后的点位
				thansderWidth = width / Spatialcalculate.toMetersMapPos(surrdingMapPos.get(5), surrdingMapPos.get(0));

				dx = surrdingMapPos.get(5).getX() - surrdingMapPos.get(0).getX();
				dy = surrdingMapPos.get(5).getY() - surrdingMapPos.get(0).getY();
				newx = surrdingMapPos.get(0).getX() + dx * thansderWidth;
				newy = surrdingMapPos.get(0).getY() + dy * thansderWidth;
				newPos = new MapPos(newx, newy);
				//相邻点随之平移
				newx = newPos.getX() + (surrdingMapPos.get(4).getX() - surrdingMapPos.get(5).getX());
				newy = newPos.getY() + (surrdingMapPos.get(4).getY() - surrdingMapPos.get(5).getY());
				pos2 = new MapPos(newx, newy);

				newx = pos2.getX() + (surrdingMapPos.get(3).getX() - surrdingMapPos.get(4).getX());
				newy = pos2.getY() + (surrdingMapPos.get(3).getY() - surrdingMapPos.get(4).getY());
				pos3 = new MapPos(newx, newy);
				// Point 5 moves along 0→5 from point 0, and points 2–4 shift with it, but point 1
				// is left in place. Here pos2 holds point 4 and pos3 holds point 3.
				updatePos(2, new MapPos(pos3.getX() + (surrdingMapPos.get(2).getX() - surrdingMapPos.get(3).getX()), pos3.getY() + (surrdingMapPos.get(2).getY() - surrdingMapPos.get(3).getY())));
				updatePos(3, pos3);
				updatePos(4, pos2);
				updatePos(5, newPos);
				break;
		}

	}
}
