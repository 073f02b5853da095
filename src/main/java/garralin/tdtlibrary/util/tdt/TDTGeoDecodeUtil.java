/*
 * Wraps a TGeoDecode for callers: decode starts a reverse lookup of a point, and each result comes
 * back through onGeoDecodeResult to the GeoDecodeCallBack passed at construction.
 */
package garralin.tdtlibrary.util.tdt;

import android.content.Context;

import garralin.tdtlibrary.util.GeoPoint;

public class TDTGeoDecodeUtil implements TGeoDecode.OnGeoResultListener {
	/**
	 * 回调接口，处理天地图反地理编码结果信息
	 */
	public interface GeoDecodeCallBack {
		/**
		 * 返回搜索结果
		 * 
		 * @param result
		 *            反地理搜索的结果封装类
		 * @param errorCode
		 *            返回的提示信息编码
		 */
		public void onGeoDecodeResult(TGeoAddress result, int errorCode);
	}

	private GeoDecodeCallBack geoDecodeCallBack;

	private TGeoDecode decode;

	public TDTGeoDecodeUtil(Context context, GeoDecodeCallBack geoDecodeCallBack) {
		// TGeoDecode creates its Handler here, so this constructor must run on a thread with a
		// Looper, which is where results are delivered.
		decode = new TGeoDecode(this);
		this.geoDecodeCallBack = geoDecodeCallBack;
	}

	public void cancelSearch() {

	}

	public void decode(int searchType, GeoPoint position) {
		decode.search(searchType, position);
	}

	@Override
	public void onGeoDecodeResult(TGeoAddress result, int errorCode) {
		geoDecodeCallBack.onGeoDecodeResult(result, errorCode);
	}
	
	public void setTdtKey(String tdtKey){
		// The key is static in TGeoDecode, so setting it here changes it for every decoder.
		TGeoDecode.setTdtKey(tdtKey);
	}
}
