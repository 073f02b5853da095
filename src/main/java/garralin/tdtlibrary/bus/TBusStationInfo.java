package garralin.tdtlibrary.bus;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

/**
 * 公交站点对应的信息
 *
 */
public class TBusStationInfo {
	/** 站点的ID */
	private String mUuid = null;
	/** 站点的名称 */
	private String mName = null;
	/** 站点的空间点 */
	private GeoPoint mPoint = null;
	/** 站点对应的公交路线 */
	private ArrayList<TBusLineInfo> mLines = null;

	/**
	 * The list starts empty. setLines stores the given list itself, and getBusLines returns that
	 * same list.
	 */
	public TBusStationInfo() {
		mLines = new ArrayList<TBusLineInfo>();
	}

	/**
	 * 获取公交线路
	 * 
	 * @return 站点对应的公交路线集合
	 */
	public ArrayList<TBusLineInfo> getBusLines() {
		return mLines;
	}

	/**
	 * 获取站点ID
	 * 
	 * @return 站点ID
	 */
	public String getId() {
		return mUuid;
	}

	/**
	 * 获取站点名称
	 * 
	 * @return 站点名称
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 获取站点的空间点
	 * 
	 * @return 站点的空间点
	 */
	public GeoPoint getPoint() {
		return mPoint;
	}

	/**
	 * 设置站点对应的ID
	 * 
	 * @param uuid
	 *            站点对应的ID
	 */
	public void setId(String uuid) {
		mUuid = uuid;
	}

	/**
	 * 设置站点对应的公交路线
	 * 
	 * @param lines
	 *            公交路线
	 */
	public void setLines(ArrayList<TBusLineInfo> lines) {
		mLines = lines;
	}

	/**
	 * 设置站点的名称
	 * 
	 * @param name
	 *            站点名称
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * 设置站点的空间点
	 * 
	 * @param point
	 *            站点空间点
	 */
	public void setPoint(GeoPoint point) {
		mPoint = point;
	}
}
