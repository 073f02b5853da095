/*
 * Java handle for a native text label billboard. The handle stores its native pointer and forwards
 * style access and bitmap rendering to native calls. Native results are wrapped so that the Java
 * side owns them. delete releases the native label only when owned, zeroes the pointer and then
 * calls the superclass delete; finalize reuses it.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.LabelStyle;
import com.garralin.mobile.utils.Log;

/**
 * Label objects determine the textual labels used on the map.
 */
public class Label extends Billboard {
  private long swigCPtr;
  
  /**
   * Stores the pointer both here and in the superclass, because each level frees and clears its
   * own copy.
   */
  public Label(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Label obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("unchecked")
  public static Label swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // An existing Java director object is returned directly instead of creating a second wrapper.
    Object jobj = LabelModuleJNI.Label_swigGetDirectorObject(cPtr, null);
    if (jobj != null) {
      return (Label)jobj;
    }
    String swigClassName = LabelModuleJNI.Label_swigGetClassName(cPtr, null);
    Label obj = null;
    try {
      // The class is resolved from the native class name in this package, and reflection calls its
      // (long, boolean) constructor.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
	  java.lang.reflect.Constructor constructor = swigClass.getDeclaredConstructor(new Class[] {long.class, boolean.class});
	  obj = (Label)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception e) {
      // If the lookup or construction fails, the error is logged and null is returned.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return obj;
  }
  
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared first so that repeated or concurrent delete calls free the label
        // once; the method is synchronized.
        swigCMemOwn = false;
        LabelModuleJNI.delete_Label(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Draws the label into a bitmap.
   * @param resScale The scale used for drawing the bitmap.
   * @return The label drawn into bitmap. May be null.
   */
  public Bitmap drawBitmap(float resScale) {
    long cPtr = LabelModuleJNI.Label_drawBitmap(swigCPtr, this, resScale);
    // Wraps the result as a plain Bitmap with ownership, without polymorphic lookup; a 0 pointer
    // yields null.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public LabelStyle getStyle() {
    long cPtr = LabelModuleJNI.Label_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : LabelStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(LabelStyle style) {
    LabelModuleJNI.Label_setStyle(swigCPtr, this, LabelStyle.getCPtr(style), style);
  }
  
  @Override
  public String swigGetClassName() {
    return LabelModuleJNI.Label_swigGetClassName(swigCPtr, this);
  }
  
  @Override
  public Object swigGetDirectorObject() {
    return LabelModuleJNI.Label_swigGetDirectorObject(swigCPtr, this);
  }
  
}
