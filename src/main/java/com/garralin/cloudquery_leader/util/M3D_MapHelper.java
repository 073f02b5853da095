package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.Gw3DtilesDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.Gw3DtilesLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Polygon;

import java.io.File;

/**
 * The map side of the 3D model page: outlines the model's plot (a WGS84 WKT) on its own layer,
 * adds the unpacked tileset's 3D tiles layer, and fits the map to the plot.
 */
public class M3D_MapHelper {

    private final Context mContext;
    private final MapView mapView;
    private LocalVectorDataSource shapeDataSource;
    private VectorLayer shapeLayer;
    private Gw3DtilesLayer tilesLayer;

    public M3D_MapHelper(Context context, MapView mapView) {
        this.mContext = context;
        this.mapView = mapView;
    }

    /**
     * Draws the plot, adds the tileset's 3D tiles layer and fits the map to the plot. The tileset
     * (tileset.json under the model's unpacked folder) must exist; without it the user is told the
     * model data is missing.
     */
    public void initShapeAnd3dLayer(String shape, String tilesetPath) {
        if (TextUtils.isEmpty(tilesetPath) || !new File(tilesetPath).exists()) {
            ToastUtil.showMsg(mContext, "3D模型数据不存在");
        } else if (tilesLayer == null) {
            tilesLayer = new Gw3DtilesLayer(new Gw3DtilesDataSource(tilesetPath));
            mapView.getLayers().add(tilesLayer);
        }
        Projection projection = mapView.getOptions().getBaseProjection();
        if (shapeLayer == null) {
            shapeDataSource = new LocalVectorDataSource(projection);
            shapeLayer = new VectorLayer(shapeDataSource);
            mapView.getLayers().add(shapeLayer);
        }
        shapeDataSource.clear();
        Polygon polygon = toPolygon(shape, projection);
        if (polygon != null) {
            shapeDataSource.add(polygon);
        }
        zoom(shape);
    }

    /**
     * Fits the map to the plot; an empty or unreadable shape leaves the map where it is.
     */
    public void zoom(String shape) {
        Polygon polygon = toPolygon(shape, mapView.getOptions().getBaseProjection());
        if (polygon == null) {
            return;
        }
        MapBounds bounds = polygon.getBounds();
        ScreenBounds screenBounds = new ScreenBounds(new ScreenPos(0, 0),
                new ScreenPos(mapView.getWidth(), mapView.getHeight()));
        mapView.moveToFitBounds(bounds, screenBounds, false, 0.5f);
    }

    /**
     * Removes the 3D tiles and plot layers from the map.
     */
    public void onDestroy() {
        if (tilesLayer != null) {
            mapView.getLayers().remove(tilesLayer);
            tilesLayer = null;
        }
        if (shapeLayer != null) {
            mapView.getLayers().remove(shapeLayer);
            shapeDataSource.clear();
            shapeLayer = null;
            shapeDataSource = null;
        }
    }

    private Polygon toPolygon(String shape, Projection projection) {
        if (TextUtils.isEmpty(shape)) {
            return null;
        }
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(Color.YELLOW));
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new com.garralin.mobile.graphics.Color(0x33FFFF00));
        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
        try {
            return new Polygon(shape, polygonStyleBuilder.buildStyle(), projection);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
