/*
 * Builds and sends a transit or POI request from a SearchParam and returns the raw response text.
 * searchRequest picks the service by mServiceType. Type 0 packs one of three JSON bodies into the
 * postStr query of a fixed public endpoint. Any other value calls a fixed bus host with the
 * origin, destination and city. The packaging helpers fill a JSONObject from SearchParam fields
 * and serialize it, and setTdtKey must run first for the key to be sent.
 */
package garralin.tdtlibrary.search.support;

import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {

	private MapView mMapView;

	private final int TIME_OUT_CONNECTION = 20000;
	private final int TIME_OUT_LONG = 20000;
	// 普通查询请求
	public static final int REQUEST_POI = 1;
	// 单条公交路线
	public static final int REQUEST_SINGLE_LINE = 2;
	// 公交查询
	public static final int REQUEST_BUS_ROUTE = 3;
	// 站点查询请求
	public static final int REQUEST_STATION = 4;
	// 以中心点查询的类型
	public static final int SEARCHNEARBY = 3;

	private String m_tdtKey = "";

	public SearchRequest() {
		super();
	}

	public SearchRequest(MapView mapView) {
		super();
		mMapView = mapView;
	}

	public void getBoundAndScale(SearchParam searchParam) {
	}

	/***
	 * 公交的Json
	 * 
	 * @param searchParam
	 */
	private String packageBusJson(SearchParam searchParam) {
		JSONObject jsonObject = new JSONObject();
		try {

			double startx = 0;
			double starty = 0;
			double endx = 0;
			double endy = 0;
			// E6 integers divided by 1000000 become degrees, so 116400000 yields 116.4. The start
			// string then reads like "116.4,39.9|", with lon before lat.
			startx = (double) searchParam.mStartPosition.getLongitudeE6()/1000000;
			starty = (double) searchParam.mStartPosition.getLatitudeE6()/1000000;
			endx = (double) searchParam.mEndPosition.getLongitudeE6()/1000000;
			endy = (double) searchParam.mEndPosition.getLatitudeE6()/1000000;
			String start = String.valueOf(startx) + "," + String.valueOf(starty) + "|";
			String end = String.valueOf(endx) + "," + String.valueOf(endy) + "|";
			jsonObject.put("startposition", start);
			jsonObject.put("endposition", end);
			jsonObject.put("linetype", searchParam.mLineType);
		} catch (JSONException e) {
			// The exception is only printed, and whatever was put before it is still returned as
			// JSON.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 中心点查询的Json
	 * 
	 * @param searchParam
	 */
	private String packageJson(SearchParam searchParam) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("keyWord", searchParam.mStrSeachName);
			jsonObject.put("mapBound", searchParam.mMapbound);
			jsonObject.put("queryType", searchParam.mQuerytype);
			jsonObject.put("level", searchParam.mScale);
			jsonObject.put("start", searchParam.mStartNum);
			jsonObject.put("count", searchParam.mCount);
			// 以中心点查询时候的经纬坐标
			if (Integer.parseInt(searchParam.mQuerytype) == SEARCHNEARBY) {
				// Radius and centre are sent only for query type 3. A query type that is null or
				// not numeric throws NumberFormatException, which the JSONException catch does not
				// handle, so it reaches the caller.
				jsonObject.put("queryRadius", searchParam.mDistance);
				jsonObject.put("pointLonlat", searchParam.mPointLonlat);
			}

			// 行政区划
			if (searchParam.mAdminCode != null && !searchParam.mAdminCode.equals("")) {
				jsonObject.put("specifyAdminCode", searchParam.mAdminCode);
			}


			// 当前的经纬坐标
			GeoPoint GeoPoint = new GeoPoint(0, 0);
			if (GeoPoint != null) {
				String position = (double) GeoPoint.getLongitudeE6()/1000000 + ",";
				position += (double) GeoPoint.getLatitudeE6()/1000000;
				jsonObject.put("positionLonlat", position);
			}
			// 是否需要附近数据
			jsonObject.put("queryTerminal", searchParam.mQueryTerminal);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 条线查询的Json
	 * 
	 * @param searchParam
	 */
	private String packagelineJson(SearchParam searchParam) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uuid", searchParam.mUuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public String searchRequest(SearchParam searchRequest, int resultTypeBus) throws ClientProtocolException, IOException, JSONException {
		StringBuffer resulttr = new StringBuffer();
		if(searchRequest.mServiceType == 0) {
			String postStr = null;
			// type stays busline for both the bus route body and the uuid line body; only the
			// plain query switches it to query.
			String type = "busline";
			// The value 3 matches REQUEST_BUS_ROUTE. Any other resultTypeBus goes on to the uuid
			// test.
			if (resultTypeBus == 3) {
				postStr = packageBusJson(searchRequest);
			} else {
				if (searchRequest.mUuid == null
					|| searchRequest.mUuid.equals("")) { // 普通查询
					postStr = packageJson(searchRequest);
					type = "query";
				} else {// 条线查询
					postStr = packagelineJson(searchRequest);
				}
			}

			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			// The JSON body is URL-encoded before it goes into postStr, so its braces and quotes
			// pass as query text.
			config.strUrl = String.format("http://api.tianditu.gov.cn/transit?type=%s&postStr=%s&tk=%s", type, URLEncoder.encode(postStr, "utf-8"), m_tdtKey);
			StringBuffer errbuf = new StringBuffer();
			StringBuffer sResponse = new StringBuffer();
			boolean success = NetworkUtil.SendToServer_Get_Thread(config, sResponse, new StringBuffer(), errbuf);
			// On failure null is returned and the error text in errbuf is dropped, so callers see
			// only null.
			if(!success)
				return null;
			resulttr.append(sResponse);
		}
		else{
			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			config.strUrl = String.format("http://dh.ditu.zj.cn:8880/bus/getBusBigCity.json?orig=%s&dest=%s&encode=utf-8&city=%s&all=1&walkShow=1&customer=2", searchRequest.mStartPosition.toDoubleString(), searchRequest.mEndPosition.toDoubleString()
					, URLEncoder.encode(searchRequest.mCity, "utf-8")
			);
			StringBuffer errbuf = new StringBuffer();
			StringBuffer sResponse = new StringBuffer();
			boolean success = NetworkUtil.SendToServer_Get_Thread(config, sResponse, new StringBuffer(), errbuf);
			if(!success)
				return null;
			resulttr.append(sResponse);
		}
		return resulttr.toString();
	}
	/**
	 * The key is sent only in the URL for service type 0.
	 */
	public void setTdtKey(String key) {
		m_tdtKey = key;
	}
}
