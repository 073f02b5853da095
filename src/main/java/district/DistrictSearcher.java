/*
 * Wraps an AMap-backed district search engine and forwards destroy, setCallback and search to it.
 * If building the engine throws, the field stays null and every later call does nothing.
 */
package district;

import android.content.Context;

import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearchQuery;

import district.AmapDistrictSearchEngine;
import district.DistrictSearchEngine;

public class DistrictSearcher {
	private DistrictSearchEngine searchEngine;
	
	public DistrictSearcher(Context ctx) {
		if(searchEngine == null) {
			try {
				searchEngine = new AmapDistrictSearchEngine(ctx);				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The field is not cleared here, so any later calls still reach the same destroyed engine.
	 */
	public void destroy() {
		if(searchEngine != null) {
			searchEngine.destroy();
		}
	}
	
	public void setCallback(DistrictCallback cb) {
		if(searchEngine != null) {
			searchEngine.setCallback(cb);
		}
	}
	
	public void search(DistrictSearchQuery dq) {
		if(searchEngine != null) {
			searchEngine.search(dq);
		}
	}
	
	public interface DistrictCallback
	{
		void onDistrictResult(DistrictResult result);
	}
}
