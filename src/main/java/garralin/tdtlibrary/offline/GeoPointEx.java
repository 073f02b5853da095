/*
 * Converts between decimal degrees and GeoPoint's integer microdegree form, with x as longitude
 * and y as latitude, and formats points as text. The GeoPoint constructor takes latitude first, so
 * each factory swaps the order of the arguments it is given.
 */
package garralin.tdtlibrary.offline;

import android.graphics.PointF;

import garralin.tdtlibrary.util.GeoPoint;

import java.math.BigDecimal;
import java.util.Locale;

public class GeoPointEx {
	public static GeoPoint Double2GeoPoint(double dx, double dy) {
		// The cast truncates toward zero: dx 116.3974569 becomes 116397456 microdegrees.
		return new GeoPoint((int) (1e6 * dy), (int) (1e6 * dx) );
	}

	public static GeoPoint Float2GeoPoint(float fx, float fy) {
		return new GeoPoint((int) (1e6 * fy), (int) (1e6 * fx) );
	}

	public static PointF GeoPoint2PoinF(GeoPoint src) {
		return new PointF(getfX(src), getfY(src));
	}

	public static GeoPoint PointF2GeoPoint(PointF src) {
		return new GeoPoint( (int) (1e6 * src.y), (int) (1e6 * src.x) );
	}

	/**
	 * Subtracts the integer part using BigDecimal values built from the decimal strings, then
	 * narrows the result to float; e.g. 30.75 gives 0.75.
	 */
	private static double getDecimalPoint(double dvalue) {
		String sValue = Double.toString(dvalue);
		BigDecimal bigdeci = new BigDecimal(sValue);

		String sIntPart = Integer.toString((int) dvalue);
		BigDecimal bigint = new BigDecimal(sIntPart);
		return (bigdeci.subtract(bigint).floatValue());
	}
	
	public static double getdX(GeoPoint geo)
	{
		return geo.getLongitudeE6() / 1e6;
	}
	
	public static double getdY(GeoPoint geo)
	{
		return geo.getLatitudeE6() / 1e6;
	}

	public static float getfX(GeoPoint geo) {
		float fx = geo.getLongitudeE6() / 1e6f;
		return fx;
	}

	public static float getfY(GeoPoint geo) {
		float fy = geo.getLatitudeE6() / 1e6f;
		return fy;
	}
	
	public static String toDoubleString(GeoPoint  point)
	{
		double dx = getdX(point);
		double dy = getdY(point);
		return Double.toString(dx)+","+Double.toString(dy);
	}
	
	public static String toSexagesimalString(double dvalue)
	{
		// e.g. -30.5125: degrees 30, minutes 0.5125*60 = 30.75 giving 30, seconds 0.75*60 = 45.0,
		// so "-30°30′45.0″"; the default locale sets the decimal separator.
		int iDegree = (int)Math.floor(Math.abs(dvalue));
		double dMinute = getDecimalPoint(Math.abs(dvalue)) * 60;
		int iMinute = (int)Math.floor(dMinute);
		double dSecond = getDecimalPoint(dMinute) * 60;
		String strSex;
		
		if (dvalue < 0)
			strSex = String.format(Locale.getDefault(), "-%d°%d′%.1f″", iDegree, iMinute, dSecond);
		else
			strSex = String.format(Locale.getDefault(), "%d°%d′%.1f″", iDegree, iMinute, dSecond);
		
		return strSex;
	}
}
