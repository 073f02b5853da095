/*
 * Popup that lets the user pick a map base layer and announces the choice with a local broadcast.
 * The constructor wraps a view that is already inflated and wires its four rows. selectLayer marks
 * exactly one row as selected and remembers the current type. Taps send a "maptype.change" intent
 * carrying the previous and new types, then close the popup; the initial selection is shown
 * without a broadcast.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LayerSwitchPopup extends PopupWindow {

	private RelativeLayout vectorItem;
	private RelativeLayout imageItem;
	private RelativeLayout terrainItem;
	private RelativeLayout offlineImageItem;
	/**
	 * Starts at 0 until setupViews calls selectLayer with the initial type; it is later sent as
	 * preMaptype.
	 */
	private int currentType;

	public LayerSwitchPopup(int type, View v, int width, int height,
			boolean showBackground) {
		super(v, width, height, showBackground);
		setupViews(type, v);
	}

	private void setupViews(int type, View v) {
		vectorItem = (RelativeLayout) v.findViewById(R.id.layerSwitch_vector);
		imageItem = (RelativeLayout) v.findViewById(R.id.layerSwitch_image);
		terrainItem = (RelativeLayout) v.findViewById(R.id.layerSwitch_terrain);
		offlineImageItem = (RelativeLayout) v
				.findViewById(R.id.layerSwitch_offline_image);

		ImageView switchButton = (ImageView) v
				.findViewById(R.id.user_showwp_switch);

		// Terrain is offered only when both WGS84 and terrain flags are on, while offline imagery
		// is offered only when WGS84 is off.
		if (Common.IS_WGS84 && Common.SHOW_TERRAIN) {
			terrainItem.setVisibility(View.VISIBLE);
		} else {
			terrainItem.setVisibility(View.GONE);
		}

		if(Common.IS_WGS84){
			offlineImageItem.setVisibility(View.GONE);
		}else {
			offlineImageItem.setVisibility(View.VISIBLE);
		}

		selectLayer(type, false);

		vectorItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayer(2, true);
				dismiss();
			}
		});

		imageItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayer(1, true);
				dismiss();
			}
		});

		offlineImageItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayer(4, true);
				dismiss();
			}
		});

		terrainItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayer(3, true);
				dismiss();
			}
		});
	}

	// 图层类型：1 影像，2 矢量，3 地形，4 离线影像
	private void selectLayer(int type, boolean brodcast) {
		// All four rows are cleared first, so a type outside 1–4 leaves none selected but is still
		// stored as currentType.
		vectorItem.setSelected(false);
		imageItem.setSelected(false);
		terrainItem.setSelected(false);
		offlineImageItem.setSelected(false);

		switch (type) {
		case 1:
			imageItem.setSelected(true);
			break;

		case 2:
			vectorItem.setSelected(true);
			break;

		case 3:
			terrainItem.setSelected(true);
			break;
		case 4:
			offlineImageItem.setSelected(true);
		}

		// The old type is kept so receivers can tell what changed; opening on vector (2) and
		// tapping imagery sends preMaptype 2 and newMaptype 1.
		int preType = currentType;
		currentType = type;
		if (brodcast) {
			Intent intent = new Intent("maptype.change");
			intent.putExtra("preMaptype", preType);
			intent.putExtra("newMaptype", type);
			// The application context of the content view is used for LocalBroadcastManager, so
			// receivers must register with the same application-wide instance.
			LocalBroadcastManager
					.getInstance(getContentView().getContext().getApplicationContext())
					.sendBroadcast(intent);
		}
	}
}
