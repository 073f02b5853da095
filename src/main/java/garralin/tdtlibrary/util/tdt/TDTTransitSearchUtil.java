/*
 * Handles public-transit route searches by owning a TBusRoute that reports to this object. Search
 * requests and the access key go to that route object, and each result comes back from it to the
 * TransitSearchCallBack supplied by the caller.
 */
package garralin.tdtlibrary.util.tdt;

import garralin.tdtlibrary.bus.TBusRoute;
import garralin.tdtlibrary.bus.TTransitResult;
import garralin.tdtlibrary.util.GeoPoint;

/**
 * 天地图公交路线查询类
 */
public class TDTTransitSearchUtil implements
		TBusRoute.OnTransitResultListener {

	//最快路线
	public static final int FASTEST = 1;
	//最少换乘
	public static final int LESSCHANGE = 2;
	//最少步行
	public static final int LESSWALK = 4;
	//不乘坐地铁
	public static final int NOTSUBWAY = 8;
	private TBusRoute busRoute;
	private TransitSearchCallBack transitSearchCallBack;
	
	public TDTTransitSearchUtil(TransitSearchCallBack callBack) {
		this.transitSearchCallBack = callBack;
		// Passing this as the listener is what routes TBusRoute results into onTransitResult; the
		// callback is stored first so forwarding has a target.
		this.busRoute = new TBusRoute(this);
	}

	/**
	 * 对TBusRoute返回结果的进一步封装回调
	 */
	public interface TransitSearchCallBack {
		/**
		 * 返回搜索结果
		 * 
		 * @param transitResult
		 *            返回的公交数据抽象的TTransitResult类型
		 * @param errorCode
		 *            返回的提示信息编码
		 */
		public void onTransitResult(TTransitResult transitResult, int errorCode);
	}

	/**
	 * 发起搜索
	 * 
	 * @param transitType
	 *            搜索的公交类型
	 * @param startPos
	 *            搜索的起点
	 * @param endPos
	 *            搜索的终点
	 * @param isTransitShape
	 *            是否获取公交路线的形点坐标
	 */
	public void search(int transitType, GeoPoint startPos, GeoPoint endPos,
			int isTransitShape, String strCity) {
		// transitType is forwarded as given; the strategy constants are 1, 2, 4 and 8, each a
		// separate bit. strCity is passed through untouched.
		this.busRoute.startRoute(transitType, startPos, endPos, isTransitShape,
				strCity);
	}

	@Override
	public void onTransitResult(TTransitResult transitResult, int errorCode) {
		// Result and error code are passed on unchanged; this class does not inspect them.
		transitSearchCallBack.onTransitResult(transitResult, errorCode);
	}
	
	public void setTdtKey(String tdtKey){
		busRoute.setTdtKey(tdtKey);
	}
}
