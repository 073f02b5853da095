/*
 * Pages through search results, each page showing the keyword as title and the text as address.
 * Each page also has an add-to-interest button and left and right arrows, with the arrows hidden
 * on the first and last pages. Clicks pass the page position, or the item, to listeners that are
 * read at click time, so listeners set after a page is built still take effect. The view that
 * instantiateItem adds and returns is the page key that isViewFromObject matches by identity and
 * destroyItem removes.
 */
package poi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.search.SearchTipInfo;

import com.garralin.cloudquery_gansu.R;

import java.util.List;

public class PoiResultPagerAdapter extends PagerAdapter {
    private List<SearchTipInfo> items;
    private OnAddInterestListener addInterestListener;
    private OnPageButtonListener pageButtonListener;

    public PoiResultPagerAdapter(List<SearchTipInfo> items) {
        this.items = items;
    }

    public void setAddInterestListener(OnAddInterestListener addInterestListener) {
        this.addInterestListener = addInterestListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem.
        View convertView = (View) object;
        container.removeView(convertView);
    }

    public void setPageButtonListener(OnPageButtonListener pageButtonListener) {
        this.pageButtonListener = pageButtonListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with a null parent means the root's layout_ attributes are not applied; the
        // view gets default params from addView.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_poiresult_vp, null);
        TextView titleView = (TextView) view.findViewById(R.id.historyItem_result_Title);
        TextView addrView = (TextView) view.findViewById(R.id.historyItem_result_Addr);
        ImageView addInterest = (ImageView) view.findViewById(R.id.add_new_interest);
        ImageView left = (ImageView) view.findViewById(R.id.poi_left);
        ImageView right = (ImageView) view.findViewById(R.id.poi_right);
        // With a single item, position 0 is also the last page, so both arrows are hidden.
        if (position == 0) {
            left.setVisibility(View.GONE);
        }
        // items is non-null here because getCount returns 0 for a null list, so no page is built.
        if (position == items.size() - 1) {
            right.setVisibility(View.GONE);
        }

        addrView.setText(items.get(position).getText());
        titleView.setText(items.get(position).getKeyword());
        // The handlers capture position and look up the item only when tapped.
        addInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addInterestListener != null) {
                    addInterestListener.onAddInterest(v, items.get(position));
                }

            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageButtonListener != null) {
                    pageButtonListener.onLeftClick(position);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageButtonListener != null) {
                    pageButtonListener.onRightClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Called when the add-to-interest button on a page is tapped.
     */
    public interface OnAddInterestListener {
        /**
         * @param view view
         * @param item 收藏的条目
         */
        void onAddInterest(View view, SearchTipInfo item);
    }

    /**
     * Receives the position of the page whose arrow was tapped; moving the pager is left to the
     * listener.
     */
    public interface OnPageButtonListener {
        void onLeftClick(int position);

        void onRightClick(int position);
    }
}
