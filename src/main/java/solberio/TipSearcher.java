/*
 * Wraps an AmapInputTipSearch built from the given options and passes search and cancel to it.
 * Both do nothing when construction failed.
 */
package solberio;

import android.content.Context;

import com.amap.api.services.help.Tip;

import java.util.List;

import solberio.AmapInputTipSearch;

import solberio.InputTipSearch;

public final class TipSearcher {
	public TipSearcher(Context context, SearchOptions searchOptions) {
        // A failure here leaves delegate null. Field initializers run before this constructor
        // body, so the later = null does not undo this assignment.
        try {
			delegate = new AmapInputTipSearch(context, searchOptions);
		}  catch (Exception e) {
            e.printStackTrace();
		}
	}

	public final void search(TipListener tipListener) {
        InputTipSearch tipSearch = this.delegate;
		if(tipSearch != null) {
            tipSearch.search(tipListener);
        }
	}

	public final void cancel() {
        InputTipSearch tipSearch = this.delegate;
        if (tipSearch != null) {
            tipSearch.cancel();
        }
    }

    private InputTipSearch delegate = null;

	public static interface TipListener {
		public void onTipsReceived(List<Tip> tips, int rcode);
	}
}
