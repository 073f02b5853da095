/*
 * Fits the map engine into an Android GLSurfaceView. Nearly every public method forwards unchanged
 * to the one BaseMapView made in the constructor, so camera moves, coordinate conversion, layers,
 * options and listeners all act on that object. The view also implements GLSurfaceView.Renderer
 * and passes surface creation, size changes and frame drawing through; onSizeChanged reports the
 * view size as well. onTouchEvent maps Android motion events onto the native action codes declared
 * at the top, with -1 in any coordinate that does not apply.
 */
package com.garralin.mobile.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.mobile.components.Layers;
import com.garralin.mobile.components.LicenseManagerListener;
import com.garralin.mobile.components.Options;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.renderers.MapRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map as an Android view. The native map view behind it (BaseMapView) keeps the camera (focus,
 * zoom, rotation, tilt) and the layers, turns screen positions into map positions and back
 * through the base projection, and hands clicks and moves to the registered listeners; this view
 * passes it its size and touches.
 */
public class MapView extends GLSurfaceView implements GLSurfaceView.Renderer {
  /** Input actions understood by BaseMapView.onInputEvent. */
  public static final int NATIVE_ACTION_POINTER_1_DOWN = 0;
  public static final int NATIVE_ACTION_POINTER_2_DOWN = 1;
  public static final int NATIVE_ACTION_MOVE = 2;
  public static final int NATIVE_ACTION_CANCEL = 3;
  public static final int NATIVE_ACTION_POINTER_1_UP = 4;
  public static final int NATIVE_ACTION_POINTER_2_UP = 5;
  /**
   * Sent wherever a pointer is absent: the second pointer of a one-finger touch, or every
   * coordinate of a cancel.
   */
  public static final int NATIVE_NO_COORDINATE = -1;

  /**
   * Final and made once per view, so each getter, setter and callback here reaches the same native
   * view.
   */
  private final BaseMapView baseMapView;

  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    baseMapView = new BaseMapView();
    // The native view gets onSurfaceCreated here in the constructor, before any Renderer callback
    // can arrive, and again from the callback below.
    baseMapView.onSurfaceCreated();
  }

  /** Registers the SDK licence key; false when the key is not accepted. */
  public static boolean registerLicense(String licenseKey, Context context) {
    // Only the key and a new LicenseManagerListener reach BaseMapView; the context argument is not
    // passed on.
    return BaseMapView.registerLicense(licenseKey, new LicenseManagerListener());
  }

  public Layers getLayers() {
    return baseMapView.getLayers();
  }

  public Options getOptions() {
    return baseMapView.getOptions();
  }

  public MapRenderer getMapRenderer() {
    return baseMapView.getMapRenderer();
  }

  public MapPos getFocusPos() {
    return baseMapView.getFocusPos();
  }

  public void setFocusPos(MapPos pos, float durationSeconds) {
    baseMapView.setFocusPos(pos, durationSeconds);
  }

  public float getZoom() {
    return baseMapView.getZoom();
  }

  public void setZoom(float zoom, float durationSeconds) {
    baseMapView.setZoom(zoom, durationSeconds);
  }

  public void setZoom(float zoom, MapPos targetPos, float durationSeconds) {
    baseMapView.setZoom(zoom, targetPos, durationSeconds);
  }

  public void setMapRotation(float rotation, float durationSeconds) {
    // Unlike View.setRotation, which turns the Android view itself, this turns the map camera
    // through BaseMapView's setRotation.
    baseMapView.setRotation(rotation, durationSeconds);
  }

  public float getTilt() {
    return baseMapView.getTilt();
  }

  public void setTilt(float tilt, float durationSeconds) {
    baseMapView.setTilt(tilt, durationSeconds);
  }

  public void setCameraPos(MapPos pos, float zoom, float rotation, float tilt, float durationSeconds) {
    baseMapView.setCameraPos(pos, zoom, rotation, tilt, durationSeconds);
  }

  public void pan(MapVec deltaPos, float durationSeconds) {
    baseMapView.pan(deltaPos, durationSeconds);
  }

  public void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
    baseMapView.moveToFitBounds(mapBounds, screenBounds, integerZoom, durationSeconds);
  }

  public void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, boolean resetRotation, boolean resetTilt, float durationSeconds) {
    // The same as the overload above, but it also forwards resetRotation and resetTilt.
    baseMapView.moveToFitBounds(mapBounds, screenBounds, integerZoom, resetRotation, resetTilt, durationSeconds);
  }

  public MapPos screenToMap(ScreenPos screenPos) {
    // Both conversions are done inside BaseMapView; this view adds no offset or scaling of its
    // own.
    return baseMapView.screenToMap(screenPos);
  }

  public ScreenPos mapToScreen(MapPos mapPos) {
    return baseMapView.mapToScreen(mapPos);
  }

  public MapEventListener getMapEventListener() {
    return baseMapView.getMapEventListener();
  }

  public void setMapEventListener(MapEventListener mapEventListener) {
    baseMapView.setMapEventListener(mapEventListener);
  }

  public void setMapMoveListener(MapMoveListener mapMoveListener) {
    baseMapView.setMapMoveListener(mapMoveListener);
  }

  public void setMapZoomEventListener(MapZoomEventListener mapZoomEventListener) {
    baseMapView.setMapZoomEventListener(mapZoomEventListener);
  }

  /** Draws nothing: no GL thread runs behind this view. */
  @Override
  public void requestRender() {
    // Goes to requestComponentsDraw instead of GLSurfaceView's own requestRender.
    baseMapView.requestComponentsDraw();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    baseMapView.onSurfaceCreated();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    baseMapView.onSurfaceChanged(width, height);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    baseMapView.onDrawFrame();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Gives the new view size to the same native onSurfaceChanged that the Renderer callback uses.
    baseMapView.onSurfaceChanged(w, h);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x1 = event.getX(0);
    float y1 = event.getY(0);
    // Only indices 0 and 1 are read. For example, one finger at (120, 340) during ACTION_MOVE
    // sends (120, 340, -1, -1), and a third finger is never sent.
    float x2 = event.getPointerCount() > 1 ? event.getX(1) : NATIVE_NO_COORDINATE;
    float y2 = event.getPointerCount() > 1 ? event.getY(1) : NATIVE_NO_COORDINATE;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // The first finger's down sends only its own position; both second-pointer slots are -1.
        baseMapView.onInputEvent(NATIVE_ACTION_POINTER_1_DOWN, x1, y1, NATIVE_NO_COORDINATE, NATIVE_NO_COORDINATE);
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        baseMapView.onInputEvent(NATIVE_ACTION_POINTER_2_DOWN, x1, y1, x2, y2);
        break;
      case MotionEvent.ACTION_MOVE:
        baseMapView.onInputEvent(NATIVE_ACTION_MOVE, x1, y1, x2, y2);
        break;
      case MotionEvent.ACTION_CANCEL:
        baseMapView.onInputEvent(NATIVE_ACTION_CANCEL, NATIVE_NO_COORDINATE, NATIVE_NO_COORDINATE, NATIVE_NO_COORDINATE, NATIVE_NO_COORDINATE);
        break;
      case MotionEvent.ACTION_UP:
        baseMapView.onInputEvent(NATIVE_ACTION_POINTER_1_UP, x1, y1, NATIVE_NO_COORDINATE, NATIVE_NO_COORDINATE);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // The same code is sent whichever pointer lifted, with the positions still read at indices
        // 0 and 1.
        baseMapView.onInputEvent(NATIVE_ACTION_POINTER_2_UP, x1, y1, x2, y2);
        break;
      default:
        // Other actions, such as hover, are not handled. Returning true for handled ones keeps the
        // rest of the gesture coming to this view.
        return false;
    }
    return true;
  }
}
