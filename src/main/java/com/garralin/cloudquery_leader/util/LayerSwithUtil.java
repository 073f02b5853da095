package com.garralin.cloudquery_leader.util;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.view.LayerSwitchPopup;

/**
 * Shows the base-map switch under a button: the current map type is marked, and a pick is sent as
 * the "maptype.change" broadcast that the main screen switches the map on.
 */
public class LayerSwithUtil {

    public static LayerSwitchPopup showLayerSwithPop(View anchor, int mapType) {
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.layersswitch_layout, null);
        LayerSwitchPopup popup = new LayerSwitchPopup(mapType, contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.AnimationAlpha);
        popup.showAsDropDown(anchor, DensityUtil.dip2px(anchor.getContext(), -136), 0);
        return popup;
    }
}
