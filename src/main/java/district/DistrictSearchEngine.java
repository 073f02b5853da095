package district;

import com.amap.api.services.district.DistrictSearchQuery;

/**
 * Searches administrative districts and hands the result to a callback.
 */
public interface DistrictSearchEngine {
	void search(DistrictSearchQuery query);

	void setCallback(DistrictSearcher.DistrictCallback callback);

	void destroy();
}
