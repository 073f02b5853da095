/*
 * Gives callers one object for driving-route searches: it owns a TDrivingRoute, passes search
 * requests and the access key to it, and hands each result it receives back, unchanged, to the
 * DriveRouteCallBack given at construction.
 */
package garralin.tdtlibrary.util.tdt;

import garralin.tdtlibrary.bus.TDrivingRoute;
import garralin.tdtlibrary.bus.TDrivingRouteResult;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

public class TDTDriveRouteSearchUtil implements
		TDrivingRoute.OnDrivingResultListener {
	
	//最快路线
	public static final int FASTEST = 0;
	//最短路线
	public static final int SHORTEST = 1;
	//排除高速
	public static final int NOHIGHWAY = 2;
	private TDrivingRoute route;
	private DriveRouteCallBack driveRouteCallBack;

	public TDTDriveRouteSearchUtil(DriveRouteCallBack driveRouteCallBack) {
		this.driveRouteCallBack = driveRouteCallBack;
		// Passing this as the listener is what routes TDrivingRoute results into onDrivingResult;
		// the callback field is assigned first so forwarding has a target.
		route = new TDrivingRoute(this);
	}

	/**
	 * 回调接口，处理天地图驾车计算结果信息
	 */
	public interface DriveRouteCallBack {
		/**
		 * 返回搜索结果
		 * 
		 * @param result
		 *            驾车返回的结果封装类
		 * @param errorCode
		 *            返回的提示信息编码
		 */
		public void onDrivingResult(TDrivingRouteResult result, int errorCode);

	}
	/**
	 * 发起路线搜索
	 * 
	 * @param strategyCode
	 *            搜索方式代码
	 * @param startPoint
	 *            起始点
	 * @param endPoint
	 *            终点
	 * @param viaPoints
	 *            途经点
	 * @param viaCount
	 *            途经点数目
	 */
	public void searchRoute(int strategyCode, GeoPoint startPoint,
			GeoPoint endPoint, ArrayList<GeoPoint> viaPoints, int viaCount) {
		// strategyCode takes one of FASTEST, SHORTEST or NOHIGHWAY; all arguments are forwarded as
		// given, with no checks here.
		this.route.startRoute(strategyCode, startPoint, endPoint, viaPoints,
				viaCount);
	}
	

	@Override
	public void onDrivingResult(TDrivingRouteResult result, int errorCode) {
		driveRouteCallBack.onDrivingResult(result, errorCode);
	}
	
	public void setTdtKey(String tdtKey) {
		route.setTdtKey(tdtKey);
	}
}
