/*
 * Turns a coordinate into an address description over HTTP. search starts a worker thread that
 * calls searchGeocode. That method builds the request URL for one of two query types, fetches it
 * through NetworkUtil and fills a TGeoAddress from the JSON reply. The outcome is then posted
 * through a Handler to the listener. The access key is static, so setTdtKey affects every instance
 * and should be called before searching.
 */
package garralin.tdtlibrary.util.tdt;

import android.os.Handler;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 反地理编码查询类
 * 
 * 处理根据经纬度获取地址描述结果信息
 * 
 */
public class TGeoDecode {
	public interface OnGeoResultListener {
		void onGeoDecodeResult(TGeoAddress address, int ret);
	}

	private OnGeoResultListener mListener = null;
	private static final int TIME_OUT_LONG = 10000; // //连接超时的毫秒数，为10*1000
	private static final int TIME_OUT_CONNECTION = 10000; // //连接通道超时的毫秒数，为10*1000
	/**
	 * Handler() with no arguments binds to the Looper of the thread running the constructor, which
	 * is the thread the listener later runs on.
	 */
	private Handler mHandler = null;

	/**
	 * 
	 * 反地理查询构造方法
	 * 
	 */
	public TGeoDecode(OnGeoResultListener listener) {
		mHandler = new Handler();
		mListener = listener;
	}

	/**
	 * Shared by all instances and read when each request is built, so a change applies to searches
	 * started afterwards.
	 */
	private static String m_tdtKey = "";

	private String packageJson(GeoPoint position) {
		JSONObject obj = new JSONObject();// 创建json对象
		try {
			// Coordinates are stored as integer millionths of a degree; dividing by 1e6 as a
			// double gives degrees, e.g. 116397000 becomes 116.397.
			obj.put("lon", (double) position.getLongitudeE6() / 1e6);
			obj.put("lat", (double) position.getLatitudeE6() / 1e6);
			obj.put("appkey", m_tdtKey);
			obj.put("ver", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return obj.toString();
	}

	/**
	 * 反地理编码搜索接口
	 * 
	 * @param searchType
	 *            反地理查询结果类型：0普通反地理编码；1视图地址编码
	 * @param position
	 *            反地理查询的输入地理坐标
	 * @param address
	 *            反地理查询的结果保存地址
	 * @return 0表示成功，-1表示失败
	 */
	private int searchGeocode(int searchType, GeoPoint position,
			TGeoAddress address) {
		// Only 0 selects this branch; any other value, not just 1, takes the second query.
		if (searchType == 0) {
			String strGeo = packageJson(position);
			// 拼凑反地理编码地址
			String format = "http://api.tianditu.gov.cn/geocoder?postStr=%s&type=geocode&tk=%s";
			// The first %s receives the JSON text from packageJson and the second the key, so the
			// key is sent both inside postStr and as the tk parameter.
			String bzdtUrl = String.format(format, strGeo, m_tdtKey);

			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			config.strUrl = bzdtUrl;
			StringBuffer strHeader = new StringBuffer();
			StringBuffer strRespone = new StringBuffer();
			StringBuffer errSb = new StringBuffer();
			if (!NetworkUtil.SendToServer_Get_Thread(config, strRespone, errSb,
					strHeader)) {
				return -1;
			}
			try {
				// Parsing into a separate object and copying field by field is needed because
				// address is the caller's instance that search later hands to the listener;
				// reassigning the parameter would not reach it.
				TGeoAddress add = unPackageJson(strRespone.toString());
				if (add != null) {
					address.setAddrDistance(add.getAddrDistance());
					address.setAddress(add.getAddress());
					address.setAddrDirection(add.getAddrDirection());
					address.setCity(add.getCity());
					address.setFullName(add.getFullName());
					address.setPoiDistance(add.getPoiDistance());
					address.setPoiName(add.getPoiName());
					address.setPoiDirection(add.getPoiDirection());
					address.setRoadDistance(add.getRoadDistance());
					address.setRoadName(add.getRoadName());
				} else {
					return -1;
				}
			} catch (Exception e) {
				// Also catches the JSONException that unPackageJson throws for missing or mistyped
				// fields, so any unusable reply becomes -1.
				return -1;
			}

		} else {

			NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
			config.isFullUrl = true;
			config.strUrl = "http://dh.ditu.zj.cn:18005/inverse/getInverseGeocoding.json?&detail=1&zoom=11&latlon="
					+ position.toDoubleString() + "&customer=2";
			StringBuffer strHeader = new StringBuffer();
			StringBuffer strRespone = new StringBuffer();
			StringBuffer errSb = new StringBuffer();
			if (!NetworkUtil.SendToServer_Get_Thread(config, strRespone, errSb,
					strHeader)) {
				return -1;
			}

			try {
				JSONObject obj = new JSONObject(strRespone.toString());
				// The reply must hold a "city" object with a "value" string and a top-level "poi"
				// string; only those two fields are filled, and the rest keep their defaults.
				JSONObject objCity = obj.getJSONObject("city");
				address.setCity(objCity.getString("value"));
				address.setPoiName(obj.getString("poi"));
			} catch (Exception e) {
				return -1;
			}

		}

		return 0;
	}

	/**
	 * 设置天地图服务器访问授权码
	 * 
	 * @param tdtKey
	 *            授权码
	 */
	public static void setTdtKey(String tdtKey) {
		m_tdtKey = tdtKey;
	}

	/**
	 * Returns null when status is not a number or not 0; a missing or mistyped field under result
	 * throws JSONException to the caller instead.
	 */
	private TGeoAddress unPackageJson(String data) throws JSONException {
		TGeoAddress address = new TGeoAddress();
		JSONObject obj = new JSONObject(data);
		int status = -1;
		 try
		  {
		        status = Integer.parseInt(obj.getString("status"));
		  }
		  catch(NumberFormatException e)
		  {
		    e.printStackTrace();
		    return null;
		  }
		if (status != 0) {
			return null;
		}

		JSONObject result = obj.getJSONObject("result");
		address.setFullName(result.getString("formatted_address"));
		JSONObject addressComponent = result.getJSONObject("addressComponent");
		address.setPoiName(addressComponent.getString("poi"));
		address.setPoiDistance(addressComponent.getInt("poi_distance"));
		address.setPoiDirection(addressComponent.getString("poi_position"));
		address.setRoadName(addressComponent.getString("road"));
		address.setRoadDistance(addressComponent.getInt("road_distance"));
		address.setCity(addressComponent.getString("city"));
		address.setAddress(addressComponent.getString("address"));
		address.setAddrDistance(addressComponent.getInt("address_distance"));
		address.setAddrDirection(addressComponent.getString("address_position"));

		return address;
	}

	/**
	 * 发起反地理查询
	 * 
	 * @param searchType
	 *            反地理查询结果类型：0普通反地理编码；1视图地址编码
	 * @param position
	 *            反地理查询的输入地理坐标
	 */
	public void search(final int searchType, final GeoPoint position) {
		// A null position makes no request and no callback.
		if (position == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener receives this object even when ret is -1; it may then hold only
				// defaults, or, in the second branch, a city without a POI name.
				final TGeoAddress geoAddr = new TGeoAddress();
				final int ret = searchGeocode(searchType, position, geoAddr);
				// Posting moves delivery off the worker thread onto the Handler's thread, and the
				// listener is checked there at delivery time.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGeoDecodeResult(geoAddr, ret);
						}
					}
				});
			}
		}).start();
	}
}
