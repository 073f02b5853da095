/*
 * Wraps PoiSearch, exposing its content, radius, rectangle and city searches. Result notifications
 * are forwarded to a PoiSearchCallBack together with the total hit count. The paging constructor
 * turns a 1-based page into PoiSearch's start offset and is the only way to supply the callback.
 * Connection settings and the key pass straight through to PoiSearch.
 */
package garralin.tdtlibrary.util;

import android.content.Context;

import garralin.tdtlibrary.search.support.OnGetPoiResultListener;
import garralin.tdtlibrary.search.support.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class TDTPOISearchUtil implements OnGetPoiResultListener {

	private PoiSearch m_poiSearch;
	private PoiSearchCallBack m_poiSearchCallBack;

	public TDTPOISearchUtil(Context c) {
		m_poiSearch = new PoiSearch(c);
	}

	/**
	 * page counts from 1: pageSize 20 and page 3 set the start offset to (3-1)*20 = 40.
	 */
	public TDTPOISearchUtil(Context c, int pageSize, int page, PoiSearchCallBack callBack) {
		m_poiSearch = new PoiSearch(c);
		m_poiSearch.setCount(pageSize);
		m_poiSearch.setStartNum((page - 1) * pageSize);
		m_poiSearchCallBack = callBack;
	}

	/**
	 * Reads the total from PoiSearch at the moment of notification and adds it as allCount; the
	 * other arguments pass through unchanged.
	 */
	@Override
	public void OnGetPoiResult(ArrayList<PoiInfo> poiInfos,
			ArrayList<PoiSearch.ProvinceInfo> province, String keywords,
			int type, StringBuffer buffer) {
		int allCount = m_poiSearch.getAllCount();
		m_poiSearchCallBack.onPoiResult(poiInfos, province, allCount, keywords, type, buffer);
	}
	
	public void cancelSearch(){
		m_poiSearch.cancelSearch();
	}

    /**
     * Searches by content alone, passing null for both location arguments; matches are written
     * into res and buffer.
     */
    public void search(int type, String content, List<PoiInfo> res, StringBuffer buffer) {
        m_poiSearch.search(type, content, null, null, res, buffer);
    }

    public boolean search(int type, GeoPoint center, int radius, String keywords, List<PoiInfo> res, StringBuffer buffer) {
        boolean ret = m_poiSearch.search(type, keywords, center, radius, res, buffer);
        return ret;
    }

	public void search(String keywords, String city) {
		m_poiSearch.search(keywords, city);
	}

	public boolean search(int type, GeoPoint leftTop, GeoPoint rightBottom,
                          String keywords, List<PoiInfo> res, StringBuffer buffer) {
		boolean ret = m_poiSearch.search(type, keywords, leftTop, rightBottom,
				res, buffer);
		return ret;
	}

	public void setImeIpPort(String ime, String ip, String port, String downLoadPath) {
		m_poiSearch.setImeIpPort(ime, ip, port,downLoadPath);
	}

    public void setTdtKey(String tdtKey) {
        m_poiSearch.setTdtKey(tdtKey);
    }

    public interface PoiSearchCallBack {
		void onPoiResult(ArrayList<PoiInfo> poiInfos,
                         ArrayList<PoiSearch.ProvinceInfo> province, int allCount, String keywords,
                         int type, StringBuffer buffer);
	}
}
