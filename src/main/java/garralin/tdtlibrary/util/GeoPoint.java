package garralin.tdtlibrary.util;

/**
 * Coordinates in microdegrees: 116.5° is stored as 116500000. hashCode uses toString, so equal
 * points hash alike.
 */
public class GeoPoint {

	public int mLat;
	public int mLon;

	public GeoPoint(int latitude, int longitude) {
		this.mLat = latitude;
		this.mLon = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o.getClass() != this.getClass()) {
			return false;
		}

		GeoPoint other = (GeoPoint) o;
		return (other.mLat == this.mLat) && (other.mLon == this.mLon);
	}

	public int getLatitudeE6() {
		return mLat;
	}

	public int getLongitudeE6() {
		return mLon;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	public String toDoubleString(){
		double dLon = (double)mLon/1000000.0;
		double dLat = (double)mLat/1000000.0;
		return Double.toString(dLon) + "," + Double.toString(dLat);
	}
	
	

	/**
	 * 输出经度，纬度，单位微度
	 */
	@Override
	public String toString() {
		// Longitude first, the reverse of the constructor order.
		return mLon + "," + mLat;
	}

}
