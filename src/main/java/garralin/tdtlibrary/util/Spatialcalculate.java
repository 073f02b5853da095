/*
 * Measures geographic polygons and distances. toArea projects each vertex onto local east and
 * north offsets in metres from the first vertex using Location.distanceTo, then applies the
 * shoelace formula. toMeters uses the haversine formula on a sphere. The MapPos variants convert
 * through MapPosToGeoPoint and then call the GeoPoint versions.
 */
package garralin.tdtlibrary.util;

import android.location.Location;

import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.offline.GeoPointEx;

import java.util.ArrayList;
import java.util.List;

public class Spatialcalculate {
	/**
	 * Plain lon/lat pair in degrees; toArea also reuses it to hold metre offsets.
	 */
	public static class PosInfo
	{
		public double mLon;
		public double mLat;
		
		public PosInfo(){};

		public PosInfo(double mLon, double mLat) {
			super();
			this.mLon = mLon;
			this.mLat = mLat;
		}

		public PosInfo(GeoPoint gp) {
			super();
			this.mLon = GeoPointEx.getdX(gp);
			this.mLat = GeoPointEx.getdY(gp);
		}
		
		public boolean equals(PosInfo other)
		{
	        return (this.mLat == other.mLat) && (this.mLon == other.mLon);
		}
		public GeoPoint getPoint() {
			return GeoPointEx.Double2GeoPoint(mLon, mLat);
		}
		public boolean isValid() //(0,0)视为无效点
		{
			return (mLon != 0.0)||(mLat != 0.0);
		}
		/**
		 * Splits at the first comma, so "125.3,43.8" gives mLon 125.3 and mLat 43.8. A non-numeric
		 * part throws NumberFormatException, and without a comma the point is reset to (0,0),
		 * which isValid rejects.
		 */
		public boolean parse(String strPos)  //返回值是是否成功
        {
			int idx = strPos.indexOf(",");
			if (idx != -1)
			{
				mLon = Double.parseDouble(strPos.substring(0, idx));
				mLat = Double.parseDouble(strPos.substring(idx + 1));
				return true;
			}
			else
			{
				mLon = 0.0;
				mLat = 0.0;
				return false;
			}
        }
	};

	private static double  MAPPROJECT_PI = 3.14159265358979323846;
	private static double MAPPROJECT_EARTH_RADIUS = 6378137.0;
	private static double  MAPPROJECT_RAD(double deg)
	{
		return deg * MAPPROJECT_PI / 180.0;
	};
	
	public static GeoPoint MapPosToGeoPoint(MapPos p)
	{
		return new GeoPoint((int)(p.getY()*1E6), (int) (p.getX() * 1E6));
	}

	/**
	 * Null input or fewer than three points yield 0; otherwise the result is the absolute area in
	 * square metres, so vertex winding order doesn't matter.
	 */
	public static double toArea(List<GeoPoint>points)
	{
		if(points==null)
			return 0;
		int size=points.size();
		if(size<3)
			return 0;
		Location ert=new Location("gps");
		ert.setLongitude(GeoPointEx.getdX(points.get(0)));
		ert.setLatitude(GeoPointEx.getdY(points.get(0)));
		
		PosInfo[] pp=new PosInfo[size];
		Location temp=new Location("gps");
		pp[0]=new PosInfo();
		for(int i=1;i<size;i++) {
			// The east offset is measured along the first vertex's latitude, from its longitude to
			// this vertex's, and negated when west of it. The north offset below is measured along
			// the first vertex's longitude and negated when south.
			temp.setLongitude(GeoPointEx.getdX(points.get(i)));
			temp.setLatitude(GeoPointEx.getdY(points.get(0)));
			pp[i]=new PosInfo();
			pp[i].mLon=temp.distanceTo(ert);
			if(temp.getLongitude()<ert.getLongitude())
				pp[i].mLon*=-1;
			
			temp.setLongitude(GeoPointEx.getdX(points.get(0)));
			temp.setLatitude(GeoPointEx.getdY(points.get(i)));
			pp[i].mLat=temp.distanceTo(ert);
			if(temp.getLatitude()<ert.getLatitude())
				pp[i].mLat*=-1;
		}
		// Shoelace sum that wraps the last vertex back to the first. Example: offsets
		// (0,0),(100,0),(100,100),(0,100) give 0+10000+10000+0 = 20000, halved to 10000 m².
		double sum=0;
		for(int i=0;i<size;i++) {
		int next=i+1;
		next=next==size?0:next;
		
		sum+=pp[i].mLon*pp[next].mLat-pp[i].mLat*pp[next].mLon;
		}
		sum=sum/2;
		sum=sum<0?-1*sum:sum;
		return sum;
	}

	public static double toAreaMapPos(List<MapPos>points)
	{
		List<GeoPoint> gpPoints=new ArrayList<GeoPoint>();
		for(int i=0;i<points.size();i++)
		{
			gpPoints.add(MapPosToGeoPoint(points.get(i)));
		}
		return toArea(gpPoints);
	}
	
	public static float toMeters(GeoPoint lonlatA, GeoPoint lonlatB) {//计算两点之间的距离，单位为米
		double radiusLat1,radiusLat2,radiusLon1,radiusLon2,a,b;		//结果保留小数点后四位
		double metre;
		double temp1,temp2,temp3;

		double lat1= lonlatA.getLatitudeE6()*1.0/1E6;
		double lat2= lonlatB.getLatitudeE6()*1.0/1E6;
		double lon1= lonlatA.getLongitudeE6()*1.0/1E6;
		double lon2= lonlatB.getLongitudeE6()*1.0/1E6;
		radiusLat1 = MAPPROJECT_RAD(lat1);
		radiusLat2 = MAPPROJECT_RAD(lat2);
		radiusLon1 = MAPPROJECT_RAD(lon1);
		radiusLon2 = MAPPROJECT_RAD(lon2);
		a=radiusLat1-radiusLat2;
		b = radiusLon1 - radiusLon2;
		temp1 = Math.pow(Math.sin(a/2),2);
		temp2 = Math.cos(radiusLat1)*Math.cos(radiusLat2)*Math.pow(Math.sin(b/2),2);
		temp3 =Math.sqrt(temp1 + temp2);
		// The central angle from the haversine terms is multiplied by the equatorial radius of
		// 6378137 m.
		metre = 2 * Math.asin(temp3)*MAPPROJECT_EARTH_RADIUS;
		metre = (float) (Math.round(metre * 10000L) / 10000.0);
		return (float) metre;
	}
	
	public static float toMetersMapPos(MapPos p0, MapPos p1) {
		return toMeters(MapPosToGeoPoint(p0), MapPosToGeoPoint(p1));
	}
}
