/*
 * Shows one saved interest point: a panel with its name and a star image, plus a single marker on
 * the shared map, and lets the user delete that point. A caller invokes showPoint, which first
 * runs showLayout so the panel is inflated and the marker source and layer exist, then fills the
 * views, places or moves the marker and centres the map. Deleting asks for confirmation, calls the
 * server, then removes the point from the local InterestDb; only when both succeed is a
 * data-change broadcast sent and the page closed through backBtnClick. destroyLayout drops the
 * view, the layer and any pending request, while hiddenLayout only hides the view and detaches the
 * layer.
 */
package app.interestpoint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.interest.InterestDb;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class InterestPointDetailPage extends BaseLayout {
    private ViewGroup rootView;
    private LinearLayout backButton;
    private ImageView deleteButton;
    private TextView titleText;
    private TextView pointNameText;
    private ImageView starImage;
    private Marker marker;
    private MapView mapView;
    private Projection projection;
    /**
     * The point currently shown, set by showPoint and read by the delete button, so a delete
     * always acts on the last point passed in.
     */
    private InterestBean.InterestPointBean interestPoint;
    private ProgressDialog progressDialog;
    private SurveyApp surveyApp;
    /**
     * pointSource survives hiddenLayout (only destroyLayout nulls it), so initLayer reuses and
     * clears it when the page is shown again.
     */
    public LocalVectorDataSource pointSource = null;
    public VectorLayer pointLayer = null;
    /**
     * Passed to InterestDb.deletePoint and shown in a toast when that call returns false; the
     * toast shows whatever text the delete call left in it.
     */
    private StringBuffer errorMessage = new StringBuffer();
    /**
     * Holds the delete request subscription so destroyLayout can dispose it, and no callback then
     * touches the torn-down page.
     */
    private CompositeDisposable disposables=new CompositeDisposable();

    /**
     * The context must be the MainActivity, since it is cast to reach the shared map view, the
     * projection and the application.
     */
    public InterestPointDetailPage(Context context, ViewGroup viewGroup, MgrRegistry mMgrRegistry) {
        super(context, viewGroup, mMgrRegistry);
        mapView = ((MainActivity)context).getMapView();
        projection = ((MainActivity)context).getBaseProjection2();
        surveyApp = (SurveyApp)((MainActivity) context).getApplication();
    }

    private void bindClick(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).onBackPressed();
            }
        });
        // The delete button only opens a yes/no dialog; the request starts from the positive
        // button, so a dismissed dialog changes nothing.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDlg("是否确定删除？", new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onPositiveClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        deletePoint(interestPoint);
                    }

                    @Override
                    public void onNegativeClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }

                });
            }
        });
    }

    /**
     * Two-step delete: the server request runs first and the local database row is removed only in
     * the success callback, so a network error leaves both copies in place. The RxJava transformer
     * delivers results on the main thread, which the toasts and dialog need.
     */
    private void deletePoint(InterestBean.InterestPointBean pointBean) {
        // One progress dialog is created lazily and reused for later deletes.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        // The point id goes in the ids query parameter of this path, which requestString joins
        // with the survey logic's URL prefix.
        String url = "/interestPoint/deleteInterestPoint.action"
                + "?ids="+pointBean.getPointId();
        OkhttpUtils instance = OkhttpUtils.getInstance();
        Disposable subscribe = instance.requestString(surveyApp.getSurveyLogic().getUrlPrefix(),
                url).compose(RxJavaUtil.<String>transformerToMain()).subscribe(
                new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Any string response counts as server success here; only the local delete
                        // result decides which toast is shown.
                        if (InterestDb.getInstance(mContext).deletePoint(pointBean,errorMessage)) {
                            Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
                            // Screens listening for this action can reload their interest lists;
                            // backBtnClick then tears this page down.
                            mContext.sendBroadcast(new Intent("com.interest.data_change"));
                            backBtnClick();
                        } else {
                            Toast.makeText(mContext, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Falls back to toString when the throwable has no message, so the toast
                        // never gets a null text.
                        Toast.makeText(mContext, throwable.getMessage() != null
                                ? throwable.getMessage() : throwable.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(subscribe);
    }

    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        // Size 32 with DPI scaling keeps the marker about the same physical size on screens of
        // different density.
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.new_interest_map_icon));
        msb.setScaleWithDPI(true);
        msb.setSize(32f);
        return msb;
    }

    /**
     * First show creates a KD-tree indexed source; later shows empty the existing source and reset
     * marker so showPoint builds a fresh one. The layer is created and added only if hiddenLayout
     * or destroyLayout removed it. For example, after hiddenLayout pointLayer is null but
     * pointSource is not, so the old source is cleared and wrapped in a new layer.
     */
    private void initLayer() {

        if (pointSource == null)
            pointSource = new LocalVectorDataSource(projection,
                    LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        else {
            pointSource.clear();

            marker = null;
        }

        if (pointLayer == null) {
            pointLayer = new VectorLayer(pointSource);
            ((MainActivity) mContext).getMapView().getLayers().add(pointLayer);
        }
    }

    /**
     * An existing root is reused, but the view lookups and title text run on every call.
     */
    private void initUI() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.interest_point_map_show_layout, null);
        }
        backButton = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleText = (TextView) rootView.findViewById(R.id.title_tv);
        pointNameText = (TextView) rootView.findViewById(R.id.point_name);
        deleteButton = (ImageView) rootView.findViewById(R.id.delete_point);
        starImage = (ImageView) rootView.findViewById(R.id.star_img);

        titleText.setText("收藏点详情");

    }

    private void showConfirmDlg(String msg,
                                ConfirmDialog.ConfirmDialogListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(mContext, null, msg,
                2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    @Override
    protected void addLayout() {
        // When the root is already in the container it is only made visible; otherwise it is
        // inflated and wired once (while rootView is null) and then added to fill the container.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
                bindClick();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down first so the marker layer is gone before the default layout is shown and the
        // base class handles its own back step.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Disposing the pending delete before clearing views stops its callbacks from toasting or
        // calling backBtnClick on a destroyed page.
        disposables.clear();
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }

        if (pointLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(pointLayer);
            pointLayer = null;
            pointSource = null;
        }
        if (marker != null) {
            marker = null;
        }
    }

    public boolean isLayoutVisible() {
        return isVisible();
    }

    /**
     * When the app is in GCJ-02 mode the bean's lon and lat are converted in place from WGS-84, so
     * the caller's object is changed as well.
     */
    public void showPoint(InterestBean.InterestPointBean pointBean){
        // Runs first so the views are inflated and initLayer has created pointSource, which the
        // marker code below relies on.
        showLayout();
        if (mApp.is_gcj02) {
            double[] doubles = GCJ02Util.gps84ToGcj02Array(pointBean.getLon(), pointBean.getLat());
            pointBean.setLon(doubles[0]);
            pointBean.setLat(doubles[1]);
        }
        interestPoint=pointBean;
        if(interestPoint!=null){
            Glide.with(mContext)
                    .load(Common.getNormalDrawFromDrawIndex(interestPoint.getDrawbleIndex()))
                    .into(starImage);
            pointNameText.setText(interestPoint.getName()!=null?(""+interestPoint.getName()):"");

            if (marker == null) {
                // MapPos here takes latitude as x and longitude as y, the same order the add page
                // uses when it saves a point; PubDef converts it to the projection's map position.
                marker = new Marker(PubDef.getPosOnMapFrom84(projection, new MapPos(interestPoint.getLat(), interestPoint.getLon()))
                        , getNomalMSB().buildStyle());
                pointSource.add(marker);
            } else {
                marker.setPos(PubDef.getPosOnMapFrom84(projection, new MapPos(interestPoint.getLat(), interestPoint.getLon())));
            }
            // Centres the map on the same converted position as the marker.
            mapView.setFocusPos(PubDef.getPosOnMapFrom84(projection, new MapPos(interestPoint.getLat(), interestPoint.getLon())),0.1f);
        }


    }

    @Override
    public void hiddenLayout() {

        // Unlike destroyLayout, this keeps the view and pointSource and only drops the layer
        // reference, so the next showLayout wraps the cleared source in a new layer.
        if (rootView != null)
            rootView.setVisibility(View.GONE);
        if (pointLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(pointLayer);
            pointLayer = null;
        }
    }

    @Override
    protected boolean isVisible() {
        if (rootView == null)
            return false;
        return (rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).setLayoutVisibility(false, false, true, true, false, false, true, false, false, false);
        // Runs after addLayout and after the activity's panel visibilities are set, so the source
        // is ready before showPoint adds a marker.
        initLayer();
    }

    /**
     * Returning from the stack only re-adds the view; the map layer removed by hiddenLayout is not
     * recreated here.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

    }
}
