/*
 * Wraps a native style builder behind a raw pointer held as a long, which each accessor passes to
 * the JNI module along with this object. The swigCMemOwn flag decides whether delete, called
 * directly or from finalize, frees the native object. swigCreatePolymorphicInstance turns a
 * pointer that native code returns into a Java object: the Java object already bound to it if
 * there is one, otherwise an instance of the class the native side names.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.Log;

/**
 * Base class of the style builders: the colour.
 */
public class StyleBuilder {
  /**
   * Address of the native builder; zero once delete has run, and getCPtr also reports zero for a
   * null wrapper.
   */
  private transient long swigCPtr;
  /**
   * Protected so that subclass delete methods clear this same flag before their own native delete.
   */
  protected transient boolean swigCMemOwn;

  public StyleBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The flag is cleared before the native delete and the pointer is zeroed after it, so a second
   * call does nothing, for example finalize after an explicit delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        StyleBuilderModuleJNI.delete_StyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static StyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = StyleBuilderModuleJNI.StyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (StyleBuilder) director;
    }
    String className = StyleBuilderModuleJNI.StyleBuilder_swigGetClassName(cPtr, null);
    try {
      // A native name such as TextStyleBuilder gives com.garralin.mobile.styles.TextStyleBuilder;
      // any failure to find or build the class is logged and the method returns null.
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (StyleBuilder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return StyleBuilderModuleJNI.StyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return StyleBuilderModuleJNI.StyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

  public Color getColor() {
    return new Color(StyleBuilderModuleJNI.StyleBuilder_getColor(swigCPtr, this), true);
  }

  public void setColor(Color color) {
    StyleBuilderModuleJNI.StyleBuilder_setColor(swigCPtr, this, Color.getCPtr(color), color);
  }
}
