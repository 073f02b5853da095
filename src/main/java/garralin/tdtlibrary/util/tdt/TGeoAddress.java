/*
 * Holds one reverse-geocoding answer: city, full description, and the nearest POI, road and
 * address, with direction strings and integer distances. The constructor and setters are
 * package-private, so only code in this package, such as TGeoDecode, fills it in while outside
 * callers can only read.
 */
package garralin.tdtlibrary.util.tdt;

public class TGeoAddress {
	private String mPoiName = null;
	private String mPoiPosition = null;
	/**
	 * A distance still at -1 has not been set by a lookup; the road and address distances start
	 * the same way.
	 */
	private int mPoiDistance = -1;

	/**
	 * String fields stay null until set; the second query type in TGeoDecode sets only the city
	 * and POI name.
	 */
	private String mCity = null;
	private String mFullName = null;

	private String mAddress = null;
	private String mAddrPosition = null;
	private int mAddrDistance = -1;

	private String mRoadName = null;
	private int mRoadDistance = -1;

	TGeoAddress() {
	}

	void setFullName(String fullName) {
		this.mFullName = fullName;
	}

	void setCity(String city) {
		this.mCity = city;
	}

	void setPoiName(String poiName) {
		this.mPoiName = poiName;
	}

	/**
	 * The value lands in mPoiPosition, which getPoiDirection returns; setAddrDirection likewise
	 * fills mAddrPosition.
	 */
	void setPoiDirection(String poiPosition) {
		this.mPoiPosition = poiPosition;
	}

	void setPoiDistance(int poiDistance) {
		this.mPoiDistance = poiDistance;
	}

	void setRoadName(String roadName) {
		this.mRoadName = roadName;
	}

	void setRoadDistance(int roadDistance) {
		this.mRoadDistance = roadDistance;
	}

	void setAddress(String address) {
		this.mAddress = address;
	}

	void setAddrDirection(String addrPosition) {
		this.mAddrPosition = addrPosition;
	}

	void setAddrDistance(int addrDistance) {
		this.mAddrDistance = addrDistance;
	}

	/**
	 * 获取反地理编码结果中的地址
	 * 
	 * @return String
	 */
	public String getAddress() {
		return mAddress;
	}

	/**
	 * 获取城市名称
	 * 
	 * @return String
	 */
	public String getCity() {
		return mCity;
	}

	/**
	 * 获取地址的完整描述
	 * 
	 * @return String
	 */
	public String getFullName() {
		return mFullName;
	}

	/**
	 * 获取所在POI的名称
	 * 
	 * @return String
	 */
	public String getPoiName() {
		return mPoiName;
	}

	/**
	 * 获取反地理编码结果中的POI方位

	 * 
	 * @return String
	 */
	public String getPoiDirection() {
		return mPoiPosition;
	}

	/**
	 * 获取反地理编码结果中的POI距离

	 * 
	 * @return int
	 */
	public int getPoiDistance() {
		return mPoiDistance;
	}

	/**
	 * 获取反地理编码结果中的道路名称
	 * 
	 * 
	 * @return String
	 */
	public String getRoadName() {
		return mRoadName;
	}

	/**
	 * 获取反地理编码结果中的道路距离
	 * 
	 * @return int
	 */
	public int getRoadDistance() {
		return mRoadDistance;
	}

	/**
	 * 获取反地理编码结果中的地址方位

	 * 
	 * @return String
	 */
	public String getAddrDirection() {
		return mAddrPosition;
	}

	/**
	 * 获取反地理编码结果中的地址距离
	 * 
	 * 
	 * @return int
	 */
	public int getAddrDistance() {
		return mAddrDistance;
	}
}
