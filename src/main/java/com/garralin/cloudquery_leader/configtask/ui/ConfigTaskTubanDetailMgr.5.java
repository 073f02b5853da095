package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import observable.RxObservable;
import observable.ObservableEmitter2;
import observable.ObservableOnSubscribe2;
import schedulers.SchedulerProvider;
import functions.Consumer2;
import video.VideoCallRequest;
import app.videocache.VideoDb;
import app.dialog.SuccessDialog;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/***  \brief 图斑明细业务处理类
 *
*/
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    ConfigTaskDataManager dataManager;
	ConfigTaskInfo taskInfo;
	ConfigTaskTuban configTaskTuban;

	/**
	 * 多边形图层
	 */
	LocalVectorDataSource m_vdsPolygon = null;

	/**
	 * Error text filled by data and server calls, shared across requests.
	 */
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Field values of the current tuban keyed by column name, such as f_id, f_shape, f_shape1,
	 * f_lon, f_lat and f_requestid.
	 */
	Map<String, String> tuBanKeyValue = new HashMap<>();
    ProgressDialog mProgressDialog;
	private boolean m_bVideoResult = false;
	private boolean m_bResult = false;
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();
    private List<CloudService> cloudServices;
	private Projection m_proj;

	private BasePhotoFragment photoFragment;

	private ImageView snapDetailIvCloud;

	private LinearLayout task_detail_video_ll;
	private ImageView task_detail_video_iv;
	private TextView task_detail_video_tv;

	/**
	 * 发送云查询逻辑
	 */
	private void sendNewCloudQuery(final ConfigTaskTuban configTaskTuban){

        // Cloud queries need an online login, a network connection and at least one configured
        // cloud service.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

		double dArea = 0;// 面积
		double centerLat = 0;
		double centerLon = 0;
		String wktPolygon = "";
	    // 计算面积
		// 多边形
		String strShp = "";
		// A non-empty f_shape1 takes precedence over f_shape.
		if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")))
			strShp = tuBanKeyValue.get("f_shape");
		else
			strShp = tuBanKeyValue.get("f_shape1");

		WKTReader wktReader = new WKTReader();
		WKBWriter writer = new WKBWriter();
		Geometry geo = null;
		try {
			geo = wktReader.read(strShp);
			writer.write(geo); // 多边形的二进制
		} catch (ParseException e) {
			ToastUtil.showMsg(mContext, "获取多边形信息失败："+e.getMessage());
			e.printStackTrace();
			return;
		}

		// Both the centroid and the area stay 0 when the geometry has no points.
		if (geo == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return;
		} else {
			ArrayList<GeoPoint> arrays = MapUtil.getGeoPointList(geo);
			if(arrays == null || arrays.size() == 0){
				centerLat = 0;
				centerLon = 0;
			} else {
				long lat = 0,lon = 0;
				for(GeoPoint pt : arrays){
					lat+=pt.mLat;
					lon+=pt.mLon;
				}
				// The sums are longs in micro-degrees and are divided as longs, so the average is
				// truncated before scaling to degrees. For example, 3 points summing to 301000003
				// give 100333334, which becomes 100.333334.
				centerLat = (double)(lat/arrays.size())/1000000;
				centerLon = (double)(lon/arrays.size())/1000000;
				dArea = MapUtil.getArea(strShp);
			}
 		}
		//多变形 结束
		if (taskInfo != null && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
			// 以中心点为圆心, 200米对应的地图距离为半径
			float fCircleRidu = Spatialcalculate.getDistOnMap(new GeoPoint((int)(centerLat* 1E6), (int)(centerLon * 1E6)), (float) 200);
			// 计算园顶点
			final int nMax = 40;
			double stepAngle = 2.0 * Math.PI / nMax;
			MapPos mapPos = PubDef.GeoPointToMapPosMec(new GeoPoint((int)(centerLat* 1E6), (int)(centerLon * 1E6)));
			ArrayList<MapPos> listMapPos = new ArrayList<MapPos>();
			// Vertices start at one step, 9 degrees, and run up to 2π, giving at most 40 points.
			// Each is offset in Mercator space and converted back to WGS84.
			double dAngle = stepAngle;
			while (dAngle <= (2.0 * Math.PI)) {
				listMapPos.add(PubDef.MapPosMecToPos84(new MapPos((mapPos.getX()+ fCircleRidu * Math.sin(dAngle)),(mapPos.getY() + fCircleRidu * Math.cos(dAngle)))));
				dAngle += stepAngle;
			}
			geo = getWktPolygonByPos(listMapPos);
			dArea = garralin.tdtlibrary.util.Spatialcalculate.toAreaMapPos(listMapPos);
			wktPolygon = geo.toString();
		}else {
			wktPolygon = strShp;
		}
			
		// Area is converted to mu by dividing by 666.66 and rounding half-up to 2 decimals. For
		// example, 1000 becomes 1.50.
		double lastArea = new BigDecimal(((dArea * 1.0) / 666.66))
			.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		// All services in one submission share this requestId and request time. The requestId is
		// what gets stored in the tuban's f_requestid.
		final String requestId = UUID.randomUUID().toString();
		final String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		
		for (CloudService cloudService : cloudServices) {
			// The random id is temporary. After the server accepts the query, any local record
			// under it is deleted and the id is replaced by the returned gallery id.
			cloudService.id = UUID.randomUUID().toString();
			cloudService.requestId = requestId;
			cloudService.bh = "";
			// Tablets request pictures at 530 x 426. Other devices keep the service's own size.
			if (PhoneUtil.isPad(mContext)) { //pad使用不同的宽高比例
				cloudService.picWidth = 530;
				cloudService.picHeight = 426;
			}
			// Type 2 marks a polygon query. The coordinates are sent as they are, without
			// transformation.
			cloudService.type = 2;// 多边形云查询
			cloudService.isCoorTrans = 0;// 不需要转换

			cloudService.wkt = wktPolygon;
			cloudService.shape = GeometryUtil.getWkbFromWkt(wktPolygon);
			cloudService.mj = lastArea;// 亩
			// The radius is derived from the area in mu, not metres. For example, 3.14 mu gives a
			// radius of about 1.0.
			cloudService.radius = (float) Math.sqrt(Float.parseFloat(String
					.valueOf(lastArea))/ Math.PI); // 圆半径
			cloudService.centerLat = centerLat * 1.0;
			cloudService.centerLon = centerLon * 1.0;
			cloudService.requestTime = requestTime;
			cloudService.mod = CloudMod.Gallery.getValue();

			cloudService.typeMark = 0;
		}

        // The progress dialog is created once and reused by both cloud and video requests.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        //使用RxJava
        RxObservable.create(new ObservableOnSubscribe2<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter2<List<CloudService>> emitter) throws Exception {
                boolean success = true;
                // This runs off the main thread. m_bResult and the shared StringBuffers are
                // written here and read afterwards.
                for (CloudService cloudService : cloudServices) {
                    String strJson =CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId,
                            cloudService.requestId,
                            cloudService.tag,
                            cloudService.typeMark,
                            cloudService.bh,
                            strJson,
                            cloudService.centerLon,
                            cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId,
                            strErr);

                    // On the first failure the loop stops and onNext never fires. Services already
                    // accepted by the server before it are not written to the local database.
                    if (m_bResult == false) {
                        success = false;
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }

                    // 获取行政区名称
                    PubDef.CountyInfo cityInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(
                            strCloudAreaCode.toString(), cityInfo, strErr)) {
                        cloudService.regionName = cityInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // 先删除图库中的
                    if (CloudDbManager
                            .getInstance(mContext)
                            .isExistCloudId(
                                    String.valueOf(cloudService.id), strErr))
                        CloudDbManager
                                .getInstance(mContext)
                                .delCloudServiceFromDb(
                                        String.valueOf(cloudService.id),
                                        strErr);

                    // 使用返回的图库ID
                    cloudService.id = String.valueOf(returnId.toString());
                }
                // onNext is emitted only when every service was accepted.
                if (success) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cs) throws Exception {
                for (CloudService cloudService : cs) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(cloudService, strErr);
                }

                mProgressDialog.dismiss();
                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                // The success dialog cannot be cancelled by the user and closes itself after 3
                // seconds.
                RxObservable.timer(3000, TimeUnit.MILLISECONDS)
                        .observeOn(SchedulerProvider.mainThread())
                        .subscribe(new Consumer2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });

                // Every service carries the same requestId, so only the first non-empty one is
                // written to the map and the matching task field.
                for (CloudService cloudService : cs) {
                    if(!TextUtils.isEmpty(cloudService.requestId)){//保存云查询请求到数据库
                        tuBanKeyValue.put("f_requestid", cloudService.requestId);
                        for (TaskField f : configTaskTuban.getTaskFields()){
                            if(f.f_fieldname.equals("f_requestid")){
                                f.setValue(cloudService.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }

                // The tuban row is matched by its f_id.
                if (!dataManager.updateData(ConfigTaskTubanDetailMgr.this.configTaskTuban, "f_id = ?", new String[] {tuBanKeyValue.get("f_id")})) {
                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }
                if(snapDetailIvCloud!=null){
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                refreshListDatas();
            }
        }, new Consumer2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // A message mentioning the permission scope gets a centered jurisdiction hint
                // instead of the raw error.
                if(!throwable.getMessage().contains("云查询权限范围")){
                    ToastUtil.showMsgLongTime(
                            mContext,"云查询请求失败："+throwable.getMessage());
                }else{
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                }
            }
        });
	}


    /**
     * 发送视频请求
     */
    private void sendVideo(){

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                VideoCallRequest videoTask = new VideoCallRequest();
                videoTask.tbId = tuBanKeyValue.get("f_id");
                for (TaskField f : configTaskTuban.getTaskFields()) {
                    if (f.f_fieldname.equals("f_tbbh")) {
                        videoTask.tbbh = f.getValue() + "";
                        break;
                    }
                }
                videoTask.bizId = taskInfo.f_bizid;
                videoTask.bizName = taskInfo.f_bizname;
                videoTask.requestTime = String.valueOf(System.currentTimeMillis());
                videoTask.state = 1;


                StringBuffer requestId = new StringBuffer();
                // The video request is saved locally only after the server accepts it. The
                // returned request id becomes the local record id.
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoTask, requestId, strErr);
                if (m_bVideoResult) {
                    videoTask.id = requestId.toString();
                    m_bVideoResult = VideoDb.getInstance(mContext).saveVideoRequest(videoTask, strErr);
                }

                // Dialog and button updates must run on the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");
                        } else
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                    }
                });
            }
        });
    }


	private void showGalleryShapeLayer() {
	    if(taskInfo != null && (taskInfo.isZjd() || taskInfo.isGdzldj() || taskInfo.isGdhc())){//显示中心点
	        double lon = com.garralin.cloudquery_leader.util.StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
	        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
	        // The center marker is drawn only when both f_lon and f_lat parse as positive. Missing
	        // or zero values parse to 0 and are skipped.
	        if(lon > 0 && lat > 0){
                // f_lon and f_lat are WGS84. They are shifted only when the map runs in GCJ-02.
                MapPos centMapPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(lat,lon) : new MapPos(lon,lat);
                Marker marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centMapPos), getCenterMSB().buildStyle());
                m_vdsPolygon.add(marker);
            }
        }

	    //显示多边形
        String tuBanShape = null;
        boolean bFindGcj = false;
        if(mApp.is_gcj02){
            String shape = null;
            for (TaskField field : configTaskTuban.getTaskFields()){
                // f_shape_g is already in GCJ-02. bFindGcj records this so the geometry is not
                // converted a second time below.
                if("f_shape_g".equals(field.f_fieldname)){
                    shape = field.getValue() != null ? (String)field.getValue() : null;
                    break;
                }
            }
            if(!TextUtils.isEmpty(shape)){
                tuBanShape = shape;
                bFindGcj = true;
            }else if(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                tuBanShape = !TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) ? tuBanKeyValue.get("f_shape") : null;
            }else{
                tuBanShape = tuBanKeyValue.get("f_shape1");
            }
        }else if(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
            tuBanShape = !TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) ? tuBanKeyValue.get("f_shape") : null;
        }else{
            tuBanShape = tuBanKeyValue.get("f_shape1");
        }


		// Nothing is drawn when neither shape field has a value. A parse failure aborts before the
		// photo fragment is updated.
		if(!TextUtils.isEmpty(tuBanShape)){
            WKTReader wktReader = new WKTReader();
            Geometry geo = null;
            try {
                geo = wktReader.read(tuBanShape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！"+ e.toString());
                return;
            }

            // Only f_shape and f_shape1 are converted to GCJ-02, and only when the map runs in
            // GCJ-02.
            List<Polygon> polygons = mApp.is_gcj02 && !bFindGcj ? MapUtil
                    .getGcj02PolygonListFromGeom(m_proj,geo, null, 0x00ff0000, 0xff7cfc00)
                    : MapUtil.getPolygonListFromGeom(m_proj, geo, null, 0x00ff0000, 0xff7cfc00);
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }

		if(photoFragment != null && photoFragment instanceof ConfigTaskPhotoFragment){
		    ((ConfigTaskPhotoFragment)photoFragment).setTuban(configTaskTuban);
        }
	}

}
