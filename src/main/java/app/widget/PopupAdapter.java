/*
 * Lists strings for a popup and marks the one equal to the selected name with a visible check
 * image and blue text. Callers load items from a list or an array and may later change only the
 * selection. Each setter refreshes the view.
 */
package app.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

import java.util.List;

public class PopupAdapter extends BaseAdapter {

    private String[] items;
    private String selectedName;

    public void setItems(List<String> list,String nameSelect){
        // A null list leaves the earlier items in place while the selection is still replaced.
        if(null!=list){
            items = new String[list.size()];
            for(int i=0;i<list.size();i++){
                items[i] = list.get(i);
            }
        }
        selectedName = nameSelect;
        notifyDataSetChanged();
    }
    public void setItemsAndSelected(String[] _items,String nameSelect){
        // The array is kept as given, so later edits to it by the caller appear on the next
        // refresh.
        items = _items;
        selectedName = nameSelect;
        notifyDataSetChanged();
    }
    public void setSelectedName(String nameSelect){
        selectedName = nameSelect;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return null==items?0:items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed view is ignored and every row is inflated fresh. The check image and text
        // color therefore start from the layout's values, and only the matching row needs
        // changing.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_popup,viewGroup,false);
        TextView textView = view.findViewById(R.id.tv_name);
        textView.setText(items[i]);
        ImageView ivofcheck = view.findViewById(R.id.iv_choice);
        // A null selectedName matches no row.
        if(items[i].equals(selectedName)){
            ivofcheck.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.parseColor("#4285F4"));
        }
        return view;
    }
}
