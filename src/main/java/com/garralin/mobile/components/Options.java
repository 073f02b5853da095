/*
 * Wraps a native map-settings object whose getters and setters all forward to OptionsModuleJNI
 * with the stored native address. A view's projection, rotation and tilt gestures, zoom limits,
 * compass, scale bar, zoom view and background follow from what is set here. The wrapper frees the
 * native object only when it owns it, either through delete or at finalization.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;

/**
 * Settings of a map view: base projection, gestures, zoom range, background.
 */
public class Options {
  /**
   * Native address of the wrapped object; 0 once deleted or when nothing is wrapped.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native object; delete clears it before freeing, so the
   * free happens at most once.
   */
  protected transient boolean swigCMemOwn;

  public Options(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers pass an Options to native calls; null becomes address 0.
   */
  public static long getCPtr(Options obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so a finalizer and an explicit call cannot both free the object; once the address
   * is 0, later calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        OptionsModuleJNI.delete_Options(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Projection getBaseProjection() {
    // Passing this along with the address keeps the wrapper reachable for the whole native call,
    // so finalize cannot free the object mid-call.
    long cPtr = OptionsModuleJNI.Options_getBaseProjection(swigCPtr, this);
    // Address 0 means no projection is set and maps to null; otherwise the new wrapper owns the
    // returned native object.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setBaseProjection(Projection baseProjection) {
    OptionsModuleJNI.Options_setBaseProjection(swigCPtr, this, Projection.getCPtr(baseProjection), baseProjection);
  }

  public void setRotatable(boolean rotatable) {
    OptionsModuleJNI.Options_setRotatable(swigCPtr, this, rotatable);
  }

  public void setBackGroundColor(Color color) {
    OptionsModuleJNI.Options_setBackGroundColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  public void setZoomRange(MapRange zoomRange) {
    OptionsModuleJNI.Options_setZoomRange(swigCPtr, this, MapRange.getCPtr(zoomRange), zoomRange);
  }

  public boolean isTiltable() {
    return OptionsModuleJNI.Options_isTiltable(swigCPtr, this);
  }

  public void setTiltable(boolean tiltable) {
    OptionsModuleJNI.Options_setTiltable(swigCPtr, this, tiltable);
  }

  public void setCompassEnble(boolean enabled) {
    OptionsModuleJNI.Options_setCompassEnble(swigCPtr, this, enabled);
  }

  public void setCompassAlignment(float alignmentX, float alignmentY) {
    OptionsModuleJNI.Options_setCompassAlignment(swigCPtr, this, alignmentX, alignmentY);
  }

  public void setCompassPadding(ScreenPos padding) {
    OptionsModuleJNI.Options_setCompassPadding(swigCPtr, this, ScreenPos.getCPtr(padding), padding);
  }

  public void setScaleBarAlignment(float alignmentX, float alignmentY) {
    OptionsModuleJNI.Options_setScaleBarAlignment(swigCPtr, this, alignmentX, alignmentY);
  }

  public void setScaleBarPadding(ScreenPos padding) {
    OptionsModuleJNI.Options_setScaleBarPadding(swigCPtr, this, ScreenPos.getCPtr(padding), padding);
  }

  public void setZoomViewEnble(boolean enabled) {
    OptionsModuleJNI.Options_setZoomViewEnble(swigCPtr, this, enabled);
  }
}
