package com.mitavan.onemap.multimedia.hawkeye;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mitavan.onemap.multimedia.config.FiveParamsMapResult;
import com.mitavan.onemap.multimedia.config.MultiMediaConfig;
import com.mitavan.zxjg.common.business.data.FiveParams;
import com.orhanobut.logger.Logger;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

/**
 * The small overview map of the capture and video screens: the parcel (a WKT shape in longitude and
 * latitude) and the device's position, with the distance from the position to the parcel in metres
 * (0 inside it). A position is placed on the main thread; the result follows through the callback.
 */
public class HawkeyeView extends View {
    /** Metres per degree of latitude, and of longitude at the equator. */
    private static final double METRES_PER_DEGREE = 111320.0;

    public interface MapResultCallback {
        void onMapResult(FiveParamsMapResult result);
    }

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Geometry shape;
    private String takePhotoUUID;
    private double[] location;
    private boolean pageFinished;

    public HawkeyeView(Context context) {
        this(context, null);
    }

    public HawkeyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#E8EEF2"));
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(3f);
        shapePaint.setColor(Color.parseColor("#1E6FD9"));
        fillPaint.setColor(Color.parseColor("#401E6FD9"));
        locationPaint.setColor(Color.RED);
    }

    /** The parcel as WKT; an empty or unreadable text leaves no parcel. */
    public void setShapeStr(String wkt) {
        shape = null;
        if (!TextUtils.isEmpty(wkt)) {
            try {
                shape = new WKTReader().read(wkt);
            } catch (ParseException e) {
                Logger.t("HawkeyeView").e("shape: " + e.getMessage());
            }
        }
        invalidate();
    }

    public void setTakePhotoUUID(String uuid) {
        takePhotoUUID = uuid;
    }

    /** Whether the map is shown and can place a position. */
    public boolean isPageFinished() {
        return pageFinished;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pageFinished = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        pageFinished = false;
        super.onDetachedFromWindow();
    }

    /**
     * Places the position and measures its distance to the parcel (0 without a parcel).
     */
    public void drawLocationOrUpdate(FiveParams params, MapResultCallback callback) {
        JsMapApi.locationRequestState.set(MultiMediaConfig.MAP_DOING);
        location = new double[]{params.getLon(), params.getLat()};
        FiveParamsMapResult.FiveParamsResultBean bean = new FiveParamsMapResult.FiveParamsResultBean();
        bean.setDistance(shape == null ? 0 : distanceMetres(shape, params.getLon(), params.getLat()));
        bean.setHint("");
        FiveParamsMapResult result = new FiveParamsMapResult();
        result.setStatus(1);
        result.setFiveParamsResult(bean);
        invalidate();
        handler.post(() -> callback.onMapResult(result));
    }

    /**
     * The parcel is moved into metres around the position (longitude scaled by the cosine of the
     * latitude), where JTS measures the planar distance, rounded to centimetres.
     */
    static double distanceMetres(Geometry shape, double lon, double lat) {
        double cos = Math.cos(Math.toRadians(lat));
        Geometry local = (Geometry) shape.clone();
        local.apply((Coordinate c) -> {
            c.x = (c.x - lon) * METRES_PER_DEGREE * cos;
            c.y = (c.y - lat) * METRES_PER_DEGREE;
        });
        local.geometryChanged();
        double d = local.distance(new GeometryFactory().createPoint(new Coordinate(0, 0)));
        return Math.round(d * 100) / 100.0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Envelope env = new Envelope();
        if (shape != null) {
            env.expandToInclude(shape.getEnvelopeInternal());
        }
        if (location != null) {
            env.expandToInclude(location[0], location[1]);
        }
        if (env.isNull()) {
            return;
        }
        float pad = 8f;
        double span = Math.max(Math.max(env.getWidth(), env.getHeight()), 1e-6);
        double scale = Math.min(getWidth(), getHeight()) - 2 * pad;
        if (shape != null) {
            for (int g = 0; g < shape.getNumGeometries(); g++) {
                Coordinate[] cs = shape.getGeometryN(g).getCoordinates();
                Path path = new Path();
                for (int i = 0; i < cs.length; i++) {
                    float x = (float) (pad + (cs[i].x - env.getMinX()) / span * scale);
                    float y = (float) (pad + (env.getMaxY() - cs[i].y) / span * scale);
                    if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                canvas.drawPath(path, fillPaint);
                canvas.drawPath(path, shapePaint);
            }
        }
        if (location != null) {
            float x = (float) (pad + (location[0] - env.getMinX()) / span * scale);
            float y = (float) (pad + (env.getMaxY() - location[1]) / span * scale);
            canvas.drawCircle(x, y, 6f, locationPaint);
        }
    }
}
