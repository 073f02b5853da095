/*
 * Holds the input to a reverse geocoding lookup: the query point, a radius and a coordinate type,
 * which are the only values a caller sets. Filter, sort order and extensions keep their defaults,
 * since the class has getters but no setters for them. equals and hashCode let two queries be
 * compared by value.
 */
package app.geocode;

import com.amap.api.services.core.LatLonPoint;

/**
 * <strong>[功能描述]</strong>:<br/>
 *   逆地理编码搜索查询类。 <br/>
 *   逆地理编码用于将坐标点(经纬度)转换为行政区(国家、省份、区县、乡镇) + 门牌号码 + 道路等信息。用户可以通过LatLonPoint设置逆地理编码的经纬度坐标。<br/>
 *
 * <strong>[类间关系]</strong>：<br/> 
 * <ul><li>该类是逆地理编码查询的输入参数。</li></ul>
 */
public class RegeocodeQuery
{

	/** 查询点**/
	private LatLonPoint point;
	/**
	 * Stored as given, with no range check.
	 */
	private float radius;
	/**
	 * Stays "autonavi" unless setCoordType receives one of the two accepted values.
	 */
	private String coordType = "autonavi";
	private String filter="";
	private String sortBy = "distance";// 排序规则
	private String extensions = "base";// 返回结果控制

	public String getExtensions() {
		return extensions;
	}

 

	/**
	 * 逆地理编码查询构造函数。 <br/>
	 *  
	 * @param point 逆地理编码查询点。
	 * @param radius 查询半径。
	 * @param coordType 坐标类型：gps(GPS坐标)，autonavi(标准偏移坐标，默认)。其他取值被忽略。
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String coordType)
	{
		super();
		this.point = point;
		this.radius = radius;
		// Goes through the setter, so a value such as "GPS" or null leaves coordType at
		// "autonavi".
		this.setCoordType(coordType);
	}

	/**
	 * 获取坐标类型。 <br/>
	 *  
	 * @return String 坐标类型.<br/>
	 */
	public String getCoordType()
	{
		return coordType;
	}

	public String getSortBy()
	{
		return this.sortBy;
	}

 
	public String getFilter()
	{
		return this.filter;
	}

	/**
	 * 获取查询点。 <br/>
	 *  
	 * @return LatLonPoint 逆地理编码的查询点.<br/>
	 */
	public LatLonPoint getPoint()
	{
		return point;
	}

	/**
	 * Compares coordType, point, radius, sortBy and extensions; filter is not compared.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RegeocodeQuery other = (RegeocodeQuery) obj;
		if (coordType == null)
		{
			if (other.coordType != null)
				return false;
		}
		else if (!coordType.equals(other.coordType))
			return false;
		if (point == null)
		{
			if (other.point != null)
				return false;
		}
		else if (!point.equals(other.point))
			return false;
		// Comparing the bit patterns makes NaN equal NaN and tells 0.0 apart from -0.0, matching
		// what hashCode uses.
		if (Float.floatToIntBits(radius) != Float.floatToIntBits(other.radius))
			return false;
		// sortBy is dereferenced without a null check; it keeps its non-null default because no
		// member reassigns it.
		if (!sortBy.equals(other.sortBy))
			return false;
		if (extensions == null)
		{
			if (other.extensions != null)
				return false;
		}
		else if (!extensions.equals(other.extensions))
			return false;
		return true;
	}

	/**
	 * 获取查询半径。 <br/>
	 *  
	 * @return float 逆地理编码经纬度点的查询半径.<br/>
	 */
	public float getRadius()
	{
		return radius;
	}

	/**
	 * 设置坐标系类型。 <br/>
	 *  
	 * @param coordType 坐标系类型: gps(GPS坐标), autonavi(标准偏移坐标，默认)。其他取值被忽略。 <br/>
	 */
	public void setCoordType(String coordType)
	{
		// The match is exact and case-sensitive; anything else, null included, is ignored without
		// error.
		if (coordType != null && (coordType.equals("autonavi") || coordType.equals("gps")))
		{
			this.coordType = coordType;
		}
	}

	@Override
	public int hashCode()
	{
		// Hashes only coordType, point and radius, all of which equals also compares, so equal
		// queries always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((coordType == null) ? 0 : coordType.hashCode());
		result = prime * result + ((point == null) ? 0 : point.hashCode());
		result = prime * result + Float.floatToIntBits(radius);
		return result;
	}
}
