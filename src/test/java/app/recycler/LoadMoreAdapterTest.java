/*
 * Checks that LoadMoreAdapter shows the rows of a wrapped BaseRecyclerAdapter and adds one
 * trailing loading row, and that binding that row calls the load-more listener. The test builds an
 * inner adapter with two items and binds one data row and the loading row through the wrapper. It
 * then counts listener calls across repeated binds and a loadingComplete call. Finally it turns
 * loading off to see the extra row go.
 */
package app.recycler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadMoreAdapterTest {

    @Test
    public void loadingRowAsksForMoreOnceUntilTheLoadCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The inner adapter binds each item into the platform's one-line list layout, so the
        // delegated row can be checked through its text1 view.
        BaseRecyclerAdapter<String> inner = new BaseRecyclerAdapter<String>() {
            @Override
            public int getLayoutId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public void bindData(String item, RecyclerViewHolder holder, int position) {
                ((android.widget.TextView) holder.getView(android.R.id.text1)).setText(item);
            }
        };
        inner.setDatas(Arrays.asList("a", "b"));
        LoadMoreAdapter adapter = new LoadMoreAdapter(inner);
        // A one-element array lets the anonymous listener raise a counter that the test method can
        // read afterwards.
        final int[] requests = {0};
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requests[0]++;
            }
        });
        // Two data items plus the loading row give 3.
        assertEquals(3, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("a", ((android.widget.TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString());

        // Position 2 is the index just past the two data items, which is the loading row.
        RecyclerView.ViewHolder loading = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        adapter.onBindViewHolder(loading, 2);
        // A second bind before loadingComplete must not ask again, so the count stays at 1.
        adapter.onBindViewHolder(loading, 2);
        assertEquals(1, requests[0]);
        adapter.loadingComplete();
        // After loadingComplete, a new bind of the loading row asks once more and takes the count
        // to 2.
        adapter.onBindViewHolder(loading, 2);
        assertEquals(2, requests[0]);

        adapter.setLoadMore(false);
        // With loading off, only the two data rows remain.
        assertEquals(2, adapter.getItemCount());
    }
}
