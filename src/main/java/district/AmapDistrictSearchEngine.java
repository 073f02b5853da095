/*
 * Wraps an AMap DistrictSearch that reports to this object, which passes each result on to the
 * callback given through setCallback; search sets the query and starts an asynchronous search.
 * After destroy, search does nothing and results are dropped.
 */
package district;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;

/**
 * District search through AMap's DistrictSearch.
 */
public class AmapDistrictSearchEngine implements DistrictSearchEngine, DistrictSearch.OnDistrictSearchListener {
	private DistrictSearch districtSearch;
	private DistrictSearcher.DistrictCallback callback;

	public AmapDistrictSearchEngine(Context context) throws AMapException {
		districtSearch = new DistrictSearch(context);
		districtSearch.setOnDistrictSearchListener(this);
	}

	@Override
	public void search(DistrictSearchQuery query) {
		if (districtSearch != null) {
			districtSearch.setQuery(query);
			districtSearch.searchDistrictAsyn();
		}
	}

	@Override
	public void setCallback(DistrictSearcher.DistrictCallback callback) {
		this.callback = callback;
	}

	@Override
	public void destroy() {
		if (districtSearch != null) {
			// Detaching the listener and clearing the callback keep a result that arrives after
			// destroy from being forwarded.
			districtSearch.setOnDistrictSearchListener(null);
			districtSearch = null;
		}
		callback = null;
	}

	@Override
	public void onDistrictSearched(DistrictResult result) {
		if (callback != null) {
			callback.onDistrictResult(result);
		}
	}
}
