/*
 * Feeds a list of area entities to an AdapterView, one row per entry showing its county name.
 * getView reuses a recycled row through the holder stored in its tag, and draws a divider under
 * every row except the last.
 */
package app.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {

    private List<PubDef.AreaEntity> areas = new ArrayList<>();

    /**
     * Keeps the caller's list rather than copying it, so the field's initial empty list is always
     * replaced.
     */
    public AreaAdapter(List<PubDef.AreaEntity> areas){
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int i) {
        return areas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id follows the row position rather than the area
        // in it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AreaViewHolder viewHolder;
        // Only a new row is inflated and given a holder. A recycled row already carries its holder
        // in its tag, so findViewById is not run again.
        if(null==view){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_switch_area,viewGroup,false);
            viewHolder = new AreaViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (AreaViewHolder)view.getTag();
        }
        viewHolder.nameText.setText(areas.get(i).countyName);
        // Visibility is set in both branches because a recycled row may last have been the final
        // one. With 3 areas, rows 0 and 1 show the divider and row 2 hides it.
        if(i!=getCount()-1){
            viewHolder.divider.setVisibility(View.VISIBLE);
        }else{
            viewHolder.divider.setVisibility(View.GONE);
        }
        return view;
    }

    class AreaViewHolder{
        private TextView nameText;
        private View divider;
        public AreaViewHolder(View view){
            nameText = (TextView)view.findViewById(R.id.item_switchArea_name);
            divider = view.findViewById(R.id.item_switchArea_divider);
        }
    }
}
