package com.garralin.cloudquery_leader.interestpoint;

import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;

/**
 * Toggles one row in manage mode. The icon's new state decides whether the point joins or leaves
 * selectedPoints, and is kept in the bean's flag that a rebound row reads.
 */
class SelectClickListener implements View.OnClickListener {

    final InterestPointAdapter adapter;
    final ImageView selectIv;
    final InterestBean.InterestPointBean point;

    SelectClickListener(InterestPointAdapter adapter, ImageView selectIv, InterestBean.InterestPointBean s) {
        this.adapter=adapter;
        this.selectIv=selectIv;
        this.point = s;
    }

    @Override
    public void onClick(View v) {
        selectIv.setSelected(!selectIv.isSelected());
        point.setSelect(selectIv.isSelected());
        if (selectIv.isSelected()) {  //选中则加入选中列表
            // The contains check keeps the list free of duplicates.
            if (!adapter.activity.selectedPoints.contains(point)) {
                adapter.activity.selectedPoints.add(point);
            }
        } else {//未选中则从选中列表移除
            if (adapter.activity.selectedPoints.contains(point)) {
                adapter.activity.selectedPoints.remove(point);
            }
        }
        //判断选中所有时，全选变为取消全选
        if (adapter.activity.selectedPoints.size()!= 0 && adapter.activity.selectedPoints.size() == adapter.activity.points.size()) {
            adapter.activity.allSelectTv.setText("取消全选");
            adapter.activity.allSelectLayout.setSelected(true);
        } else {  //否则显示全选
            adapter.activity.allSelectTv.setText("全选");
            adapter.activity.allSelectLayout.setSelected(false);
        }
    }
}
