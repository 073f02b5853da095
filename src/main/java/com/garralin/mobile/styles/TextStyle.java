/*
 * Wraps a native text style that Java only reads: getFontSize asks the native object through its
 * pointer. It extends LabelStyle and keeps its own copy of the pointer. delete frees the object
 * through the text style's own native delete, clears the shared ownership flag and then hands on
 * to the superclass. Instances usually come from TextStyleBuilder.buildStyle or from
 * swigCreatePolymorphicInstance.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.Log;

/**
 * Style of texts.
 */
public class TextStyle extends LabelStyle {
  /**
   * Shadows the pointer the superclasses keep; every JNI call in this class uses this copy.
   */
  private transient long swigCPtr;

  public TextStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TextStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TextStyleModuleJNI.delete_TextStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs after swigCMemOwn has been cleared above, so the superclass delete finds the object
    // already unowned.
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static TextStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = TextStyleModuleJNI.TextStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (TextStyle) director;
    }
    String className = TextStyleModuleJNI.TextStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (TextStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return TextStyleModuleJNI.TextStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TextStyleModuleJNI.TextStyle_swigGetDirectorObject(swigCPtr, this);
  }

  public float getFontSize() {
    return TextStyleModuleJNI.TextStyle_getFontSize(swigCPtr, this);
  }
}
