/*
 * Converts between GeoPoint, which holds integer micro-degrees, and MapPos, whose x is longitude
 * and y is latitude. Also turns a drawable resource into the map library's Bitmap. Example:
 * longitude 125.5 becomes 125500000, and the int cast drops any digits beyond the sixth.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class PubDef {
	public static MapPos GeoPointToMapPos(GeoPoint p)
	{
		return new MapPos(p.getLongitudeE6() * 1.0 /1E6,p. getLatitudeE6()* 1.0 /1E6);
	}

	public static GeoPoint MapPosToGeoPoint(MapPos p)
	{
		return new GeoPoint((int)(p.getY()*1E6), (int) (p.getX() * 1E6));
	}

	public static Bitmap resIdToGwBitmap(Context c, int id)
	{
		android.graphics.Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), id);
		ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument leaves the image content unchanged.
		bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, pngStream);
		return Bitmap.createFromCompressed(new BinaryData(pngStream.toByteArray()));
	}
}
