/*
 * Static entry points for POI search that check connectivity and input, then hand the request to a
 * new TDTPOISearchUtil configured from shared static settings. The server address parts and key
 * live in static fields, so setImeIpPort and setTdtKey must run before a search, or the helper
 * receives empty strings. A later call to either setter changes the values used by every search
 * after it. Each overload first clears the caller's result list and error buffer. The first two
 * overloads then pass both to the helper to fill.
 */
package garralin.tdtlibrary.search.support;

import android.content.Context;
import android.widget.Toast;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.PoiInfo;
import garralin.tdtlibrary.util.TDTPOISearchUtil;

import java.util.List;

/**
 * @ClassName: POISearchSupport
 * @Description: POI检索
 */
public class POISearchSupport {
	/**
	 * These five values are process-wide and start empty. Each search copies them into its own
	 * helper, so a change takes effect from the next search on.
	 */
	private static String m_ip = "";
	private static String m_port = "";
	private static String m_rootPath = "";
	private static String m_serviceName = "";
	private static String m_tdtKey = "";
	/**
	 * @param context
	 * @param strSear
	 *            poi检索条件
	 * @param point
	 *            中心点
	 * @param radius
	 *            半径
	 * @param strSer
	 *            存储查询结果的数组
	 * @param strErr_utf
	 *            错误信息
	 */
	public static boolean search(Context context,int searchtype, String strSear, GeoPoint point,
			int radius, List<PoiInfo> strSer,StringBuffer strErr_utf) {
		strSer.clear();
		strErr_utf.setLength(0);
		// Unlike the other two overloads, this one reports the offline case with a toast and
		// leaves strErr_utf empty. It also makes no keyword check.
		if (!NetworkUtil.isNetworkConnected(context)) {
			Toast.makeText(context, "网络不可用，请检查网络是否连接", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		TDTPOISearchUtil tdt = new TDTPOISearchUtil(context);
		tdt.setImeIpPort(m_ip, m_port, m_rootPath, m_serviceName);
		tdt.setTdtKey(m_tdtKey);
		return tdt.search(searchtype, point, radius, strSear, strSer, strErr_utf);
	}

	/**
	 * 
	 * @param context 上下文
	 * @param strSear 关键字
	 * @param pt_Low 最小的点
	 * @param pt_High 最大的点
	 * @param strSer 返回的搜索结果值
	 * @param strErr_utf 返回的搜索错误值
	 * @return 搜索是否成功
	 */
	public static boolean search(Context context,int searchtype, String strSear, GeoPoint pt_Low,
			GeoPoint pt_High, List<PoiInfo> strSer, StringBuffer strErr_utf) {
		strErr_utf.setLength(0);
		strSer.clear();
		try {
			if (!NetworkUtil.isNetworkConnected(context)) {
				strErr_utf.append("网络不可用，请检查网络是否连接");
				return false;
			}
			if (strSear == null || strSear.trim().length() == 0) {
				strErr_utf.append("请输入关键字进行查询");
				return false;
			}

			TDTPOISearchUtil tdt = new TDTPOISearchUtil(context);
			tdt.setImeIpPort(m_ip, m_port, m_rootPath, m_serviceName);
			tdt.setTdtKey(m_tdtKey);
			return tdt.search(searchtype, pt_Low, pt_High, strSear, strSer, strErr_utf);
		} catch (Exception | Error e) {
			// The catch takes Errors as well as Exceptions, so any failure inside the helper
			// becomes a false return with its message appended.
			strErr_utf.append(e.getMessage());
		}
		return false;
	}
	public static boolean search(Context context, int searchtype, String keyword, String city, List<PoiInfo> outArr, StringBuffer strErr_utf){
		outArr.clear();
		strErr_utf.setLength(0);
		boolean bRet = false;
		if (!NetworkUtil.isNetworkConnected(context))
			strErr_utf.append("网络不可用，请检查网络是否连接");
		else if (keyword == null || keyword.trim().length() == 0)
			strErr_utf.append("请输入关键字进行查询");
		else{
			TDTPOISearchUtil tdt = new TDTPOISearchUtil(context);
			tdt.setImeIpPort(m_ip, m_port, m_rootPath, m_serviceName);
			tdt.setTdtKey(m_tdtKey);
			// outArr is not passed here and the call's result is not read, so true is returned
			// whenever the network and keyword checks pass.
			tdt.search(city, keyword);
			bRet = true;
		}
		return bRet;
	}
	public static void setImeIpPort(String ip, String port, String rootpath,
									String severname) {
		m_ip = ip;
		m_port =port;
		m_rootPath = rootpath;
		m_serviceName = severname;
	}

	public static void setTdtKey(String key) {
		m_tdtKey = key;
	}
}
