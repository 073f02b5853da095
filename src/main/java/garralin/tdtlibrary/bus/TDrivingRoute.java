/*
 * Requests a driving route. startRoute checks the endpoints and drive type, and formatURL builds a
 * request URL for the chosen service type. On a new thread the URL is fetched through NetworkUtil,
 * and TDrivingRouteResult.parser fills the result. The thread then posts the result and code to
 * m_msgHandler, which calls the listener on the handler's thread. mRouteType, set by startRoute,
 * is read by formatURL as the route style.
 */
package garralin.tdtlibrary.bus;

import android.os.Handler;
import android.os.Message;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 路线规划
 *
 */
public class TDrivingRoute{
	
	/**路线规划结果的监听器*/
	public interface OnDrivingResultListener{
		/**
		 * 路线规划结果回调<br>
		 * 结果在result中<br>
		 * 如果结果为空，则错误码resultCode为负。
		 * @param result 路线规划结果
		 * @param resultCode 结果代码
		 */
		void onDrivingResult(TDrivingRouteResult result,int resultCode);
	}
	
	/** 快速的行车路线方案 */
	public static final int DRIVING_TYPE_FASTEST = 0x00;	
	/** 短距离的行车路线方案 */
	public static final int DRIVING_TYPE_SHORTEST = 0x01;	
	/** 不走高速的行车路线方案 */
	public static final int DRIVING_TYPE_NOHIGHWAY = 0x02;	
	
	/**路线规划类型*/
	private int mRouteType = DRIVING_TYPE_FASTEST;
	
	private Handler m_msgHandler = null;
	private String m_tdtKey = "";
	
	private OnDrivingResultListener mOnResult;
	// 构造函数
	public TDrivingRoute(OnDrivingResultListener paramListener) {
		mOnResult = paramListener;
		
		// The no-argument Handler binds to the constructing thread's looper; with a null listener
		// the callback is dropped.
		m_msgHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(mOnResult != null){
					mOnResult.onDrivingResult((TDrivingRouteResult)(msg.obj),msg.arg2);
				}
			}
		};
	};
	
	public void setTdtKey(String tdtKey){
		m_tdtKey = tdtKey;
	}

	// http://dh.ditu.zj.cn:8880/route/getDriveByLatLon.json?
	// &orig=118.83934,31.96696&dest=118.842206,32.04041&width=500&height=430
	// &style=2&customer=2&encode=UTF-8
	// 构造url
	private String formatURL(int type, GeoPoint start, GeoPoint end, ArrayList<GeoPoint> waypoints) {
		String url = "";
		
		if(type == 0){
			//天地图驾车
			String postString = "";
			String waypointsStr = "";
			if(waypoints != null){
				for(int i=0;i<waypoints.size() && i<4;i++)
					waypointsStr+=waypoints.get(i).toDoubleString()+",2"+";";

			}
			if(waypointsStr.length()>0)
				waypointsStr = waypointsStr.substring(0,waypointsStr.length()-1);
			
			try {
				JSONObject jsonText = new JSONObject();
				jsonText.put("orig", start.toDoubleString());
				jsonText.put("dest", end.toDoubleString());
				jsonText.put("style", String.valueOf(mRouteType));
				if(waypointsStr.length()>0)
					jsonText.put("mid", waypointsStr);
				postString = jsonText.toString();
				
				// Type 0 sends a JSON object with orig, dest, style and an optional mid, together
				// with the key from setTdtKey; any exception leaves the URL empty.
				url = String.format("http://api.tianditu.gov.cn/drive?postStr=%s&type=search&tk=%s",postString,m_tdtKey);
			} catch (Exception e) {
				url = "";
			}
		}else if(type == 2){// 浙江省政务
			String format = "http://dh.ditu.zj.cn:8880/route/getDriveByLatLon.json?"
					+ "&orig=%s&dest=%s&width=500&height=430&style=%d"
					+ "&customer=2&encode=UTF-8";
			// Type 2 ignores waypoints and sends only the endpoints and style; any other type
			// returns an empty URL.
			url = String.format(format, start.toDoubleString(), end.toDoubleString(),mRouteType);
		}

		return url;
	}

	private int requestUrl(int type, String url, TDrivingRouteResult result) {
		// Stays -1 unless the send succeeds and parser returns a code; a parser exception also
		// yields -1.
		int iResult = -1;
		
		NetworkUtil.HttpConfig httpConfig = new NetworkUtil.HttpConfig();
		httpConfig.isFullUrl = true;
		httpConfig.strUrl = url;

		StringBuffer strResponse = new StringBuffer();
		StringBuffer strHeader = new StringBuffer();
		StringBuffer strErrorMsg = new StringBuffer();

		boolean isSend = NetworkUtil.SendToServer_Get_Thread(httpConfig, strResponse, strHeader, strErrorMsg);
		if (isSend) {
			try {
				iResult = result.parser(type,strResponse.toString());
			} catch (Exception e) {
				iResult = -1;
				e.printStackTrace();
			}
		}

		return iResult;
	}

	/**
	 * 进行路线规划
	 * @param type 路线服务类型
	 * @param startPoint 起始点
	 * @param endPoint 结束点
	 * @param waypoints 途经点
	 * @param driveType 路线规划的类型
	 * @return 成功返回true
	 */
	public boolean startRoute(final int type, final GeoPoint startPoint, final GeoPoint endPoint,final ArrayList<GeoPoint> waypoints,final int driveType) {
		// check
		if (startPoint == null || endPoint == null)
			return false;
		
		// Unsupported drive types return false before mRouteType changes or any thread starts, and
		// no callback follows.
		if (!(driveType==DRIVING_TYPE_FASTEST || driveType==DRIVING_TYPE_SHORTEST || driveType==DRIVING_TYPE_NOHIGHWAY))	
			return false;
		
		mRouteType = driveType;

		// url
		final String reqURL = formatURL(type, startPoint, endPoint, waypoints);
		
		// do
		new Thread(){
			public void run(){				
				TDrivingRouteResult result = new TDrivingRouteResult();
				result.setType(driveType);
				
				// The result object is posted even when the code is -1, so the listener receives a
				// non-null result in every case.
				int resultCode = requestUrl(type, reqURL, result);
				
				Message msg = m_msgHandler.obtainMessage();
				msg.arg2 = resultCode;
				msg.obj = result;
				m_msgHandler.sendMessage(msg);
			}
		}.start();
		
		return true;
	}

}
