/*
 * Base for ViewPager adapters whose pages are built by a subclass from a list of items, with page
 * taps reported by position to one optional listener. instantiateItem asks createItemView for the
 * page, adds it to the container and returns the view itself as the page key. isViewFromObject
 * compares that key by identity, and destroyItem removes it.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {

    public interface OnItemClickListener2 {
        public void onItemClick(int index);
    }

    private List<T> items;
    private OnItemClickListener2 listener;

    public BasePagerAdapter(List<T> items){
        this.items = items;
    }
    public void setOnItemClickListener(OnItemClickListener2 listener){
        this.listener = listener;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return null==items?0:items.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = createItemView(position);
        container.addView(view);

        // A null page gets no click handler. The listener is read when the tap happens, so one set
        // after the pages exist still receives clicks.
        if(null!=view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
        return view;
    }
    //创建item界面
    public abstract View createItemView(int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
