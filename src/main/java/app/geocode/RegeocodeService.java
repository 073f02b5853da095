/*
 * Forwards reverse-geocoding queries to a RegeocodeSearchImpl created from the given context. If
 * creating it throws, the exception is only printed, the engine stays null, and every regeocode
 * call then returns null instead of searching.
 */
package app.geocode;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.RegeocodeAddress;

import app.geocode.RegeocodeSearchImpl;
import app.geocode.RegeocodeSearchApi;

public final class RegeocodeService {
	
	private RegeocodeSearchApi searchEngine = null;
	
	public RegeocodeService(Context context) {
		if (searchEngine == null) {
			try {
				searchEngine = new RegeocodeSearchImpl(context);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public final RegeocodeAddress regeocode(RegeocodeQuery query) throws AMapException {
		return searchEngine != null ? searchEngine.regeocode(query) : null;
	}
	
}
