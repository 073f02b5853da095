/*
 * Pages through views that are already built and held by PicViewActivity page items, without
 * creating any views itself. instantiateItem adds the item's view at index 0 of the container and
 * returns that same view as the key, so isViewFromObject matches by identity. destroyItem removes
 * the view by looking it up again at the given position.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_leader.PicViewActivity;

import java.util.List;

public class PicPagerAdapter extends PagerAdapter {

    private List<PicViewActivity.PageItem> items;

    public PicPagerAdapter(List<PicViewActivity.PageItem> items){
        this.items = items;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(items.get(position).view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(items.get(position).view, 0);
        return items.get(position).view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
