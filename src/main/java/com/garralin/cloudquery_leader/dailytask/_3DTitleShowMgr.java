/*
 * Runs a full-screen 3D model view layered over the main map, with a back title bar, a
 * layer-switch popup, a locate button, a focus button and a closable tip. showLayout(Media,
 * String) adds the layout, creates an M3D_MapHelper on MainActivity's map view and loads the
 * media's tileset.json with the given shape. destroyLayout removes the view and tears down the
 * helper, and the back button calls it before the base class handles navigation. mContext is cast
 * to MainActivity throughout, and the focus button needs the helper that only showLayout(Media,
 * String) creates.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.M3D_MapHelper;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.io.File;

public class _3DTitleShowMgr extends BaseLayout {

    private LinearLayout titleBack;
    private TextView title_tv;

    private ViewGroup rootView;

    private ImageView _3dIvLayer;
    private ImageView _3dIvLocate;
    private ImageView _3dIvFoucs;

    /**
     * Created by showLayout(Media, String) and released and nulled in destroyLayout.
     */
    private M3D_MapHelper m3DMapHelper;

    private CardView _3dTip;
    private ImageView newCloudTipCloseIv;
    /**
     * Saved so the focus button can zoom back to the same shape.
     */
    private String shape;

    public _3DTitleShowMgr(Context context, ViewGroup container, MgrRegistry layerStackManager) {
        super(context, container, layerStackManager);
    }

    /**
     * Marks the option for the current map type as selected, then wires each option to select
     * itself, deselect the rest, switch MainActivity's map and close the popup.
     */
    private void initLayerSwitch(PopupWindow popupWindow, View view) {
        final RelativeLayout layerVector = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout layerImage = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout layerOfflineImage = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout layerGoogle = view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout layerGoogleStreet = view.findViewById(R.id.layerSwitch_google_street);
        ImageView userShowWp = view.findViewById(R.id.user_showwp_switch);

        // Map type 2 selects vector, 1 selects image, 4 selects offline image, 6 selects Google
        // and 7 selects Google street; any other value leaves every option unselected.
        if (((MainActivity) mContext).getMapType() == 2) {
            layerVector.setSelected(true);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            layerVector.setSelected(false);
            layerImage.setSelected(true);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(true);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(true);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(true);
        }

        layerVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerGoogle.isSelected() || layerGoogleStreet.isSelected()) {
                }

                // Selection state lasts only while this popup is open, because each showPopLayer
                // inflates a new view and recomputes it from getMapType.
                layerVector.setSelected(true);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                popupWindow.dismiss();
            }
        });
        layerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerGoogle.isSelected() || layerGoogleStreet.isSelected()) {
                }

                layerVector.setSelected(false);
                layerImage.setSelected(true);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                popupWindow.dismiss();
            }
        });
        layerOfflineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerGoogle.isSelected() || layerGoogleStreet.isSelected()) {
                }

                layerVector.setSelected(false);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(true);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();
            }
        });

        layerGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerGoogle.isSelected() || layerGoogleStreet.isSelected()) {
                }

                layerVector.setSelected(false);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(true);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                popupWindow.dismiss();
            }
        });

        layerGoogleStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerGoogle.isSelected() || layerGoogleStreet.isSelected()) {
                }

                layerVector.setSelected(false);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initUI() {
        // Inflated once and reused until destroyLayout sets rootView back to null.
        if (rootView == null) {
            rootView = (ViewGroup) mInflater.inflate(R.layout.title_3d_layout, null);
        }

        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        title_tv = (TextView) rootView.findViewById(R.id.title_tv);
        title_tv.setText("3D地图模型展示");

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through backBtnClick so the layout and the 3D helper are destroyed before
                // the base back handling.
                backBtnClick();
            }
        });

        _3dTip = (CardView) rootView.findViewById(R.id._3d_tip);
        newCloudTipCloseIv = (ImageView) rootView.findViewById(R.id.new_cloud_tip_close_iv);

        _3dIvLayer = (ImageView) rootView.findViewById(R.id._3d_iv_layer);
        _3dIvLocate = (ImageView) rootView.findViewById(R.id._3d_iv_locate);
        _3dIvFoucs = (ImageView) rootView.findViewById(R.id._3d_iv_foucs);

        _3dIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        _3dIvLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).getMapMgr().setLocate(1);
            }
        });

        _3dIvFoucs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs m3DMapHelper, which exists only after showLayout(Media, String) and before
                // destroyLayout.
                m3DMapHelper.zoom(shape);
            }
        });

        newCloudTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden only on the current rootView, and a newly inflated rootView shows the tip
                // as its layout defines.
                _3dTip.setVisibility(View.GONE);
            }
        });

    }

    private void showPopLayer(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        // The final argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);

        popupWindow.setTouchable(true);
        // A background drawable is what lets outside touches dismiss the popup on older Android
        // releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // The anchor offset of -136 dp is converted to pixels for the screen density, shifting the
        // popup left of the layer button.
        popupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);
    }

    @Override
    protected void addLayout() {
        // Adds rootView only when it is not already in the container; otherwise it is just made
        // visible again after hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            // MATCH_PARENT in both directions makes the overlay cover the whole container.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Destroys first so the view and helper are released before the base class handles
        // navigation.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // The null checks make repeated destroyLayout calls harmless.
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (m3DMapHelper != null) {
            m3DMapHelper.onDestroy();
            m3DMapHelper = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Hiding keeps both the view and the helper alive, so showLayoutFromStack can restore
        // them.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // A null rootView, such as after destroyLayout, counts as not visible.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showLayout() {
        // Base handling runs before the view is added.
        super.showLayout();
        addLayout();
    }

    public void showLayout(Media media, String shape) {
        // showLayout runs first so the overlay is in place before the helper starts loading.
        showLayout();
        this.shape = shape;
        // A new helper is built on each call and bound to MainActivity's map view.
        m3DMapHelper = new M3D_MapHelper(mContext, ((MainActivity) mContext).getMapView());
        // For media id 42 the path is the _3DTITLE_PATH folder, then 42, then tileset.json, joined
        // with the platform separator.
        String _3dJonPath = SurveyApp._3DTITLE_PATH + File.separator + media.getId() + File.separator + "tileset.json";
        m3DMapHelper.initShapeAnd3dLayer(shape, _3dJonPath);
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
