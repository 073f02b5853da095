/*
 * Lets the user pick the position of a new interest point by tapping the map. showLayout inflates
 * the panel, and initLayer creates a marker layer, a TapDetector and click listeners on the map
 * view and on the terrain layer; a single tap is converted to a WGS-84 position and fed to the
 * detector, whose listener calls clickMap to place or move one marker and write latitude and
 * longitude into the shared pointBean. Once a point exists, the OK button hands that bean to the
 * task panel in edit mode. A popup switches the base map and clears the marker when the map
 * changes. hiddenLayout saves the camera so showLayoutFromStack can restore it along with the
 * layer.
 */
package app.interestpoint;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import map.tools.TapDetector;

public class NewInterestPointPage extends BaseLayout {
    private ViewGroup rootView;
    private ImageView backButton;
    private CardView tipCard;
    private TextView tipText;
    private ImageView closeTipButton;
    private ImageView layerButton;
    private TextView okButton;
    private Marker marker;
    private MapView mapView;
    private Projection projection;
    /**
     * Camera state captured by hiddenLayout and restored by showLayoutFromStack; null until the
     * page has been hidden once.
     */
    private MapPos savedFocusPos;
    private float savedZoom;
    /**
     * Non-null only between initLayer and destroyLayout; both map listeners check it, so after a
     * destroy, taps fall through to the default handling.
     */
    private TapDetector pointPicker = null;
    /**
     * One bean per page instance, reused across shows; each tap overwrites its coordinates, and
     * the OK button passes this same object on.
     */
    private InterestBean.InterestPointBean pointBean = new InterestBean.InterestPointBean();


    public LocalVectorDataSource pointSource = null;
    public VectorLayer pointLayer = null;

    /**
     * Needs a MainActivity context for the casts to the map view and projection.
     */
    public NewInterestPointPage(Context context, ViewGroup viewGroup, MgrRegistry mMgrRegistry) {
        super(context, viewGroup, mMgrRegistry);
        mapView = ((MainActivity)context).getMapView();
        projection = ((MainActivity)context).getBaseProjection2();
    }

    /**
     * Removes the marker from the source and forgets it, so the next tap creates a new one;
     * pointBean keeps its old coordinates, but the OK check on marker blocks them. pointSource
     * must already exist from initLayer.
     */
    private void clear() {
        pointSource.clear();
        marker = null;
    }

    /**
     * point is the position produced by PubDef.getPos84FromPosOnMap, with latitude in x and
     * longitude in y.
     */
    private void clickMap(final com.garralin.mobile.core.MapPos point) {

        // The layer holds at most one marker: the first tap adds it and later taps move it.
        if (marker == null) {
            marker = new Marker(PubDef.getPosOnMapFrom84(projection, point)
                    , getNomalMSB().buildStyle());
            pointSource.add(marker);
        } else {
            marker.setPos(PubDef.getPosOnMapFrom84(projection, point));
        }

        // In GCJ-02 mode the tapped position goes through gcj02ToGps84 before it is saved;
        // otherwise it is stored as received. x is stored as lat and y as lon.
        MapPos mPoint=mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(point):point;
        pointBean.setLon(mPoint.getY());
        pointBean.setLat(mPoint.getX());
    }

    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.new_add_interest_map_icon));
        msb.setScaleWithDPI(true);
        msb.setSize(32f);
        return msb;
    }

    /**
     * Wires the four buttons; runs once per inflate from initUI.
     */
    private void initClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        closeTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipCard.setVisibility(View.GONE);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing marker counts as not picked, for example after a map switch cleared
                // it, and so does a latitude or longitude of exactly 0.0.
                if (marker == null
                        ||pointBean.getLat()==0.0
                        || pointBean.getLon()==0.0) {
                    Toast.makeText(mContext, "请先点击收藏点!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Opens the edit form on the task panel with this page's own bean, so the form
                // sees the coordinates of the last tap.
                mUiMgr.getTaskPanel().showForMode(AddInterestView.MODE_EDIT_POINT,pointBean);
            }
        });
    }

    /**
     * Each call builds a new source and layer and replaces the map's click listener; the listeners
     * read the pointPicker field at click time rather than a captured copy.
     */
    private void initLayer() {
        pointSource = new LocalVectorDataSource(projection,
                LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        pointLayer = new VectorLayer(pointSource);
        ((MainActivity) mContext).getMapView().getLayers().add(pointLayer);
        // Returns false for clicks on the marker itself, reporting them as not handled.
        pointLayer.setVectorElementEventListener(new NoopVectorElementListener());
        pointPicker = new TapDetector();
        pointPicker.setClickEnabled(true);
        pointPicker.setListener(new TapDetector.TapListener() {

            @Override
            public void onTap(com.garralin.mobile.core.MapPos point) {
                clickMap(point);
            }
        });

        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                Log.i("haha", "onMapClicked: " + mapClickInfo.getClickPos().toString());
                // Only single clicks reach the detector, after conversion to WGS-84; if the
                // detector reports the tap as handled, the default handling is skipped.
                if (pointPicker != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (pointPicker.onTap(PubDef.getPos84FromPosOnMap(projection, mapClickInfo.getClickPos())))
                        return;
                }
                // Clicks the detector did not take go on to the base listener behaviour.
                super.onMapClicked(mapClickInfo);
            }
        });
        ((MainActivity)mContext).getTerrainLayer2().setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                Log.i("haha", "onVectorElementClicked: " + clickInfo.getClickPos().toString());
                // Clicks on the terrain layer are caught here rather than by the map listener, so
                // they are routed to the detector as well, but only while the map type is 3.
                if (((MainActivity)mContext).getMapType() == 3 && pointPicker != null && clickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    com.garralin.mobile.core.MapPos tempPos = PubDef.getPos84FromPosOnMap(projection, clickInfo.getClickPos());
                    // The position is copied into a new MapPos with the same x and y before being
                    // passed on.
                    MapPos point=new MapPos(tempPos.getX(),tempPos.getY());
                    if (pointPicker.onTap(point))
                        return true;
                }
                // Returning false leaves the click unhandled so other handling can proceed.
                return false;
            }
        });
    }

    /**
     * Receives the inflated popup content, marks the entry that matches the current map type, and
     * wires each entry to switch the base map.
     */
    private void initLayerSwitch(final PopupWindow popupWindow,View rootView){

        final RelativeLayout vectorSwitch= (RelativeLayout)rootView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageSwitch= (RelativeLayout)rootView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout imageOfflineSwitch= (RelativeLayout)rootView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleSwitch= (RelativeLayout)rootView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetSwitch= (RelativeLayout)rootView.findViewById(R.id.layerSwitch_google_street);
        ImageView showwpButton=(ImageView)rootView.findViewById(R.id.user_showwp_switch);

        // mark the entry of the current map type as selected
        if(((MainActivity)mContext).getMapType() == 2){
            vectorSwitch.setSelected(true);
            imageSwitch.setSelected(false);
            imageOfflineSwitch.setSelected(false);
            googleSwitch.setSelected(false);
            googleStreetSwitch.setSelected(false);
        }else{
            if(((MainActivity)mContext).getMapType() == 1){
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(true);
                imageOfflineSwitch.setSelected(false);
                googleSwitch.setSelected(false);
                googleStreetSwitch.setSelected(false);
            }else {
                if(((MainActivity)mContext).getMapType() == 4){
                    vectorSwitch.setSelected(false);
                    imageSwitch.setSelected(false);
                    imageOfflineSwitch.setSelected(true);
                    googleSwitch.setSelected(false);
                    googleStreetSwitch.setSelected(false);
                }else {
                    if(((MainActivity)mContext).getMapType() == 6){
                        vectorSwitch.setSelected(false);
                        imageSwitch.setSelected(false);
                        imageOfflineSwitch.setSelected(false);
                        googleSwitch.setSelected(true);
                        googleStreetSwitch.setSelected(false);
                    }else{
                        // A map type not matched by any branch, 3 included, leaves all five
                        // entries unselected.
                        if(((MainActivity)mContext).getMapType() == 7){
                            vectorSwitch.setSelected(false);
                            imageSwitch.setSelected(false);
                            imageOfflineSwitch.setSelected(false);
                            googleSwitch.setSelected(false);
                            googleStreetSwitch.setSelected(true);
                        }
                    }
                }
            }
        }

        // Every entry follows the same pattern: clear the marker only when switching away from the
        // selected entry, mark exactly one entry, switch the activity's map, then close the popup.
        // For example, tapping the entry that is already selected keeps the marker but still calls
        // the switch method.
        vectorSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a different entry drops the marker, so a new tap is needed before the
                // OK button accepts the point.
                if(!vectorSwitch.isSelected()){
                    clear();
                }
                vectorSwitch.setSelected(true);
                imageSwitch.setSelected(false);
                imageOfflineSwitch.setSelected(false);
                googleSwitch.setSelected(false);
                googleStreetSwitch.setSelected(false);
                ((MainActivity)mContext).switchToVecMap();
                popupWindow.dismiss();
            }
        });
        imageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!imageSwitch.isSelected()){
                    clear();
                }
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(true);
                imageOfflineSwitch.setSelected(false);
                googleSwitch.setSelected(false);
                googleStreetSwitch.setSelected(false);
                ((MainActivity)mContext).showOnlineMap();
                popupWindow.dismiss();
            }
        });
        imageOfflineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!imageOfflineSwitch.isSelected()){
                    clear();
                }
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                imageOfflineSwitch.setSelected(true);
                googleSwitch.setSelected(false);
                googleStreetSwitch.setSelected(false);
                ((MainActivity)mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();
            }
        });
        googleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!googleSwitch.isSelected()){
                    clear();
                }
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                imageOfflineSwitch.setSelected(false);
                googleSwitch.setSelected(true);
                googleStreetSwitch.setSelected(false);
                ((MainActivity)mContext).showGoogleMapImage();
                popupWindow.dismiss();
            }
        });

        googleStreetSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!googleStreetSwitch.isSelected()){
                    clear();
                }
                vectorSwitch.setSelected(false);
                imageSwitch.setSelected(false);
                imageOfflineSwitch.setSelected(false);
                googleSwitch.setSelected(false);
                googleStreetSwitch.setSelected(true);
                ((MainActivity)mContext).showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Inflates the page once; addLayout calls this only while rootView is null, so initClick never
     * stacks duplicate wiring on the same view.
     */
    private void initUI() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.new_interest_point_layout, null);
        }
        backButton = (ImageView) rootView.findViewById(R.id.new_interest_back);
        tipCard = (CardView) rootView.findViewById(R.id.new_interest_tip);
        tipText = (TextView) rootView.findViewById(R.id.new_interest_tip_tv);
        closeTipButton = (ImageView) rootView.findViewById(R.id.new_interest_tip_close_iv);
        layerButton = (ImageView) rootView.findViewById(R.id.new_interest_iv_layer);
        okButton = (TextView) rootView.findViewById(R.id.new_interest_point_ok_tv);

        // Guidance text for the tip card; the close button hides the card for the rest of this
        // inflated view's life.
        tipText.setText("请点击地图确定收藏点的位置");

        initClick();
    }

    /**
     * Inflates a new popup on every press; the true argument makes it focusable.
     */
    private void showPopLayer(View view){
        View llLayerSwitch= LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow=new PopupWindow(llLayerSwitch,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        initLayerSwitch(popupWindow,llLayerSwitch);
        popupWindow.setTouchable(true);
        // A background drawable together with outside touchability lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Returning false lets every touch continue to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Shown below the layer button and shifted 136 dp to the left, converted to pixels for the
        // screen density.
        popupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext,-136), 0);

    }

    @Override
    protected void addLayout() {
        // Reuses the inflated root if it is still attached, only making it visible; otherwise
        // inflates it when needed and adds it to fill the container.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down the picker, layer and view first, then restores the default activity layout
        // before the base class handles back.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        // Disabling and dropping the detector turns the still-registered map and terrain listeners
        // into pass-throughs, since both check it for null.
        if (pointPicker != null) {
            pointPicker.setClickEnabled(false);
            pointPicker = null;
        }

        // Removing the layer and dropping both references makes the next showLayout build a new
        // source and layer.
        if (pointLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(pointLayer);
            pointLayer = null;
            pointSource = null;
        }
        if (marker != null) {
            marker = null;
        }
    }

    @Override
    public void hiddenLayout() {

        if (rootView != null)
            rootView.setVisibility(View.GONE);
        // The layer is removed from the map but the reference is kept, so showLayoutFromStack can
        // add the same layer, marker included, back.
        if (pointLayer != null)
            ((MainActivity) mContext).getMapView().getLayers().remove(pointLayer);

        // The camera is saved while hiding so its position and zoom can be restored when the page
        // returns from the stack.
        savedFocusPos=((MainActivity)mContext).getMapView().getFocusPos();
        savedZoom=((MainActivity)mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        if (rootView == null)
            return false;
        return (rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        // Each show runs initLayer, which creates a new source and layer even if an earlier pair
        // still exists.
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        initLayer();
    }

    /**
     * Unlike showLayout, this reuses the existing layer and marker instead of rebuilding them.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        if (pointLayer != null)
            ((MainActivity) mContext).getMapView().getLayers().add(pointLayer);
        // Restores the saved camera with a zero duration argument; skipped if the page was never
        // hidden.
        if(savedFocusPos!=null){
            ((MainActivity) mContext).getMapView().setFocusPos(savedFocusPos,0);
            ((MainActivity) mContext).getMapView().setZoom(savedZoom,0);
        }
    }


    /**
     * Attached to the marker layer in initLayer.
     */
    private class NoopVectorElementListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            return false;
        }
    };
}
