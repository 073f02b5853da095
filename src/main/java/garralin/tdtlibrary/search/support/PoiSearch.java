/*
 * Builds GET URLs for keyword POI searches, sends them through NetworkUtil and turns the JSON
 * reply into PoiInfo objects with coordinates in integer millionths of a degree. The searchtype
 * argument picks the endpoint and the response format. Type 0 targets a fixed public search
 * endpoint and pages with mStartNum and mCount. Other values target the server assembled from
 * m_ip, m_port, m_rootPath and m_serviceName, except that in the bounds overload values above 1 go
 * to a third fixed host. setStartNum, setSearchCount, setImeIpPort and setTdtKey store values that
 * the next search reads, so they must be called first.
 */
package garralin.tdtlibrary.search.support;

import android.content.Context;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.JTSUtil;
import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.PoiInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiSearch {
	protected Context mCon;
	private StringBuffer m_StrErr = new StringBuffer();
	private int mStartNum = 0;
	private int mAllCount = 0;
	/**
	 * This field is static, so setCount on any instance changes it for every instance.
	 */
	private static int mMaxResultCnt = 300;
	private String mRetKeyWord = null;
	private static final int SUGGEST = 4;

	private static final int SEARCHONLYPOI = 7;
	/**
	 * Page size sent with every request, as page_size or count; setSearchCount changes it.
	 */
	private int mCount = 30;

	private static final int MESSAGE_GET_POI_RESULT = 1 ;
	private static final int RESULT_TYPE_BUS = 102 ;
	private static final int SEARCHINVIEW = 2;
	private String m_ip = "",m_port = "",m_rootPath = "",m_serviceName = "";
	private String m_tdtKey = "";

	public static class CityInfo {
		public String mStrNum; // 城市编号
		public String mStrName; // 城市名称
		public String mStrCode; // 特殊编号
	}

	public static class ProvinceInfo extends CityInfo{
		private ArrayList<CityInfo> mCityList = null;
		ProvinceInfo(){
			mCityList = new ArrayList<CityInfo>();
		}
		public ArrayList<CityInfo> getCitys(){
			return mCityList;
		}
	}

	public PoiSearch(Context con) {
		mCon = con;
	}

	/*
	 * 设置开始
	 */
	public void setStartNum(int startNum) {
		mStartNum = startNum;
	}

	public int getAllCount() {
		return mAllCount;
	}

	public void cancelSearch() {
	}

	public void setCount(int maxResultCnt) {
		mMaxResultCnt = maxResultCnt;
	}

	public void setSearchCount(int nCount) {
		mCount = nCount;
	}
	
	/**
	 * @param strSear
	 *            poi检索条件
	 * @param point
	 *            中心点
	 * @param radius
	 *            半径
	 * @param outArr
	 *            存储查询结果的数组
	 * @param strErr_utf
	 *            错误信息
	 */
	public boolean search(int searchtype, String keyword, GeoPoint point,
			int radius, List<PoiInfo> outArr, StringBuffer strErr_utf) {
		outArr.clear();
		strErr_utf.setLength(0);
		// Pads the centre by 10000 in E6 units, which is 0.01 degree, in each direction. For mLat
		// 30000000 the box runs from 29990000 to 30010000, which %f formats as 29.990000 and
		// 30.010000. point is read before the try block, so a null point throws to the caller.
		GeoPoint pt_low = new GeoPoint(point.mLat - 10000, point.mLon - 10000);
		GeoPoint pt_high = new GeoPoint(point.mLat + 10000, point.mLon + 10000);

		try {
			String strUrl = "";
			// A null keyword makes encode throw, and the catch below turns that into a false
			// return.
			keyword = URLEncoder.encode(keyword, "utf-8");
			// For the configured server the bounds go lat,lon, low corner then high, and radius is
			// not sent. The public query type 3 sends lon,lat bounds plus the radius and the
			// centre as lon,lat.
			if(searchtype != 0)
				strUrl = String
					.format("http://%s:%s/%s/rest/%s/place/search?format=json&page_num=0&page_size=%d&q=%s&sq_type=bounds&bounds=%f,%f,%f,%f", m_ip, m_port, m_rootPath, m_serviceName, mCount, keyword,pt_low.mLat*1.0/1E6,pt_low.mLon*1.0/1E6,pt_high.mLat*1.0/1E6,pt_high.mLon*1.0/1E6) ;
			else
				strUrl = String
						.format("http://api.tianditu.gov.cn/search?type=query&postStr={\"keyWord\":\"%s\",\"mapBound\":\"%f,%f,%f,%f\",\"queryType\":\"3\",\"level\":\"13\",\"start\":%d,\"count\":%d,\"queryRadius\":%d,\"pointLonlat\":\"%f,%f\"}&tk=%s",
								keyword, pt_low.mLon * 1.0 / 1E6,
								pt_low.mLat * 1.0 / 1E6, pt_high.mLon * 1.0
										/ 1E6, pt_high.mLat * 1.0 / 1E6,
								mStartNum, mCount, radius,point.mLon * 1.0 / 1E6, point.mLat * 1.0 / 1E6, m_tdtKey);

			NetworkUtil.HttpConfig config =new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			config.strUrl = strUrl;
			StringBuffer strResult = new StringBuffer();
			// If sending fails, the method returns false before any parsing; the error buffer is
			// handed to the sender.
			if(!NetworkUtil.SendToServer_Get_Thread(config,strResult,new StringBuffer(),strErr_utf)) return false;

			JSONObject jsobj = new JSONObject(strResult.toString());
			if(searchtype==0) {
				// A reply without pois counts as success with an empty list.
				if (!jsobj.has("pois")) return true;
				JSONArray poist = jsobj.getJSONArray("pois");
				for (int i = 0; i < poist.length(); i++) {
					PoiInfo poi = new PoiInfo();
					if (poist.getJSONObject(i).has("hotPointID"))
						poi.mId = poist.getJSONObject(i).getString("hotPointID");
					poi.mStrName = poist.getJSONObject(i).getString("name");
					poi.mStrAdd = poist.getJSONObject(i).getString("address");
					String strpt = poist.getJSONObject(i).getString("lonlat");
					// lonlat holds lon and lat separated by a space, and the int cast truncates.
					// So "120.5 30.25" gives mLon 120500000 and mLat 30250000.
					String ppt[] = strpt.split(" ");
					poi.mPoint.mLon = (int)(Double.valueOf(ppt[0])*1E6);
					poi.mPoint.mLat = (int)(Double.valueOf(ppt[1])*1E6);
					outArr.add(poi);
				}
			}
			else{
				// The status must read OK in any letter case, or false is returned with no message
				// added. A missing status throws and is caught below.
				if (!jsobj.getString("status").toUpperCase().equals("OK")) return false;
				if (!jsobj.has("results")) return true;
				JSONArray poist = jsobj.getJSONArray("results");
				for (int i = 0; i < poist.length(); i++) {
					PoiInfo poi = new PoiInfo();
					poi.mId = poist.getJSONObject(i).getString("oid");
					poi.mStrName = poist.getJSONObject(i).getString("name");
					poi.mStrAdd = poist.getJSONObject(i).getString("address");
					JSONObject ptobj = poist.getJSONObject(i).getJSONObject("location");
					double lat = ptobj.getDouble("lat");
					double lon = ptobj.getDouble("lon");
					poi.mPoint.mLon = (int)(lon*1E6);
					poi.mPoint.mLat = (int)(lat*1E6);
					if(poist.getJSONObject(i).has("shape"))
						poi.mWkt = poist.getJSONObject(i).getString("shape");
					outArr.add(poi);
				}
			}
		} catch (Exception e) {
			// Any network, encoding or parse exception ends the search with false. PoiInfo entries
			// added before the failure stay in outArr.
			strErr_utf.append(e.getMessage());
			return false;
		}
		return true;
	}

	public boolean search(int searchtype,String strSearPoi, GeoPoint pt_Low,
			GeoPoint pt_High, List<PoiInfo> outArr, StringBuffer strErr_utf) {
		outArr.clear();
		strErr_utf.setLength(0);

		try {
			String strUrl = "";
			strSearPoi = java.net.URLEncoder.encode(strSearPoi, "utf-8");
			// Type 0 uses query type 2 with paging and no centre. Type 1 uses the configured
			// server. Any other value uses the fixed host's RECT area, written as lon lat pairs.
			if(searchtype==0){
				strUrl = String
						.format("http://api.tianditu.gov.cn/search?type=query&postStr={\"keyWord\":\"%s\",\"mapBound\":\"%f,%f,%f,%f\",\"queryType\":\"2\",\"level\":\"13\",\"start\":%d,\"count\":%d}&tk=%s",
								strSearPoi, pt_Low.mLon * 1.0 / 1E6,
								pt_Low.mLat * 1.0 / 1E6, pt_High.mLon * 1.0
										/ 1E6, pt_High.mLat * 1.0 / 1E6, mStartNum, mCount,m_tdtKey);
			}
			else if(searchtype == 1)
				strUrl = String
						.format("http://%s:%s/%s/rest/%s/place/search?format=json&page_num=0&page_size=%d&q=%s&sq_type=bounds&bounds=%f,%f,%f,%f", m_ip, m_port, m_rootPath, m_serviceName, mCount, strSearPoi,pt_Low.mLat*1.0/1E6,pt_Low.mLon*1.0/1E6,pt_High.mLat * 1.0 / 1E6, pt_High.mLon * 1.0 / 1E6) ;
			else
				strUrl = String
						.format("http://dh.ditu.zj.cn:18828/search?area=\"RECT(%f %f,%f %f)\"&start=1&output=json&keyword=%s",
								pt_Low.mLon * 1.0 / 1E6,
								pt_Low.mLat * 1.0 / 1E6, pt_High.mLon * 1.0
										/ 1E6, pt_High.mLat * 1.0 / 1E6, strSearPoi);
			NetworkUtil.HttpConfig config =new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			config.strUrl = strUrl;
			StringBuffer strResult = new StringBuffer();
			if(!NetworkUtil.SendToServer_Get_Thread(config,strResult,new StringBuffer(),strErr_utf)) return false;
			JSONObject jsobj = new JSONObject(strResult.toString());
			if(searchtype==0) {
				if (!jsobj.has("pois")) return true;
				JSONArray poist = jsobj.getJSONArray("pois");
				for (int i = 0; i < poist.length(); i++) {
					PoiInfo poi = new PoiInfo();
					if (poist.getJSONObject(i).has("hotPointID"))
						poi.mId = poist.getJSONObject(i).getString("hotPointID");
					poi.mStrName = poist.getJSONObject(i).getString("name");
					poi.mStrAdd = poist.getJSONObject(i).getString("address");
					String strpt = poist.getJSONObject(i).getString("lonlat");
					String ppt[] = strpt.split(" ");
					poi.mPoint.mLon = (int) (Double.valueOf(ppt[0]) * 1E6);
					poi.mPoint.mLat = (int) (Double.valueOf(ppt[1]) * 1E6);
					outArr.add(poi);
				}
			}
			else if(searchtype == 1){
				if (!jsobj.getString("status").toUpperCase().equals("OK")) return false;
				if (!jsobj.has("results")) return true;
				JSONArray poist = jsobj.getJSONArray("results");
				for (int i = 0; i < poist.length(); i++) {
					PoiInfo poi = new PoiInfo();
					poi.mId = poist.getJSONObject(i).getString("oid");
					poi.mStrName = poist.getJSONObject(i).getString("name");
					poi.mStrAdd = poist.getJSONObject(i).getString("address");
					JSONObject ptobj = poist.getJSONObject(i).getJSONObject("location");
					double lat = ptobj.getDouble("lat");
					double lon = ptobj.getDouble("lon");
					poi.mPoint.mLon = (int)(lon*1E6);
					poi.mPoint.mLat = (int)(lat*1E6);
					if(poist.getJSONObject(i).has("shape"))
						poi.mWkt = poist.getJSONObject(i).getString("shape");
					outArr.add(poi);
				}
			}
			else {
				// total is stored in mAllCount before status is checked, so getAllCount reflects
				// this branch's last reply even when its status is non-zero. The other branches
				// never change mAllCount.
				int status = jsobj.getInt("status");
				int total = jsobj.getInt("total");
				mAllCount = total;

				if (status != 0)
					return false;
				// A total of zero or less means success with an empty list, and pois is not read.
				if (total <= 0)
					return true;
				JSONArray poist = jsobj.getJSONObject("pois").getJSONArray("poi");
				for (int i = 0; i < poist.length(); i++) {
					PoiInfo poi = new PoiInfo();
					poi.mId = poist.getJSONObject(i).getString("id");
					poi.mStrName = poist.getJSONObject(i).getString("name");
					poi.mStrAdd = poist.getJSONObject(i).getString("address");
					String wkt = poist.getJSONObject(i).getJSONObject("geo").getString("value");
					// Each entry's position comes from a WKT string under geo.value, which JTSUtil
					// parses into a GeoPoint whose E6 values are copied.
					GeoPoint ptDdnew = JTSUtil.getPoint(wkt);
					poi.mPoint.mLon = ptDdnew.getLongitudeE6();
					poi.mPoint.mLat = ptDdnew.getLatitudeE6();
					outArr.add(poi);
				}
			}

		} catch (Exception e) {
			strErr_utf.append(e.getMessage());
			return false;
		}
		return true;
	}
	
	public void search(String strSearchWord, String strAdCode){

	}

	public void search(String searhStr) {


	}

	/**
	 * These values are kept per instance and read only when a search targets the configured
	 * server.
	 */
	public void setImeIpPort(String ip, String port, String rootpath,
							 String severname) {
		m_ip = ip;
		m_port =port;
		m_rootPath = rootpath;
		m_serviceName = severname;
	}

	/**
	 * The key is added only to the URLs for the fixed public endpoint.
	 */
	public void setTdtKey(String key) {
		m_tdtKey = key;
	}
}
