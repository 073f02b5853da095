/*
 * Binds region rows in a popup list. Each row shows the region name and an up arrow that is
 * visible only for regions with a level number below currentLevel. A tap on the arrow goes to
 * ParentLevelClickListener and a tap on the row goes to RegionItemClickListener; both read MapMgr,
 * the level, the title layout and the popup from this adapter's fields.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.wenld.multitypeadapter.CommonAdapter;

import app.recycler.ItemViewHolder;

//同级地域浏览视图适配器
class RegionListAdapter extends CommonAdapter<RegionEntity>{
    final MapMgr mapMgr;
    final int currentLevel;
    final LinearLayout titleLayout;
    final PopupWindow popup;
    RegionListAdapter(MapMgr mapMgr,Context context, Class modelClass, @LayoutRes int layoutId, int currentLevel, LinearLayout titleLayout, PopupWindow popup){
        super(context, modelClass, layoutId);
        this.mapMgr = mapMgr;
        this.currentLevel = currentLevel;
        this.titleLayout = titleLayout;
        this.popup = popup;
    }
    @Override
    protected void convert(ItemViewHolder holder, RegionEntity commonSearch, int position) {

        ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
        TextView tv_parent= (TextView) holder.getView(R.id.tv_parent_name);
        tv_parent.setText(commonSearch.getName());
        iv_parent_level.setImageResource(R.drawable.arror_up);
        // INVISIBLE keeps the arrow's space so names stay aligned; e.g. with currentLevel 3, a
        // level-2 row shows the arrow and a level-3 row does not.
        iv_parent_level.setVisibility(commonSearch.getLevel()<currentLevel?View.VISIBLE: View.INVISIBLE);
        iv_parent_level.setOnClickListener(new ParentLevelClickListener(this,commonSearch));
        // New listeners are attached on every bind because holders are reused for different
        // regions.
        holder.getItemView().setOnClickListener(new RegionItemClickListener(this,commonSearch));
    }
}
