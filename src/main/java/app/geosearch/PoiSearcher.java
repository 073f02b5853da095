package app.geosearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

/**
 * POI search through AMap's PoiSearch: by keyword, or page by page for a query.
 */
public class PoiSearcher implements PoiSearch.OnPoiSearchListener {

	/** A paged POI query: keyword, POI type and city. */
	public static class PoiQuery {
		private final String keyword;
		private final String type;
		private final String city;
		private int pageSize = 10;
		private int pageNum = 0;

		public PoiQuery(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	/** Receives the results of a search; rCode 1000 means success. */
	public interface PoiListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	private final Context context;
	private final PoiQuery query;
	private PoiListener listener;

	public PoiSearcher(Context context, PoiQuery query) {
		this.context = context;
		this.query = query;
	}

	public void setListener(PoiListener listener) {
		this.listener = listener;
	}

	/** Searches POIs by keyword, across the country. */
	public void search(String keyword) {
		run(new PoiSearch.Query(keyword, "", ""));
	}

	/** Searches the page of the query given at construction. */
	public void searchPage() {
		if (query == null) {
			return;
		}
		PoiSearch.Query q = new PoiSearch.Query(query.keyword, query.type, query.city);
		q.setPageSize(query.pageSize);
		q.setPageNum(query.pageNum);
		run(q);
	}

	private void run(PoiSearch.Query q) {
		try {
			PoiSearch poiSearch = new PoiSearch(context, q);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		} catch (AMapException e) {
			if (listener != null) {
				listener.onPoiSearched(null, e.getErrorCode());
			}
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (listener != null) {
			listener.onPoiSearched(result, rCode);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}
}
