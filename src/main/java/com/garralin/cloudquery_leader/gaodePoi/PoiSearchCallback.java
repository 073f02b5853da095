package com.garralin.cloudquery_leader.gaodePoi;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;

import java.util.List;

import app.geosearch.PoiSearcher;
import solberio.TipSearcher;

/**
 * Takes the answers of the place searches: input tips go to the tip list, a page of places
 * (rCode 1000) to the result list. The result pages override the callbacks to read more.
 */
public class PoiSearchCallback implements TipSearcher.TipListener, PoiSearcher.PoiListener {
    private TipSearchAdapter tipAdapter;
    private PoiResultAdapter poiAdapter;

    public void setTipAdapter(TipSearchAdapter adapter) {
        tipAdapter = adapter;
    }

    public void setPoiAdapter(PoiResultAdapter adapter) {
        poiAdapter = adapter;
    }

    @Override
    public void onTipsReceived(List<Tip> tips, int rcode) {
        if (tipAdapter != null && rcode == 1000) {
            tipAdapter.setTips(tips);
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (poiAdapter != null && rCode == 1000 && result != null) {
            poiAdapter.setPois(result.getPois());
        }
    }

    /** The answer of a search for one place by its id. */
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }
}
