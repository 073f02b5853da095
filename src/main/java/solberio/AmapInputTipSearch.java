/*
 * Sends an AMap input-tip query built from SearchOptions and passes the tips and result code to
 * the TipListener given to search. The query is fixed in the constructor, so every search repeats
 * it; cancel clears the listener on both sides so a late reply is ignored.
 */
package solberio;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import java.util.List;

/**
 * Input tip search of the search options' keyword through AMap's Inputtips.
 */
public class AmapInputTipSearch implements InputTipSearch, Inputtips.InputtipsListener {
	private final Inputtips inputtips;
	private TipSearcher.TipListener listener;

	public AmapInputTipSearch(Context context, SearchOptions options) throws AMapException {
		InputtipsQuery query = new InputtipsQuery(options.getKeyword(), options.getCity());
		query.setCityLimit(options.isCityLimit());
		// The location is optional; without it the query uses only keyword, city and city limit.
		if (options.getLocation() != null) {
			query.setLocation(options.getLocation());
		}
		inputtips = new Inputtips(context, query);
		inputtips.setInputtipsListener(this);
	}

	@Override
	public void search(TipSearcher.TipListener tipListener) {
		listener = tipListener;
		inputtips.requestInputtipsAsyn();
	}

	@Override
	public void cancel() {
		listener = null;
		inputtips.setInputtipsListener(null);
	}

	@Override
	public void onGetInputtips(List<Tip> tips, int rcode) {
		// Null after cancel, so results arriving afterwards are dropped.
		if (listener != null) {
			listener.onTipsReceived(tips, rcode);
		}
	}
}
