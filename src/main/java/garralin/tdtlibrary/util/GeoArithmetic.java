/*
 * Distance and area for GeoPoint lists in microdegrees. getDistances sums great-circle segment
 * lengths in metres and reports kilometres. getArea converts points to degrees, and calcArea
 * derives a spherical polygon area in square kilometres from the vertex angles. Both results pass
 * through getBigDecimalNum, which truncates to four decimals and returns text.
 */
package garralin.tdtlibrary.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GeoArithmetic {

	/**
	 * Radius in metres used by distance; calcArea uses its own 6378 km value.
	 */
	private static final int RADIUS_EARTH_METERS = 6378137;
	private static final float DEG2RAD = 0.017453292f;
	private static int DEFAULT_NUM = 4;

	/**
	 * Truncates toward zero with ROUND_DOWN, e.g. 1.23456 gives 1.2345 and -0.001 gives -0.0010;
	 * NaN or infinity makes valueOf throw and becomes 0.0000.
	 */
	private static BigDecimal getBigDecimalNum(double num) {
		BigDecimal data = null;
		try {
			data = BigDecimal.valueOf(num);
		} catch (Exception ex) {
			data = new BigDecimal(0);
		}
		return data.setScale(DEFAULT_NUM, BigDecimal.ROUND_DOWN);
	}

	private static int distance(GeoPoint pt1, GeoPoint pt2) {
		double d = DEG2RAD * (pt1.getLatitudeE6()) / 1e6;
		double e = DEG2RAD * (pt1.getLongitudeE6()) / 1e6;
		double f = DEG2RAD * (pt2.getLatitudeE6()) / 1e6;
		double g = DEG2RAD * (pt2.getLongitudeE6()) / 1e6;

		// Spherical law of cosines: the first two terms factor to cos d·cos f·cos(e−g). If
		// rounding lifts the acos argument above 1, e.g. for identical points, the result is NaN
		// and the int cast gives 0; otherwise the fraction of a metre is dropped.
		double distance = RADIUS_EARTH_METERS
				* Math.acos(Math.cos(d) * Math.cos(e) * Math.cos(f) * Math.cos(g) + Math.cos(d) * Math.sin(e)
						* Math.cos(f) * Math.sin(g) + Math.sin(d) * Math.sin(f));
		return (int) distance;
	}

	public static String getDistances(List<GeoPoint> points) {
		double total;
		if (points == null) {
			total = -1.0;
		} else {
			total = 0.0;
			// Consecutive pairs only, with no closing segment, e.g. segments of 1500 m and 2750 m
			// give 4250/1000, shown as 4.2500; an empty or one-point list gives 0.0000 and null
			// gives -0.0010.
			for (int i = 0; i < points.size() - 1; i++) {
				GeoPoint geoPoint = points.get(i);
				GeoPoint geoPoint2 = points.get(i + 1);
				total += distance(geoPoint, geoPoint2);
			}
		}
		// 默认保留小数点后4位
		return getBigDecimalNum(total / 1000.0).toString();
	}

	/**
	 * Zero gives an empty string; otherwise float kilometres plus the unit suffix, e.g. 1500 gives
	 * 1.5 then the suffix.
	 */
	public static String metre2Km(int metre) {
		String str = "";
		if (0 != metre) {
			float km = metre / 1000f;
			str = km + "千米";
		}
		return str;
	}

	/**
	 * 计算多边形的面积
	 */
	public static String getArea(List<GeoPoint> points) {
		// Longitude becomes x and latitude y, in degrees; calcArea converts them to radians.
		ArrayList<Double> Xs = new ArrayList<Double>();
		ArrayList<Double> Ys = new ArrayList<Double>();
		for (GeoPoint point : points) {
			double x = point.getLongitudeE6() / 1E6;
			double y = point.getLatitudeE6() / 1E6;
			Xs.add(x);
			Ys.add(y);
		}
		String Area = calcArea(Xs, Ys, null);
		return Area;
	}

	private static String calcArea(ArrayList<Double> aXArray, ArrayList<Double> aYArray, String Type) {
		// Fewer than three vertices return an empty string.
		if (aXArray.size() > 2) {
			double S_Plus = 0; // 保存球面多边形面积(正球面角部分)
			double S_Minus = 0; // 保存球面多边形面积(负球面角部分)
			double S_Total = 0; // 保存球面多边形面积Ω
			int LeftCount_Plus = 0; // 正球面角个数
			int LeftCount_Minus = 0; // 负球面角个数
			final double EARTH_RADIUS = 6378; // km,地球平均半径
			int Count = aXArray.size();

			for (int i = 0; i < Count; i++) {
				double P1_x; // 采样点i-1的经度(弧度)
				double P1_y; // 采样点i-1的纬度(弧度)
				double O_x; // 采样点i的经度(弧度)
				double O_y; // 采样点i的纬度(弧度)
				double P2_x; // 采样点i+1的经度(弧度)
				double P2_y; // 采样点i+1的纬度(弧度)
				double i_x;
				double i_y;
				double i_z;
				double k_x;
				double k_y;
				double k_z;
				double j_x;
				double j_y;
				double j_z;
				double d_ax;
				double d_ay;
				double d_az;
				double d_bx;
				double d_by;
				double d_bz;
				double d_a;
				double d_b;
				double t;
				double d__ab;
				double d_aTimesb;
				double Ω;

				// Neighbours wrap around, so the polygon is closed implicitly: vertex 0 pairs with
				// the last vertex, and the last with vertex 0.
				if (i == 0) {
					P1_x = aXArray.get(Count - 1) * Math.PI / 180;
					P1_y = aYArray.get(Count - 1) * Math.PI / 180;
					O_x = aXArray.get(0) * Math.PI / 180;
					O_y = aYArray.get(0) * Math.PI / 180;
					P2_x = aXArray.get(1) * Math.PI / 180;
					P2_y = aYArray.get(1) * Math.PI / 180;
				} else if (i == Count - 1) {
					P1_x = aXArray.get(Count - 2) * Math.PI / 180;
					P1_y = aYArray.get(Count - 2) * Math.PI / 180;
					O_x = aXArray.get(Count - 1) * Math.PI / 180;
					O_y = aYArray.get(Count - 1) * Math.PI / 180;
					P2_x = aXArray.get(0) * Math.PI / 180;
					P2_y = aYArray.get(0) * Math.PI / 180;
				} else {
					P1_x = aXArray.get(i - 1) * Math.PI / 180;
					P1_y = aYArray.get(i - 1) * Math.PI / 180;
					O_x = aXArray.get(i) * Math.PI / 180;
					O_y = aYArray.get(i) * Math.PI / 180;
					P2_x = aXArray.get(i + 1) * Math.PI / 180;
					P2_y = aYArray.get(i + 1) * Math.PI / 180;
				}

				i_x = Math.cos(O_y) * Math.cos(O_x);
				i_y = Math.cos(O_y) * Math.sin(O_x);
				i_z = Math.sin(O_y);
				k_x = Math.cos(P1_y) * Math.cos(P1_x);
				k_y = Math.cos(P1_y) * Math.sin(P1_x);
				k_z = Math.sin(P1_y);
				j_x = Math.cos(P2_y) * Math.cos(P2_x);
				j_y = Math.cos(P2_y) * Math.sin(P2_x);
				j_z = Math.sin(P2_y);
				// i, k and j are unit vectors for the vertex, its previous and its next point.
				// Scaling k by t = |i|²/(i·k) and subtracting i gives a tangent at the vertex
				// toward the previous point, likewise for j, so Ω is the angle between the two
				// edges there.
				d_a = i_x * i_x + i_y * i_y + i_z * i_z;
				d__ab = i_x * k_x + i_y * k_y + i_z * k_z;
				t = d_a / d__ab;
				d_ax = t * k_x - i_x;
				d_ay = t * k_y - i_y;
				d_az = t * k_z - i_z;
				d_b = i_x * i_x + i_y * i_y + i_z * i_z;
				d_aTimesb = i_x * j_x + i_y * j_y + i_z * j_z;
				t = d_b / d_aTimesb;
				d_bx = t * j_x - i_x;
				d_by = t * j_y - i_y;
				d_bz = t * j_z - i_z;
				Ω = Math.acos((d_ax * d_bx + d_ay * d_by + d_az * d_bz)
						/ (Math.sqrt(d_ax * d_ax + d_ay * d_ay + d_az * d_az) * Math.sqrt(d_bx * d_bx + d_by * d_by + d_bz * d_bz)));
				double norm;
				// Both tangents are perpendicular to i, so their cross product b×a is a multiple
				// of i; dividing a non-zero component by i's gives that multiple, whose sign tells
				// which way the path turns.
				if (i_x != 0) {
					norm = (d_az * d_by - d_ay * d_bz) / i_x;
				} else if (i_y != 0) {
					norm = (d_ax * d_bz - d_az * d_bx) / i_y;
				} else {
					norm = (d_ay * d_bx - d_ax * d_by) / i_z;
				}
				if (norm > 0) {
					S_Plus += Ω;
					LeftCount_Plus++;
				} else {
					S_Minus += Ω;
					LeftCount_Minus++;
				}
			}

			double S;
			// The turning direction with the larger angle sum is taken as interior, and each angle
			// of the other set is replaced by 2π−Ω, so S is the interior angle sum for either
			// vertex order.
			if (S_Plus > S_Minus) {
				S = S_Plus + (LeftCount_Minus * 2 * Math.PI - S_Minus);
			} else {
				S = LeftCount_Plus * 2 * Math.PI - S_Plus + S_Minus;
			}
			// Spherical excess S−(n−2)π times R² in m², divided by 1e6 for km², e.g. an excess of
			// 0.0001 rad gives 0.0001 × 6378000² / 1e6 = 4067.8884.
			S_Total = Math.abs((S - (Count - 2) * Math.PI) * (EARTH_RADIUS * 1000) * (EARTH_RADIUS * 1000) / 1e6);
			BigDecimal bigDecimal = getBigDecimalNum(S_Total);
			return bigDecimal.toString();
		}
		return "";
	}
}
