/*
 * Lists selectable cities by name, drawing unselected entries blue and selected ones black.
 * setCities swaps in a new list and refreshes the view.
 */
package poi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.search.TipGroup;

import com.garralin.cloudquery_gansu.R;

import java.util.ArrayList;
import java.util.List;

public class PoiCityAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list, possibly with null; getCount treats null as zero
     * rows.
     */
    private List<TipGroup.SelectableItem> cities =new ArrayList<>();
    private Context context;

    public PoiCityAdapter(List<TipGroup.SelectableItem> cities, Context context) {
        super();
        this.cities = cities;
        this.context = context;
    }

    public void setCities(List<TipGroup.SelectableItem> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    /**
     * getItem and getItemId carry no data, so callers must look items up in their own list by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    class ViewHolder {
        TextView nameView;

        public ViewHolder(View item) {
            nameView = (TextView) item.findViewById(R.id.item_poi_city_name);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, avoiding repeated findViewById
        // calls.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poi_city, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(cities.get(position).getName());
        // Example: an item with isSelected() false is drawn in #ff4287ff, and a selected one in
        // #000000.
        if (!cities.get(position).isSelected()) {
            holder.nameView.setTextColor(Color.parseColor("#ff4287ff"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#000000"));
        }

        return view;
    }

}
