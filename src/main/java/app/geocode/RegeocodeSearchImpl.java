/*
 * Adapts the app's RegeocodeQuery to AMap's reverse geocoding, reusing one GeocodeSearch made from
 * the given context.
 */
package app.geocode;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;

/**
 * Reverse geocoding through AMap's GeocodeSearch.
 */
public class RegeocodeSearchImpl implements RegeocodeSearchApi {
	private final GeocodeSearch geocodeSearch;

	public RegeocodeSearchImpl(Context context) throws AMapException {
		geocodeSearch = new GeocodeSearch(context);
	}

	@Override
	public RegeocodeAddress regeocode(RegeocodeQuery query) throws AMapException {
		// Copies the point, radius, coordinate type and extensions into AMap's own query class.
		// getFromLocation then returns the address directly rather than through a listener.
		com.amap.api.services.geocoder.RegeocodeQuery amapQuery = new com.amap.api.services.geocoder.RegeocodeQuery(
				query.getPoint(), query.getRadius(), query.getCoordType());
		amapQuery.setExtensions(query.getExtensions());
		return geocodeSearch.getFromLocation(amapQuery);
	}
}
