package com.garralin.cloudquery_leader.configtask.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PlotConfig;

/**
 * Wires the map layer popup, the mould shortcut buttons and the move buttons, and shows or hides
 * each plotting tool according to the PlotConfig flags.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {
	private ImageView iv_length_angle;
	private ImageView iv_two_length;
	private ImageView iv_turn_direction; // 转向
	private ImageView iv_redraw; // 重画
	private ImageView iv_adjust_angle;
	private ImageView iv_adjust_len;
	private ImageView iv_multipolygon;
	private ImageView drawMouldIv;
	private ImageView drawSelfIv;
	private View mouldRectangleView;
	private View mouldSquareView;
	private View mouldConvexView;
	private View mouldSpillView;
	private View mouldCornerView;

	private View moveView;
	private View moveUpView;
	private View moveDownView;
	private View moveLeftView;
	private View moveRightView;

	/**
	 * Marks the row matching the current map type as selected, then makes each row switch the map,
	 * close pw and refresh layer data when needed.
	 */
	private void initLayerSwitch(final PopupWindow pw, View view) {
		final RelativeLayout vectorLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout imageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
		final RelativeLayout offlineImageLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout googleLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
		final RelativeLayout googleStreetLayer = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
		final ImageView showWpSwitch = (ImageView) view.findViewById(R.id.user_showwp_switch);

		// Map types 2, 1, 4, 6 and 7 select the vector, online image, offline image, google and
		// google street rows; any other value leaves every row's selected state untouched.
		if (((MainActivity) mContext).getMapType() == 2) {
			vectorLayer.setSelected(true);
			imageLayer.setSelected(false);
			offlineImageLayer.setSelected(false);
			googleLayer.setSelected(false);
			googleStreetLayer.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 1) {
			vectorLayer.setSelected(false);
			imageLayer.setSelected(true);
			offlineImageLayer.setSelected(false);
			googleLayer.setSelected(false);
			googleStreetLayer.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 4) {
			vectorLayer.setSelected(false);
			imageLayer.setSelected(false);
			offlineImageLayer.setSelected(true);
			googleLayer.setSelected(false);
			googleStreetLayer.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 6) {
			vectorLayer.setSelected(false);
			imageLayer.setSelected(false);
			offlineImageLayer.setSelected(false);
			googleLayer.setSelected(true);
			googleStreetLayer.setSelected(false);
		} else if (((MainActivity) mContext).getMapType() == 7) {
			vectorLayer.setSelected(false);
			imageLayer.setSelected(false);
			offlineImageLayer.setSelected(false);
			googleLayer.setSelected(false);
			googleStreetLayer.setSelected(true);
		}

		// Layer data is refreshed only when switching between a google map and a non-google map
		vectorLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clear() runs only when a different layer was active; tapping the current row
				// keeps what is drawn and just re-applies the map and closes the popup.
				if (!vectorLayer.isSelected()) {
					clear();
				}

				// Read before the flags are reset below; checked afterwards, only this row would
				// be selected and the refresh could never happen.
				boolean googleTypeNotSel = false;
				if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(true);
				imageLayer.setSelected(false);
				offlineImageLayer.setSelected(false);
				googleLayer.setSelected(false);
				googleStreetLayer.setSelected(false);
				((MainActivity) mContext).switchToVecMap();

				pw.dismiss();

				// The refresh is skipped while the layer manager layout is not in the stack.
				if (googleTypeNotSel && mUiMgr.getLayerManagerLayout().isLayoutInStack()) {
					mUiMgr.getLayerManagerLayout().refreshLayerDatas(false);
				}
			}
		});
		imageLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!imageLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(false);
				imageLayer.setSelected(true);
				offlineImageLayer.setSelected(false);
				googleLayer.setSelected(false);
				googleStreetLayer.setSelected(false);

				((MainActivity) mContext).showOnlineMap();// 在线影像

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getLayerManagerLayout().isLayoutInStack()) {
					mUiMgr.getLayerManagerLayout().refreshLayerDatas(false);
				}
			}
		});
		offlineImageLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!offlineImageLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				if (googleLayer.isSelected() || googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(false);
				imageLayer.setSelected(false);
				offlineImageLayer.setSelected(true);
				googleLayer.setSelected(false);
				googleStreetLayer.setSelected(false);
				((MainActivity) mContext).switchToOfflineTdtMap();

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getLayerManagerLayout().isLayoutInStack()) {
					mUiMgr.getLayerManagerLayout().refreshLayerDatas(false);
				}

			}
		});
		googleLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!googleLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				// In the google handlers the flag is true when the previous row was not a google
				// one, the reverse of the other handlers, so a refresh happens only when crossing
				// between the two groups.
				if (!googleLayer.isSelected() && !googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(false);
				imageLayer.setSelected(false);
				offlineImageLayer.setSelected(false);
				googleLayer.setSelected(true);
				googleStreetLayer.setSelected(false);
				((MainActivity) mContext).showGoogleMapImage();

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getLayerManagerLayout().isLayoutInStack()) {
					mUiMgr.getLayerManagerLayout().refreshLayerDatas(false);
				}
			}
		});

		googleStreetLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!googleStreetLayer.isSelected()) {
					clear();
				}

				boolean googleTypeNotSel = false;
				if (!googleLayer.isSelected() && !googleStreetLayer.isSelected()) {
					googleTypeNotSel = true;
				}

				vectorLayer.setSelected(false);
				imageLayer.setSelected(false);
				offlineImageLayer.setSelected(false);
				googleLayer.setSelected(false);
				googleStreetLayer.setSelected(true);
				((MainActivity) mContext).showGoogleMapStreet();

				pw.dismiss();

				if (googleTypeNotSel && mUiMgr.getLayerManagerLayout().isLayoutInStack()) {
					mUiMgr.getLayerManagerLayout().refreshLayerDatas(false);
				}
			}
		});
	}

	private void initMouldClick() {
		// Each mould button leaves two-length mode first, then passes its own code: rectangle 1,
		// corner 2, convex 3, spill 4, square 5. The codes do not follow the button order, so keep
		// each code paired with its button.
		mouldRectangleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(1);
			}
		});

		mouldSquareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(5);
			}
		});

		mouldConvexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(3);
			}
		});

		mouldSpillView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(4);
			}
		});

		mouldCornerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitTwoLength();
				checkAndNewMould(2);
			}
		});
	}

	/**
	 * 拖动按钮
	 */
	private void initMoveClick(){
		// Returning true consumes every touch on the move bar, so it does not reach the views
		// underneath.
		moveView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		moveUpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Direction codes for onTouchMove are 1 up, 2 down, 3 left, 4 right; its return
				// value decides whether this button keeps receiving the rest of the gesture.
				return onTouchMove(v,event,1);
			}
		});
		moveDownView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchMove(v,event,2);
			}
		});
		moveLeftView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchMove(v,event,3);
			}
		});
		moveRightView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchMove(v,event,4);
			}
		});
	}

	private void initPlotConfig(){
		iv_length_angle.setVisibility(PlotConfig.need_length_and_angle ? View.VISIBLE : View.GONE);
		iv_two_length.setVisibility(PlotConfig.need_two_length_and_orientation ? View.VISIBLE : View.GONE);
		iv_turn_direction.setVisibility(PlotConfig.need_turn_direction ? View.VISIBLE : View.GONE);
		iv_redraw.setVisibility(PlotConfig.need_redraw ? View.VISIBLE : View.GONE);
		iv_adjust_len.setVisibility(PlotConfig.need_adjust_length ? View.VISIBLE : View.GONE);
		iv_adjust_angle.setVisibility(PlotConfig.need_adjust_angle ? View.VISIBLE : View.GONE);
		iv_multipolygon.setVisibility(PlotConfig.need_multi ? View.VISIBLE : View.GONE);

		drawMouldIv.setVisibility(PlotConfig.need_mould ? View.VISIBLE : View.GONE);
		// The draw-self button is always hidden, whatever PlotConfig holds.
		drawSelfIv.setVisibility(View.GONE);

		// The mould shape buttons follow only their own flags; need_mould being false does not
		// hide them here.
		mouldRectangleView.setVisibility(PlotConfig.need_mould_rectangle ? View.VISIBLE : View.GONE);
		mouldSquareView.setVisibility(PlotConfig.need_mould_square ? View.VISIBLE : View.GONE);
		mouldConvexView.setVisibility(PlotConfig.need_mould_convex ? View.VISIBLE : View.GONE);
		mouldSpillView.setVisibility(PlotConfig.need_mould_spill ? View.VISIBLE : View.GONE);
		mouldCornerView.setVisibility(PlotConfig.need_mould_corner ? View.VISIBLE : View.GONE);
	}
}
