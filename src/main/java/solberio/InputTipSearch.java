package solberio;

/**
 * An input tip search: asks for the tips of the search options and can be cancelled.
 */
public interface InputTipSearch {
	void search(TipSearcher.TipListener tipListener);

	void cancel();
}
