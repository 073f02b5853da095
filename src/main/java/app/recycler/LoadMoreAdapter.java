package app.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list adapter and adds a loading row at its end while more can be loaded. When that row
 * comes into view the listener is asked for more, once, until loadingComplete is called.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int TYPE_LOADING = Integer.MAX_VALUE - 1;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private boolean loadMore = true;
    private boolean loading = false;
    private int loadingLayoutId = 0;
    private OnLoadMoreListener listener;

    @SuppressWarnings("rawtypes")
    public LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** false drops the loading row (nothing more to load) */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        notifyDataSetChanged();
    }

    public void setLoadingLayout(int layoutId) {
        this.loadingLayoutId = layoutId;
    }

    public void setLoadingView(int layoutId) {
        setLoadingLayout(layoutId);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** the requested page has come in: the next time the loading row shows, ask again */
    public void loadingComplete() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (loadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (loadMore && position == inner.getItemCount()) {
            return TYPE_LOADING;
        }
        return inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            View view = loadingLayoutId != 0
                    ? LayoutInflater.from(parent.getContext()).inflate(loadingLayoutId, parent, false)
                    : new ProgressBar(parent.getContext());
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LOADING) {
            if (!loading && listener != null) {
                loading = true;
                listener.onLoadMoreRequested();
            }
            return;
        }
        inner.onBindViewHolder(holder, position);
    }
}
