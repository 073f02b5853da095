/*
 * Converts between GeoPoint values, which hold latitude and longitude as integer microdegrees, and
 * JTS geometries written as WKT text. Each coordinate puts longitude in x and latitude in y. The
 * plain methods convert between microdegrees and decimal degrees by a factor of 1E6, while the E6
 * variants carry the integer microdegrees into the coordinate unchanged. Writers build a geometry
 * through a fresh GeometryFactory and serialise it; readers parse with WKTReader, check the
 * geometry type and map each coordinate back to a GeoPoint.
 */
package garralin.tdtlibrary.util;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.util.ArrayList;
import java.util.List;

public class JTSUtil
{

	private static GeoPoint coordinate2GeoPoint(Coordinate coordinate)
	{
		if (coordinate != null)
		{
			double x = coordinate.x;
			double y = coordinate.y;
			// The cast truncates toward zero, so x = 116.3912345678 becomes longitude 116391234.
			return new GeoPoint((int) (y * 1E6), (int) (x * 1E6));
		}

		return null;
	}

	private static GeoPoint coordinateE62GeoPoint(Coordinate coordinate)
	{
		if (coordinate != null)
		{
			double x = coordinate.x;
			double y = coordinate.y;
			return new GeoPoint((int) y, (int) x);
		}

		return null;
	}

	public static String createLineStringWKT(Coordinate... coordinate)
	{
		GeometryFactory gf = new GeometryFactory();
		// JTS accepts either an empty array or at least two coordinates; a single coordinate is
		// rejected with an exception.
		LineString lineString = gf.createLineString(coordinate);
		WKTWriter wkt = new WKTWriter();
		return wkt.write(lineString);
	}

	public static String createLineWKT(List<GeoPoint> gpList)
	{
		if (CollectionUtil.isNotEmpty(gpList))
		{
			Coordinate[] coords = new Coordinate[gpList.size()];
			for (int i = 0; i < coords.length; i++)
			{
				coords[i] = geoPoint2Coordinate(gpList.get(i));
			}

			return createLineStringWKT(coords);
		}

		return null;
	}

	public static String createPointWKT(GeoPoint gp)
	{
		Coordinate coord = geoPoint2Coordinate(gp);
		
		if(coord!=null)
		{
			GeometryFactory gf = new GeometryFactory();
			Point pnt = gf.createPoint(coord);
			return pnt.toText();
		}
		
		return null;
	}
	
	public static String createPointWKTE6(GeoPoint gp)
	{
		Coordinate coord = geoPoint2CoordinateE6(gp);
		
		if(coord!=null)
		{
			GeometryFactory gf = new GeometryFactory();
			Point pnt = gf.createPoint(coord);
			return pnt.toText();
		}
		
		return null;
	}

	/**
	 * When the ring is open, the first point is appended to the caller's own list, so the passed
	 * list is modified and must be mutable. The size check runs after closing and requires four
	 * points, the closing one included.
	 */
	public static String createPolygonWKT(List<GeoPoint> gpList)
	{
		if (!CollectionUtil.isNotEmpty(gpList))
			return null;

		GeoPoint gpFirst = gpList.get(0);
		// Closure compares the integer microdegrees exactly, so points that differ by a single
		// unit count as distinct.
		GeoPoint gpLast = gpList.get(gpList.size() - 1);
		// 判断是否闭合
		if (gpFirst.getLatitudeE6() != gpLast.getLatitudeE6()
				|| gpFirst.getLongitudeE6() != gpLast.getLongitudeE6())
		{
			gpList.add(gpFirst);
		}

		// Three distinct points become four after closing and pass this check. Three points whose
		// last repeats the first stay at three and yield null.
		if (gpList.size() < 4)
			return null;

		Coordinate[] coords = new Coordinate[gpList.size()];

		for (int i = 0; i < coords.length; i++)
		{
			coords[i] = geoPoint2Coordinate(gpList.get(i));
		}

		GeometryFactory gf = new GeometryFactory();
		Polygon polygon = gf.createPolygon(coords);

		WKTWriter wkt = new WKTWriter();
		return wkt.write(polygon);
	}
	
	private static Coordinate geoPoint2Coordinate(GeoPoint gp)
	{
		if (gp != null){
		  // For example, longitude 116391000 becomes x = 116.391 and latitude 39915000 becomes y =
		  // 39.915.
		  return new Coordinate(gp.getLongitudeE6()*1.0/1E6, gp.getLatitudeE6()/1E6);
		}

		return null;
	}

	private static Coordinate geoPoint2CoordinateE6(GeoPoint gp)
	{
		if (gp != null){
		  return new Coordinate(gp.getLongitudeE6(), gp.getLatitudeE6());
		}

		return null;
	}
	
	/**
	 * Malformed text raises ParseException from WKTReader. Text that StringUtil treats as empty,
	 * or any geometry other than a point, returns null.
	 */
	public static GeoPoint getPoint(String wkt) throws ParseException
	{
		if(StringUtil.isNotEmpty(wkt))
		{
			WKTReader reader = new WKTReader();
			Geometry geometry = reader.read(wkt);
			if (geometry != null && geometry instanceof Point)
			{
				Point pnt = (Point) geometry;
				double x = pnt.getX();
				double y = pnt.getY();
				return new GeoPoint((int)(y*1E6),(int)(x*1E6));
			}
		}
		
		return null;
	}
	
	public static GeoPoint getPointFromE6(String wkt) throws ParseException
	{
		if(StringUtil.isNotEmpty(wkt))
		{
			WKTReader reader = new WKTReader();
			Geometry geometry = reader.read(wkt);
			if (geometry != null && geometry instanceof Point)
			{
				Point pnt = (Point) geometry;
				double x = pnt.getX();
				double y = pnt.getY();
				return new GeoPoint((int)y,(int)x);
			}
		}
		
		return null;
	}

	public static List<GeoPoint> getPointList(String wkt) throws ParseException
	{
		List<GeoPoint> gpList = null;
		if(StringUtil.isNotEmpty(wkt))
		{
			WKTReader reader = new WKTReader();
			Geometry geometry = reader.read(wkt);
			if (geometry != null && geometry instanceof LineString)
			{
				LineString line = (LineString) geometry;

				Coordinate[] coords = line.getCoordinates();
				if (coords != null && coords.length > 0)
				{
					gpList = new ArrayList<GeoPoint>(coords.length);
					for(Coordinate coord:coords)
					{
						GeoPoint gp = coordinate2GeoPoint(coord);
						if(gp!=null)
						{
							gpList.add(gp);
						}
					}
				}
			}
			
			// Only the exterior ring is read, so holes are dropped. Because the ring's closing
			// point repeats its first, the list ends with a duplicate of its first entry.
			if (geometry != null && geometry instanceof Polygon)
			{
				Polygon ply = (Polygon) geometry;

				Coordinate[] coords=ply.getExteriorRing().getCoordinates();
				if (coords != null && coords.length > 0)
				{
					gpList = new ArrayList<GeoPoint>(coords.length);
					for(Coordinate coord:coords)
					{
						GeoPoint gp = coordinate2GeoPoint(coord);
						if(gp!=null)
						{
							gpList.add(gp);
						}
					}
				}
			}
			
			
		}
		
		// Returns null rather than an empty list for empty text or a geometry that is neither line
		// nor polygon; getPointListFromE6 returns an empty list in those cases.
		return gpList;
	}

	public static ArrayList<GeoPoint> getPointListFromE6(String wkt)
			throws ParseException
	{
		ArrayList<GeoPoint> gpList = new ArrayList<GeoPoint>(5);
		if(StringUtil.isNotEmpty(wkt))
		{
			WKTReader reader = new WKTReader();
			Geometry geometry = reader.read(wkt);
			if (geometry != null && 
					(geometry instanceof LineString||geometry instanceof Polygon))
			{
				// For a polygon, getCoordinates lists every interior ring after the shell, unlike
				// getPointList, which reads the exterior ring alone.
				Coordinate[] coords = geometry.getCoordinates();
				if (coords != null && coords.length > 0)
				{
					for(Coordinate coord:coords)
					{
						GeoPoint gp = coordinateE62GeoPoint(coord);
						if(gp!=null)
						{
							gpList.add(gp);
						}
					}
				}
			}
		}
		return gpList;
	}
	
}
