package app.geocode;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.RegeocodeAddress;

/**
 * Finds the address of a position (reverse geocoding).
 */
public interface RegeocodeSearchApi {
	RegeocodeAddress regeocode(RegeocodeQuery query) throws AMapException;
}
