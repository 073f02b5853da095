package com.garralin.mobile.ui;

import com.garralin.mobile.components.Layers;
import com.garralin.mobile.components.LicenseManagerListener;
import com.garralin.mobile.components.Options;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.renderers.MapRenderer;
import com.garralin.mobile.renderers.RedrawRequestListener;
import com.garralin.mobile.utils.MapPickListener;

/**
 * Java handle for one native map view. Every method forwards to the native object at swigCPtr and
 * passes this along, so the wrapper stays reachable and cannot be finalized during the call.
 */
public class BaseMapView {
  /**
   * Native address of the view. It is 0 after delete(), and later calls then pass 0 as the handle.
   */
  private long swigCPtr;
  /**
   * True only while this wrapper is responsible for freeing the native object in delete().
   */
  protected boolean swigCMemOwn;

  /**
   * Adopts an existing native pointer. cMemoryOwn decides whether delete() frees it, so passing
   * true for a pointer freed elsewhere leads to a second free.
   */
  public BaseMapView(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(BaseMapView obj) {
    // A null wrapper maps to 0, which is how optional arguments reach native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Fallback release when the object is collected. Finalization timing is not guaranteed, so call
   * delete() explicitly when the view is done.
   */
  protected void finalize() {
    delete();
  }

  /**
   * @brief Returns the version of the SDK.
   * @return The SDK version string.
  */
  public static String getSDKVersion() {
    return BaseMapViewModuleJNI.BaseMapView_getSDKVersion();
  }

  /**
   * @brief Registers the SDK license.
   * @param licenseKey The license key.
   * @param listener The listener that will receive callbacks from the license check process. This is optional.
   * @return Status whether the license is a demo license or full license. True means the license is full license.
  */
  public static boolean registerLicense(String licenseKey, LicenseManagerListener listener) {
    // The listener reference is passed with its pointer so it stays reachable during the call. A
    // null listener is sent as 0.
    return BaseMapViewModuleJNI.BaseMapView_registerLicense(licenseKey, LicenseManagerListener.getCPtr(listener), listener);
  }

  public BaseMapView() {
    // Creates a native view that this wrapper owns and frees in delete().
    this(BaseMapViewModuleJNI.new_BaseMapView(), true);
  }

  /**
   * @brief Cancels all active background tasks.
  */
  public void cancelAllTasks() {
    BaseMapViewModuleJNI.BaseMapView_cancelAllTasks(swigCPtr, this);
  }

  /**
   * @brief Clears all cached data.
  */
  public void clearAllCaches() {
    BaseMapViewModuleJNI.BaseMapView_clearAllCaches(swigCPtr, this);
  }

  /**
   * @brief Clears the preloading caches.
  */
  public void clearPreloadingCaches() {
    BaseMapViewModuleJNI.BaseMapView_clearPreloadingCaches(swigCPtr, this);
  }

  /**
   * Synchronized and idempotent, so explicit delete() and finalize() can race without a double
   * free. Non-owning wrappers only drop the pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so a re-entrant or repeated call cannot
        // free twice.
        swigCMemOwn = false;
        BaseMapViewModuleJNI.delete_BaseMapView(swigCPtr);
      }
      // Zeroed whether or not the object was freed, so later calls never reuse a released address.
      swigCPtr = 0;
    }
  }

  /**
   * @brief Sets the condition of double click event.
   * @param enable If true, double click condition will be activated. If false, double click condition will not be activated
  */
  public void enableDoubleClick(boolean enable) {
    BaseMapViewModuleJNI.BaseMapView_enableDoubleClick(swigCPtr, this, enable);
  }

  /**
   * @brief The look-at position of the camera.
   * This is the map position the camera is facing directly.
  */
  public MapPos getCameraPos() {
    // The returned MapPos owns the native object from this call and frees it in its own delete().
    // Each call yields a new wrapper.
    return new MapPos(BaseMapViewModuleJNI.BaseMapView_getCameraPos(swigCPtr, this), true);
  }

  public MapPos getCameraPosMini() {
    return new MapPos(BaseMapViewModuleJNI.BaseMapView_getCameraPosMini(swigCPtr, this), true);
  }

  /**
   * @brief The focus position of the map.
   * The focus point defines the actual geographic position that map interactions should apply to and also the point the camera is targeting.
   * @return The position of the map center.
  */
  public MapPos getFocusPos() {
    return new MapPos(BaseMapViewModuleJNI.BaseMapView_getFocusPos(swigCPtr, this), true);
  }

  public MapPos getFocusPosMini() {
    return new MapPos(BaseMapViewModuleJNI.BaseMapView_getFocusPosMini(swigCPtr, this), true);
  }

  /**
   * @brief Returns the object that manages all currently added layers.
   * @return The layers of the base map.
  */
  public Layers getLayers() {
    long cPtr = BaseMapViewModuleJNI.BaseMapView_getLayers(swigCPtr, this);
    // A native 0 yields null rather than a wrapper around 0. Each call builds a new owning Layers
    // wrapper, so two calls give distinct Java objects.
    return (cPtr == 0) ? null : new Layers(cPtr, true);
  }

  /**
   * @brief Returns the current map event listener.
   * @return The currently active map event listener. 
  */
  public MapEventListener getMapEventListener() {
    long cPtr = BaseMapViewModuleJNI.BaseMapView_getMapEventListener(swigCPtr, this);
    // If the listener was implemented in Java, that same Java object is returned. Otherwise a
    // wrapper is built by class name, which can be null if instantiation fails.
    return (cPtr == 0) ? null : MapEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * @brief Returns the map renderer for this map.
   * @return The renderer for the map.
  */
  public MapRenderer getMapRenderer() {
    long cPtr = BaseMapViewModuleJNI.BaseMapView_getMapRenderer(swigCPtr, this);
    // A native 0 yields null. Otherwise a new owning wrapper is created on every call.
    return (cPtr == 0) ? null : new MapRenderer(cPtr, true);
  }

  /**
   * @brief Provides the options that can be altered and affect the map state and controls that are available.
   * @return The options object for the map.
  */
  public Options getOptions() {
    long cPtr = BaseMapViewModuleJNI.BaseMapView_getOptions(swigCPtr, this);
    // A native 0 yields null. Changes through the returned object act on the native options of
    // this view.
    return (cPtr == 0) ? null : new Options(cPtr, true);
  }

  public Options getOptionsMini() {
    long cPtr = BaseMapViewModuleJNI.BaseMapView_getOptionsMini(swigCPtr, this);
    return (cPtr == 0) ? null : new Options(cPtr, true);
  }

  /**
   * @brief Returns the current redraw request listener.
   * @return The currently used redraw request listener. 
  */
  public RedrawRequestListener getRedrawRequestListener() {
    long cPtr = BaseMapViewModuleJNI.BaseMapView_getRedrawRequestListener(swigCPtr, this);
    return (cPtr == 0) ? null : RedrawRequestListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * @brief The rotation angle of the map, in degrees.
   * @return The rotation angle of the map, in degrees.
  */
  public float getRotation() {
    // Degrees, matching setRotation and rotate.
    return BaseMapViewModuleJNI.BaseMapView_getRotation(swigCPtr, this);
  }

  /**
   * @brief The tilt angle of the map.
   * @return The tilt angle of the map, in degrees.
  */
  public float getTilt() {
    return BaseMapViewModuleJNI.BaseMapView_getTilt(swigCPtr, this);
  }

  /**
   * @brief The zoom level of the map.
   * @return The amount of zooming applied to map content.
  */
  public float getZoom() {
    return BaseMapViewModuleJNI.BaseMapView_getZoom(swigCPtr, this);
  }

  /**
   * @brief Converts a point on the map to the screen coordinates.
   * @param pos The point on the map.
   * @return The screen position that corresponds to the given map position.
  */
  public ScreenPos mapToScreen(MapPos pos) {
    // A null pos is sent as pointer 0. The result owns its native object.
    return new ScreenPos(BaseMapViewModuleJNI.BaseMapView_mapToScreen(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }

  public ScreenPos mapToScreenMini(MapPos pos, int width, int height, Options options) {
    return new ScreenPos(BaseMapViewModuleJNI.BaseMapView_mapToScreenMini(swigCPtr, this, MapPos.getCPtr(pos), pos, width, height, Options.getCPtr(options), options), true);
  }

  /**
   * @brief Moves the map so that the given map bounds fit into the given screen bounds.
   * @param mapBounds The map bounds to fit.
   * @param screenBounds The screen bounds to fit into.
   * @param integerZoom If true, the resulting zoom level is an integer.
   * @param durationSeconds The transition time, in seconds.
  */
  public void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_moveToFitBounds__SWIG_0(swigCPtr, this, MapBounds.getCPtr(mapBounds), mapBounds, ScreenBounds.getCPtr(screenBounds), screenBounds, integerZoom, durationSeconds);
  }

  public void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, boolean resetRotation, boolean resetTilt, float durationSeconds) {
    // Same as the four-argument overload, plus explicit flags for resetting rotation and tilt.
    BaseMapViewModuleJNI.BaseMapView_moveToFitBounds__SWIG_1(swigCPtr, this, MapBounds.getCPtr(mapBounds), mapBounds, ScreenBounds.getCPtr(screenBounds), screenBounds, integerZoom, resetRotation, resetTilt, durationSeconds);
  }

  /**
   * @brief Draws a single frame.
   * @note An OpenGL context must be active.
  */
  public void onDrawFrame() {
    BaseMapViewModuleJNI.BaseMapView_onDrawFrame(swigCPtr, this);
  }

  /**
   * @brief Can be called to delegate user input to the map renderer. 
   * @param action The basic action type the user performed.
   * @param x1 The X coordinate of the first pointer/mouse in screen coordinates.
   * @param y1 The Y coordinate of the first pointer/mouse in screen coordinates.
   * @param x2 The X coordinate of the second pointer/mouse in screen coordinates.
   * @param y2 The Y coordinate of the second pointer/mouse in screen coordinates.
  */
  public void onInputEvent(int action, float x1, float y1, float x2, float y2) {
    // Coordinates are screen coordinates. x2 and y2 belong to a second pointer.
    BaseMapViewModuleJNI.BaseMapView_onInputEvent(swigCPtr, this, action, x1, y1, x2, y2);
  }

  /**
   * @brief Notifies the renderer about a surface change (size change).
   * @param width New surface width, in pixels.
   * @param height New surface height, in pixels.
  */
  public void onSurfaceChanged(int width, int height) {
    // Sizes are in pixels.
    BaseMapViewModuleJNI.BaseMapView_onSurfaceChanged(swigCPtr, this, width, height);
  }

  /**
   * @brief Should be called after the GL context is created.
   * @note An OpenGL context must be active.
  */
  public void onSurfaceCreated() {
    BaseMapViewModuleJNI.BaseMapView_onSurfaceCreated(swigCPtr, this);
  }

  /**
   * @brief Should be called before the GL context is destroyed.
   * @note An OpenGL context must be active.
  */
  public void onSurfaceDestroyed() {
    BaseMapViewModuleJNI.BaseMapView_onSurfaceDestroyed(swigCPtr, this);
  }

  /**
   * @brief Translates the map by an amount given as a vector.
   * @param delta The offset by which the map will be panned.
   * @param durationSeconds The transition time, in seconds.
  */
  public void pan(MapVec delta, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_pan(swigCPtr, this, MapVec.getCPtr(delta), delta, durationSeconds);
  }

  /**
   * @brief Performs hit testing on the map and layers.
   * @param pos The screen position.
   * @param listener The listener that will be notified when the picking is done.
   * @param radius Flag passed on to the picking.
  */
  public void pickMapPos(ScreenPos pos, MapPickListener listener, boolean radius) {
    // The listener is passed as pointer and reference so the Java object stays reachable while the
    // native side holds the pointer during the call. radius is passed through unchanged.
    BaseMapViewModuleJNI.BaseMapView_pickMapPos(swigCPtr, this, ScreenPos.getCPtr(pos), pos, MapPickListener.getCPtr(listener), listener, radius);
  }

  /**
   * @brief Initiates a redraw of all map components.
  */
  public void requestComponentsDraw() {
    BaseMapViewModuleJNI.BaseMapView_requestComponentsDraw(swigCPtr, this);
  }

  /**
   * @brief Rotates the map by an angle around the look-at position.
   * @param relativeAngle The change in the rotation angle.
   * @param durationSeconds The transition time, in seconds.
  */
  public void rotate(float relativeAngle, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_rotate__SWIG_0(swigCPtr, this, relativeAngle, durationSeconds);
  }

  /**
   * @brief Rotates the map by an angle around a given position.
   * @param relativeAngle The change in the rotation angle.
   * @param pos The position where the map should rotate around.
   * @param durationSeconds The transition time, in seconds.
  */
  public void rotate(float relativeAngle, MapPos pos, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_rotate__SWIG_1(swigCPtr, this, relativeAngle, MapPos.getCPtr(pos), pos, durationSeconds);
  }

  /**
   * @brief Converts a screen position to a position on the map.
   * @param pos The position on screen.
   * @return The map position that corresponds to the given screen position.
  */
  public MapPos screenToMap(ScreenPos pos) {
    return new MapPos(BaseMapViewModuleJNI.BaseMapView_screenToMap(swigCPtr, this, ScreenPos.getCPtr(pos), pos), true);
  }

  public MapPos screenToMapMini(ScreenPos pos, Options options) {
    // Conversion uses the given options object. A null options is sent as pointer 0.
    return new MapPos(BaseMapViewModuleJNI.BaseMapView_screenToMapMini(swigCPtr, this, ScreenPos.getCPtr(pos), pos, Options.getCPtr(options), options), true);
  }

  /**
   * @brief Sets the entire camera state.
   * @param pos The position that the camera is facing towards.
   * @param zoom The zoom level of the map camera.
   * @param rotation The rotation angle of the map camera, in degrees.
   * @param tilt The tilt angle of the map camera, in degrees.
   * @param durationSeconds The transition time, in seconds.
  */
  public void setCameraPos(MapPos pos, float zoom, float rotation, float tilt, float durationSeconds) {
    // rotation and tilt are absolute angles in degrees, unlike the relative values taken by rotate
    // and tilt.
    BaseMapViewModuleJNI.BaseMapView_setCameraPos(swigCPtr, this, MapPos.getCPtr(pos), pos, zoom, rotation, tilt, durationSeconds);
  }

  public void setCameraPosMini(MapPos pos, float zoom, float rotation, float tilt) {
    BaseMapViewModuleJNI.BaseMapView_setCameraPosMini(swigCPtr, this, MapPos.getCPtr(pos), pos, zoom, rotation, tilt);
  }

  /**
   * @brief Moves the map to a new focus position.
   * @param pos Position to move the focus to.
   * @param durationSeconds The transition time, in seconds.
  */
  public void setFocusPos(MapPos pos, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_setFocusPos(swigCPtr, this, MapPos.getCPtr(pos), pos, durationSeconds);
  }

  /**
   * @brief Sets the ratio of the kinetic panning behavior when the user pans the map. 
   * @param ratio The ratio of the kinetic panning behavior.
  */
  public void setKineticRatio(double ratio) {
    BaseMapViewModuleJNI.BaseMapView_setKineticRatio(swigCPtr, this, ratio);
  }

  /**
   * @brief Sets the map event listener for this map.
   * @param listener The event listener to set.
  */
  public void setMapEventListener(MapEventListener listener) {
    // The native side may call back into the listener's overridden methods. A null listener is
    // sent as pointer 0.
    BaseMapViewModuleJNI.BaseMapView_setMapEventListener(swigCPtr, this, MapEventListener.getCPtr(listener), listener);
  }

  /**
   * @brief Sets the map move listener. 
   * @param listener The map move listener.
  */
  public void setMapMoveListener(MapMoveListener listener) {
    BaseMapViewModuleJNI.BaseMapView_setMapMoveListener(swigCPtr, this, MapMoveListener.getCPtr(listener), listener);
  }

  /**
   * @brief Sets the map zoom event listener.
   * @param listener The map zoom event listener.
  */
  public void setMapZoomEventListener(MapZoomEventListener listener) {
    BaseMapViewModuleJNI.BaseMapView_setMapZoomEventListener(swigCPtr, this, MapZoomEventListener.getCPtr(listener), listener);
  }

  /**
   * @brief Sets the redraw request listener.
   * @param listener The redraw request listener to set.
  */
  public void setRedrawRequestListener(RedrawRequestListener listener) {
    BaseMapViewModuleJNI.BaseMapView_setRedrawRequestListener(swigCPtr, this, RedrawRequestListener.getCPtr(listener), listener);
  }

  /**
   * @brief Sets the rotation angle of the map.
   * @param angle The new rotation angle of the map, in degrees.
   * @param durationSeconds The transition time, in seconds.
  */
  public void setRotation(float angle, float durationSeconds) {
    // angle is absolute, in degrees. Use rotate for a relative change.
    BaseMapViewModuleJNI.BaseMapView_setRotation__SWIG_0(swigCPtr, this, angle, durationSeconds);
  }

  /**
   * @brief Sets the rotation angle of the map around a given pivot point.
   * @param angle The new rotation angle of the map, in degrees.
   * @param pos The map position to rotate around.
   * @param durationSeconds The transition time, in seconds.
  */
  public void setRotation(float angle, MapPos pos, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_setRotation__SWIG_1(swigCPtr, this, angle, MapPos.getCPtr(pos), pos, durationSeconds);
  }

  /**
   * @brief Sets the tilt angle of the map.
   * @param tiltAngle The new tilt angle of the map.
   * @param durationSeconds The transition time, in seconds.
  */
  public void setTilt(float tiltAngle, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_setTilt(swigCPtr, this, tiltAngle, durationSeconds);
  }

  /**
   * @brief Sets the zoom level of the map.
   * @param zoom The new zoom level of the map.
   * @param durationSeconds The transition time, in seconds.
  */
  public void setZoom(float zoom, float durationSeconds) {
    // zoom is an absolute level. Use zoom() for a relative change.
    BaseMapViewModuleJNI.BaseMapView_setZoom__SWIG_0(swigCPtr, this, zoom, durationSeconds);
  }

  /**
   * @brief Sets the zoom level of the map around a given pivot point.
   * @param zoom The new zoom level of the map.
   * @param pos The map position to zoom around.
   * @param durationSeconds The transition time, in seconds.
  */
  public void setZoom(float zoom, MapPos pos, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_setZoom__SWIG_1(swigCPtr, this, zoom, MapPos.getCPtr(pos), pos, durationSeconds);
  }

  /**
   * @brief Updates the tilt angle of the map.
   * @param relativeTilt The change in tilt angle.
   * @param durationSeconds The transition time, in seconds.
  */
  public void tilt(float relativeTilt, float durationSeconds) {
    // relativeTilt is added to the current tilt.
    BaseMapViewModuleJNI.BaseMapView_tilt(swigCPtr, this, relativeTilt, durationSeconds);
  }

  /**
   * @brief Updates the zoom level of the map.
   * @param relativeZoom The change in the zoom level.
   * @param durationSeconds The transition time, in seconds.
  */
  public void zoom(float relativeZoom, float durationSeconds) {
    // relativeZoom is added to the current zoom level.
    BaseMapViewModuleJNI.BaseMapView_zoom__SWIG_0(swigCPtr, this, relativeZoom, durationSeconds);
  }

  /**
   * @brief Updates the zoom level of the map around a given pivot point.
   * @param relativeZoom The change in the zoom level.
   * @param pos The map position to zoom around.
   * @param durationSeconds The transition time, in seconds.
  */
  public void zoom(float relativeZoom, MapPos pos, float durationSeconds) {
    BaseMapViewModuleJNI.BaseMapView_zoom__SWIG_1(swigCPtr, this, relativeZoom, MapPos.getCPtr(pos), pos, durationSeconds);
  }

}
