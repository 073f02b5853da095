/*
 * Measures path length and spherical polygon area for GeoPoint lists and formats the results as
 * decimal strings. getDistances sums great-circle distances between consecutive points. getArea
 * converts microdegrees to degrees and passes them to calcArea, which derives the area from the
 * spherical excess of the polygon's corner angles. Both results go through getBigDecimalNum, which
 * truncates to DEFAULT_NUM decimal places.
 */
package garralin.tdtlibrary.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MeasureUtil
{

	private static final int RADIUS_EARTH_METERS = 6378137;
	private static final float DEG2RAD = 0.017453292F;
	private static int DEFAULT_NUM = 4;// 小数点后4位
	
	/**
	 * 计算面积,平方公里
	 * @param xValues GeoPoint经度集合
	 * @param yValues GeoPoint纬度集合
	 * @param passGeoViewer 未使用
	 * @return
	 */
	private static String calcArea(ArrayList<Double> xValues,
			ArrayList<Double> yValues, String passGeoViewer)
	{
		int iSize = xValues.size();
		if (iSize > 2)
		{
			// 按顶点内角的方向分别累计角度和个数
			double dAnglePos = 0.0;
			double dAngleNeg = 0.0;
			double dCountPos = 0.0;
			double dCountNeg = 0.0;
			// The points form a ring that closes implicitly from last back to first, so vertex 0
			// takes the last point as its previous point and the last vertex takes point 0 as its
			// next.
			for (int i = 0; i < iSize; i++)
			{
				int iLast = iSize - 1;
				double dPrevLat;
				double dCurLon;
				double dCurLat;
				double dNextLon;
				double dNextLat;
				double dPrevLon;
				if (i == 0)
				{
					dPrevLon = xValues.get(iLast).doubleValue() * Math.PI / 180.0;
					dPrevLat = yValues.get(iLast).doubleValue() * Math.PI / 180.0;
					dCurLon = xValues.get(0).doubleValue() * Math.PI / 180.0;
					dCurLat = yValues.get(0).doubleValue() * Math.PI / 180.0;
					dNextLon = xValues.get(1).doubleValue() * Math.PI / 180.0;
					dNextLat = yValues.get(1).doubleValue() * Math.PI / 180.0;
				}
				else if (i == iLast)
				{
					int iPrev = iSize - 2;
					dPrevLon = xValues.get(iPrev).doubleValue() * Math.PI / 180.0;
					dPrevLat = yValues.get(iPrev).doubleValue() * Math.PI / 180.0;
					dCurLon = xValues.get(iLast).doubleValue() * Math.PI / 180.0;
					dCurLat = yValues.get(iLast).doubleValue() * Math.PI / 180.0;
					dNextLon = xValues.get(0).doubleValue() * Math.PI / 180.0;
					dNextLat = yValues.get(0).doubleValue() * Math.PI / 180.0;
				}
				else
				{
					int iPrev = i - 1;
					dPrevLon = xValues.get(iPrev).doubleValue() * Math.PI / 180.0;
					dPrevLat = yValues.get(iPrev).doubleValue() * Math.PI / 180.0;
					dCurLon = xValues.get(i).doubleValue() * Math.PI / 180.0;
					dCurLat = yValues.get(i).doubleValue() * Math.PI / 180.0;
					int iNext = i + 1;
					dNextLon = xValues.get(iNext).doubleValue() * Math.PI / 180.0;
					dNextLat = yValues.get(iNext).doubleValue() * Math.PI / 180.0;
				}
				// 单位球上的三维坐标
				double dCurX = Math.cos(dCurLat) * Math.cos(dCurLon);
				double dCurY = Math.cos(dCurLat) * Math.sin(dCurLon);
				double dCurZ = Math.sin(dCurLat);
				double dPrevX = Math.cos(dPrevLat) * Math.cos(dPrevLon);
				double dPrevY = Math.cos(dPrevLat) * Math.sin(dPrevLon);
				double dPrevZ = Math.sin(dPrevLat);
				double dNextX = Math.cos(dNextLat) * Math.cos(dNextLon);
				double dNextY = Math.cos(dNextLat) * Math.sin(dNextLon);
				double dNextZ = Math.sin(dNextLat);
				double dCurDot = dCurX * dCurX + dCurY * dCurY + dCurZ * dCurZ;
				// Scaling each neighbour so its dot product with the current unit vector equals 1
				// places it on the tangent plane at the current point. Subtracting the current
				// point then gives two tangent vectors whose angle is the corner angle. A vertex
				// equal to its neighbour gives a zero vector and a NaN angle.
				double dPrevScale = dCurDot / (dCurX * dPrevX + dCurY * dPrevY + dCurZ * dPrevZ);
				double dNextScale = dCurDot / (dCurX * dNextX + dCurY * dNextY + dCurZ * dNextZ);
				// 当前点切平面上指向前后两点的向量
				double dPrevVX = dPrevX * dPrevScale - dCurX;
				double dPrevVY = dPrevY * dPrevScale - dCurY;
				double dPrevVZ = dPrevScale * dPrevZ - dCurZ;
				double dNextVX = dNextX * dNextScale - dCurX;
				double dNextVY = dNextY * dNextScale - dCurY;
				double dNextVZ = dNextScale * dNextZ - dCurZ;
				double dAngle = Math.acos((dNextVX * dPrevVX + dNextVY * dPrevVY + dNextVZ * dPrevVZ)
						/ (Math.sqrt(dNextVX * dNextVX + dNextVY * dNextVY + dNextVZ * dNextVZ)
								* Math.sqrt(dPrevVX * dPrevVX + dPrevVY * dPrevVY + dPrevVZ * dPrevVZ)));
				// The component of the tangent vectors' cross product, divided by the matching
				// component of the current position, shows which way the path turns here. The
				// first non-zero component of x, y or z is used.
				double dOrientation = dCurX != 0.0 ? (dNextVY * dPrevVZ - dNextVZ * dPrevVY) / dCurX
						: dCurY != 0.0 ? (0.0 - (dPrevVZ * dNextVX - dNextVZ * dPrevVX)) / dCurY
								: (dNextVX * dPrevVY - dNextVY * dPrevVX) / dCurZ;
				if (dOrientation > 0.0)
				{
					dAnglePos += dAngle;
					dCountPos += 1.0;
				}
				else
				{
					dAngleNeg += dAngle;
					dCountNeg += 1.0;
				}
			}
			// The group with the larger summed angle is taken as the interior side. Each corner in
			// the other group counts as 2π minus its angle.
			double dAngleSum = dAnglePos > dAngleNeg
					? dAnglePos + (dCountNeg * (Math.PI * 2) - dAngleNeg)
					: dCountPos * (Math.PI * 2) - dAnglePos + dAngleNeg;
			// Subtracting (n−2)π gives the spherical excess in steradians, which is scaled by
			// 6.378E6 squared to square metres and then divided by 1E6 to square kilometres. For
			// example, an excess of 0.0001 yields about 4067.8884.
			return getBigDecimalNum(Math.abs((dAngleSum - (iSize - 2) * Math.PI)
					* 6.378E6 * 6.378E6 / 1E6)).toString();
		}
		return "";
	}

	/**
	 * 计算径向距离
	 * @param gp1
	 * @param gp2
	 * @return 单位m
	 */
	private static int distance(GeoPoint gp1, GeoPoint gp2)
	{
		double ewLat = gp1.getLatitudeE6() * DEG2RAD / 1E6;
		double ewLon = gp1.getLongitudeE6() * DEG2RAD / 1E6;
		double ewLat1 = gp2.getLatitudeE6() * DEG2RAD / 1E6;
		double ewLon1 = gp2.getLongitudeE6() * DEG2RAD / 1E6;

		double cLat = Math.cos(ewLat);
		double cLat1 = Math.cos(ewLat1);
		double sungth = Math.cos(ewLon) * cLat * cLat1 * Math.cos(ewLon1)
				+ cLat * Math.sin(ewLon) * cLat1 * Math.sin(ewLon1) + Math.sin(ewLat)
				* Math.sin(ewLat1);
		// Applies the spherical law of cosines, with the cosine of the longitude difference
		// expanded into cos·cos + sin·sin. The cast truncates to whole metres. If rounding pushes
		// the cosine above 1, acos returns NaN and the cast yields 0.
		return (int) (RADIUS_EARTH_METERS * Math.acos(sungth));

	}
	
	/**
	 * 
	 * @param gpList
	 * @return 平方公里
	 */
	public static String getArea(List<GeoPoint> gpList)
    {
		ArrayList<Double> geoPointLongitudeList = new ArrayList<Double>();
        ArrayList<Double> geoPointLatitudeList = new ArrayList<Double>();
    	
    	for (GeoPoint point : gpList) {
    		
    		geoPointLongitudeList.add(point.getLongitudeE6() / 1E6);
            geoPointLatitudeList.add(point.getLatitudeE6() / 1E6);
		}
    	
		return calcArea(geoPointLongitudeList, geoPointLatitudeList, null);
    }

	/**
	 * 计算BigDecimal型值
	 */
	private static BigDecimal getBigDecimalNum(double value)
	{
		BigDecimal bdValue;
		try
		{
			// The constructor throws for a NaN or infinite value, so such input ends up as 0.0000.
			bdValue = new BigDecimal(value);
		}
		catch (Exception e)
		{
			bdValue = new BigDecimal(0);
		}

		// ROUND_DOWN truncates toward zero: 1.23456 gives 1.2345, and -0.001 gives -0.0010.
		return bdValue.setScale(DEFAULT_NUM, BigDecimal.ROUND_DOWN);
	}

	/**
	 * 计算几何距离
	 * 
	 * @param gpList
	 * @return单位为千米，也可用于计算点，此时单位仍然是千米
	 */
	public static String getDistances(List<GeoPoint> gpList)
	{
		double dis = 0;
		if (gpList == null)
		{
			// A null list counts as -1 metres, which prints as "-0.0010" after the division by
			// 1000 and truncation.
			dis = -1;
		}
		else if (gpList.size() == 0 || gpList.size() == 1)
		{
			dis = 0;
		}
		else
		{
			GeoPoint gp = null;
			int nSize = gpList.size();
			for (int i = 0; i < nSize - 1; i++)// 计算出两两间距离，求和
			{
				gp = gpList.get(i);
				// Each segment is truncated to whole metres before it is added, so each one can
				// lose up to a metre.
				dis += distance(gp, gpList.get(i + 1));
			}
		}

		return getBigDecimalNum(dis / 1000).toString();
	}

	/**
	 * 米与公里的转换
	 * @param i 传进来的是米，返回的是公里
	 * @return
	 */
	public static String metre2Km(int i)
	{
		String result = "";
		if (i != 0)
		{
			// Float division turns 1500 into "1.5公里" and 1000 into "1.0公里"; 0 metres yields an
			// empty string.
			result = i / 1000F + "公里";
		}
		return result;
	}
	
}
