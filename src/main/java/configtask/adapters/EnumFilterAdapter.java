/*
 * Binds each SelectEnumDomain to a filter row showing its enum domain's f_name, with the row's
 * selected state taken from the item's sel flag; tapping a row flips that flag on the item and
 * redraws just that row.
 */
package configtask.adapters;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import app.recycler.RecyclerViewHolder;

public class EnumFilterAdapter extends CommomAdapter<SelectEnumDomain>
{
	
	@Override
	public int getLayout(int viewType) {
		return R.layout.item_config_filter_value_layout;
	}
	
	@Override
	public void bindData(final SelectEnumDomain item, RecyclerViewHolder holder, final int pos) {
		
		TextView contentView = (TextView) holder.getView(R.id.tv_config_filter_value);
		
		contentView.setText(item.getEnumDomain().f_name);
		contentView.setSelected(item.isSel() ? true : false);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is changed on the data item, not the view, so it survives recycling;
				// pos is the position captured when the row was bound.
				item.setSel(!item.isSel());
				notifyItemChanged(pos);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}
}
