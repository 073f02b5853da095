/*
 * Collects text style settings in a native builder and makes native text styles from them. The
 * no-argument constructor creates a native builder that this wrapper owns. The setters write font
 * size, stroke width and stroke colour into it, and buildStyle returns a TextStyle that owns the
 * native style it wraps. Each call goes through the long pointer, which delete zeroes; delete also
 * clears the ownership flag before it passes on to LabelStyleBuilder.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.Log;

/**
 * Builds text styles.
 */
public class TextStyleBuilder extends LabelStyleBuilder {
  /**
   * Shadows the superclass pointer; this class's JNI calls use this copy.
   */
  private transient long swigCPtr;

  public TextStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TextStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TextStyleBuilderModuleJNI.delete_TextStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Called after the ownership flag is cleared here, so the superclasses see an unowned object.
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static TextStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = TextStyleBuilderModuleJNI.TextStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (TextStyleBuilder) director;
    }
    String className = TextStyleBuilderModuleJNI.TextStyleBuilder_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (TextStyleBuilder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

  public TextStyleBuilder() {
    // new_TextStyleBuilder supplies the native object, and true makes this wrapper responsible for
    // freeing it.
    this(TextStyleBuilderModuleJNI.new_TextStyleBuilder(), true);
  }

  public void setFontSize(float size) {
    TextStyleBuilderModuleJNI.TextStyleBuilder_setFontSize(swigCPtr, this, size);
  }

  public float getFontSize() {
    return TextStyleBuilderModuleJNI.TextStyleBuilder_getFontSize(swigCPtr, this);
  }

  public void setStrokeWidth(float strokeWidth) {
    TextStyleBuilderModuleJNI.TextStyleBuilder_setStrokeWidth(swigCPtr, this, strokeWidth);
  }

  public void setStrokeColor(Color strokeColor) {
    // Passes the colour both as its native pointer and as the Java object, the same pairing
    // setColor uses.
    TextStyleBuilderModuleJNI.TextStyleBuilder_setStrokeColor(swigCPtr, this, Color.getCPtr(strokeColor), strokeColor);
  }

  public TextStyle buildStyle() {
    long cPtr = TextStyleBuilderModuleJNI.TextStyleBuilder_buildStyle(swigCPtr, this);
    // A zero pointer gives null. Otherwise the result is wrapped with ownership true, so the style
    // frees its native object when it is deleted or finalized. If a Java object is already bound
    // to that pointer, it is returned as it is and the ownership argument is not used.
    return (cPtr == 0) ? null : TextStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
}
