/*
 * Wraps a native vector layer whose kind is chosen by a ClassificationType when it is constructed.
 * Calls pass the native address and this object to static methods of
 * ClassificationVectorLayerModuleJNI, and returned addresses come back as Java wrappers. The
 * address is held here and in the VectorLayer superclass. delete frees the native object only
 * while this wrapper owns it, and it always calls the superclass delete afterwards.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.Log;

import java.lang.reflect.Constructor;

public class ClassificationVectorLayer extends VectorLayer {
  /**
   * Native address of the wrapped layer; it is zeroed by delete.
   */
  private transient long swigCPtr;

  public ClassificationVectorLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * The enum is passed as its integer code from swigValue(). A null type throws
   * NullPointerException before any native call, while a null dataSource is sent as address 0.
   */
  public ClassificationVectorLayer(VectorDataSource dataSource, ClassificationType type) {
    this(ClassificationVectorLayerModuleJNI.new_ClassificationVectorLayer(VectorDataSource.getCPtr(dataSource), dataSource, type.swigValue()), true);
  }

  public static long getCPtr(ClassificationVectorLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static ClassificationVectorLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // A Java object already linked to this address is returned as is, so subclass instances are
    // not wrapped a second time.
    ClassificationVectorLayer obj = (ClassificationVectorLayer)ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return obj;
    }
    String swigClassName = ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_swigGetClassName(cPtr, null);
    // Only classes in this package with a (long, boolean) constructor can be built from the native
    // class name.
    String targetClassName = "com.garralin.mobile.layers." + swigClassName; 
    try {
      Class<?> clazz = Class.forName(targetClassName);
      Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[] {long.class, boolean.class});
      return (ClassificationVectorLayer)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception ex) {
      // Reflection or cast failures are logged, and the method then returns null.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
    }
    return null;
  }

  /**
   * The ownership flag is cleared before the native delete and the address is zeroed, so a later
   * call, such as the one from finalize, frees nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ClassificationVectorLayerModuleJNI.delete_ClassificationVectorLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Called whether or not this wrapper owned the memory, so the superclass can run its own
    // teardown.
    super.delete();
  }

  public void deleteInGLThread() {
    ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_deleteInGLThread(swigCPtr, this);
  }

  /**
   * Frees owned native memory at garbage collection if delete was not called earlier.
   */
  protected void finalize() {
    delete();
  }

  public VectorDataSource getDataSource() {
    long cPtr = ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_getDataSource(swigCPtr, this);
    // A 0 address maps to null; any other address gets a new wrapper that owns it.
    return (cPtr == 0) ? null : VectorDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public Color getLayerColor() {
    // The native colour is wrapped with true as the ownership flag.
    return new Color(ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_getLayerColor(swigCPtr, this), true);
  }

  public VectorElementEventListener getVectorElementEventListener() {
    long cPtr = ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_getVectorElementEventListener(swigCPtr, this);
    // Returns null for address 0; otherwise the polymorphic lookup may return an existing Java
    // listener.
    return (cPtr == 0) ? null : VectorElementEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public boolean is2dMode() {
    return ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_is2dMode(swigCPtr, this);
  }

  public boolean isUpdateInProgress() {
    return ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_isUpdateInProgress(swigCPtr, this);
  }

  public void set2dMode(boolean can) {
    ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_set2dMode(swigCPtr, this, can);
  }

  public void setAllClickCallBack(boolean type) {
    ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_setAllClickCallBack(swigCPtr, this, type);
  }

  public void setLayerColor(Color color) {
    // A null colour reaches native code as address 0.
    ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_setLayerColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  public void setSelectedAvailable(boolean can) {
    ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_setSelectedAvailable(swigCPtr, this, can);
  }

  public void setVectorElementEventListener(VectorElementEventListener listener) {
    // The listener's address and the Java object are both passed, with null sent as 0.
    ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_setVectorElementEventListener(swigCPtr, this, VectorElementEventListener.getCPtr(listener), listener);
  }

  public String swigGetClassName() {
    return ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ClassificationVectorLayerModuleJNI.ClassificationVectorLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
