/*
 * Wraps a native text label that is reached through a long pointer, and forwards each accessor to
 * TextModuleJNI with that pointer and the Java object. The public constructors create the native
 * object and mark it as owned by this wrapper. delete frees the native object only while it is
 * owned, clears the pointer and then runs Label's delete. Styles that come back are rebuilt as
 * Java objects through TextStyle.swigCreatePolymorphicInstance.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.utils.Log;

/**
 * A text shown at a map position.
 */
public class Text extends Label {
  /**
   * This class keeps its own copy of the native pointer, apart from the one its superclasses keep;
   * it is zero after delete.
   */
  private transient long swigCPtr;

  public Text(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Text obj) {
    // A null Text gives 0, so JNI calls receive a null native pointer in its place.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    // If the caller never called delete, the garbage collector still frees an owned native object
    // through here.
    delete();
  }

  /**
   * Synchronized, and it clears swigCMemOwn before the native delete, so a second call (an
   * explicit one and then the finalizer) finds the flag false and frees nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TextModuleJNI.delete_Text(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Label.delete runs last and sees swigCMemOwn already false.
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static Text swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // If a Java object is already bound to this native object, it is returned as it is, so the
    // caller gets the same instance back.
    Object director = TextModuleJNI.Text_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Text) director;
    }
    String className = TextModuleJNI.Text_swigGetClassName(cPtr, null);
    try {
      // A native name such as "Text" becomes com.garralin.mobile.vectorelements.Text. An unknown
      // class, a missing (long, boolean) constructor or a failed cast is caught and logged, and
      // null is returned.
      Class<?> cls = Class.forName("com.garralin.mobile.vectorelements." + className);
      return (Text) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return TextModuleJNI.Text_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TextModuleJNI.Text_swigGetDirectorObject(swigCPtr, this);
  }

  public Text(MapPos pos, TextStyle style, String text) {
    // The true flag makes this wrapper the owner, so delete or finalize frees the native text.
    this(TextModuleJNI.new_Text__SWIG_0(MapPos.getCPtr(pos), pos, TextStyle.getCPtr(style), style, text), true);
  }

  public Text(Geometry geometry, TextStyle style, String text) {
    this(TextModuleJNI.new_Text__SWIG_1(Geometry.getCPtr(geometry), geometry, TextStyle.getCPtr(style), style, text), true);
  }

  public String getText() {
    return TextModuleJNI.Text_getText(swigCPtr, this);
  }

  public void setText(String text) {
    TextModuleJNI.Text_setText(swigCPtr, this, text);
  }

  public TextStyle getStyle() {
    long cPtr = TextModuleJNI.Text_getStyle(swigCPtr, this);
    // A zero pointer gives null. Otherwise the wrapper is built with ownership true, and its exact
    // type comes from the native class name.
    return (cPtr == 0) ? null : TextStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setStyle(TextStyle style) {
    TextModuleJNI.Text_setStyle(swigCPtr, this, TextStyle.getCPtr(style), style);
  }
}
