/*
 * Holds the keyword, city and city-only flag for a tip search; only the flag can change after
 * construction.
 */
package solberio;

import com.amap.api.services.core.LatLonPoint;

/**
 * 搜索参数设置类
 */
public class SearchOptions implements Cloneable{

	/**
	 * 用户要查询的城市或者区域的名称或者adcode
	 */
	private String city;
	/**
	 * 查询的关键字
	 */
	private String keyword;
	/**
	 * 位置坐标
	 */
	private LatLonPoint location;
	/**
	 * 是否只搜索city范围内
	 */
	private boolean cityLimit = false;

	/**
	 * No member assigns district or location, so their getters return null.
	 */
	private String district=null;

	public SearchOptions(String keyword, String city) {
		super();
		this.keyword= keyword;
		this.city=city;

	}

	public String getCity() {
		return city;
	}
	public boolean isCityLimit() {
		return cityLimit;
	}

	public String getKeyword() {
		return keyword;
	}

	public LatLonPoint getLocation() {
		return location;
	}
	public String getDistrict() {
		return district;
	}


	public void setCityLimit(boolean cityLimit) {
		this.cityLimit = cityLimit;
	}
	
	
}
