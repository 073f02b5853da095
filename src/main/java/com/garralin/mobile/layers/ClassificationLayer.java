/*
 * Gives Java code a view of a native classification layer built on a vector data source. Each
 * method passes the stored native address and this object to a static call in
 * ClassificationLayerModuleJNI, and wraps any returned address in a Java object. The address is
 * kept both here and in the Layer superclass. delete releases this class's native object first and
 * then calls the superclass delete, so teardown runs from subclass to base. Objects coming back
 * from native code go through swigCreatePolymorphicInstance, which builds the Java class that the
 * native side names.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

import java.lang.reflect.Constructor;

public class ClassificationLayer extends Layer {
  /**
   * Native address of the wrapped object; it is 0 once delete has run.
   */
  private transient long swigCPtr;

  public ClassificationLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Creates a new native layer and passes true as the ownership flag, so delete or finalize will
   * free it. A null dataSource reaches native code as address 0.
   */
  public ClassificationLayer(VectorDataSource dataSource, boolean useRange) {
    this(ClassificationLayerModuleJNI.new_ClassificationLayer(VectorDataSource.getCPtr(dataSource), dataSource, useRange), true);
  }

  public static long getCPtr(ClassificationLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static ClassificationLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // If a Java object is already linked to this native address, it is returned, so a Java
    // subclass instance keeps its identity instead of being wrapped again.
    ClassificationLayer obj = (ClassificationLayer)ClassificationLayerModuleJNI.ClassificationLayer_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return obj;
    }
    String swigClassName = ClassificationLayerModuleJNI.ClassificationLayer_swigGetClassName(cPtr, null);
    // The native class name is appended to this package, so only classes in
    // com.garralin.mobile.layers with a (long, boolean) constructor can be built. For example, a
    // name of ClassificationLayer gives com.garralin.mobile.layers.ClassificationLayer.
    String targetClassName = "com.garralin.mobile.layers." + swigClassName; 
    try {
      Class<?> clazz = Class.forName(targetClassName);
      Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[] {long.class, boolean.class});
      return (ClassificationLayer)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception ex) {
      // Any lookup, access, cast or constructor failure is logged, and the method then returns
      // null instead of throwing.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
    }
    return null;
  }

  /**
   * Repeated calls free the native object at most once. The inherited ownership flag is cleared
   * before the native delete and the address is zeroed, so a second call skips both steps.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ClassificationLayerModuleJNI.delete_ClassificationLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this wrapper never owned the memory, so the superclass always gets its own
    // delete step.
    super.delete();
  }

  public void deleteInGLThread() {
    ClassificationLayerModuleJNI.ClassificationLayer_deleteInGLThread(swigCPtr, this);
  }

  /**
   * Lets garbage collection free owned native memory when delete was never called.
   */
  protected void finalize() {
    delete();
  }

  public VectorDataSource getDataSource() {
    long cPtr = ClassificationLayerModuleJNI.ClassificationLayer_getDataSource(swigCPtr, this);
    // Each non-zero result gets a wrapper that owns its native address, and 0 maps to null.
    return (cPtr == 0) ? null : VectorDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public Color getLayerColor() {
    // The returned native colour is wrapped with true as the ownership flag.
    return new Color(ClassificationLayerModuleJNI.ClassificationLayer_getLayerColor(swigCPtr, this), true);
  }

  public VectorElementEventListener getVectorElementEventListener() {
    long cPtr = ClassificationLayerModuleJNI.ClassificationLayer_getVectorElementEventListener(swigCPtr, this);
    return (cPtr == 0) ? null : VectorElementEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public boolean isUpdateInProgress() {
    return ClassificationLayerModuleJNI.ClassificationLayer_isUpdateInProgress(swigCPtr, this);
  }

  public void select(VectorElement elt, VectorElementVector selected) {
    // A null element or vector is sent to native code as address 0.
    ClassificationLayerModuleJNI.ClassificationLayer_select(swigCPtr, this, VectorElement.getCPtr(elt), elt, VectorElementVector.getCPtr(selected), selected);
  }

  public void setAllClickCallBack(boolean type) {
    ClassificationLayerModuleJNI.ClassificationLayer_setAllClickCallBack(swigCPtr, this, type);
  }

  public void setLayerColor(Color color) {
    ClassificationLayerModuleJNI.ClassificationLayer_setLayerColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  public void setSelectedAvailable(boolean can) {
    ClassificationLayerModuleJNI.ClassificationLayer_setSelectedAvailable(swigCPtr, this, can);
  }

  public void setVectorElementEventListener(VectorElementEventListener listener) {
    ClassificationLayerModuleJNI.ClassificationLayer_setVectorElementEventListener(swigCPtr, this, VectorElementEventListener.getCPtr(listener), listener);
  }

  public String swigGetClassName() {
    return ClassificationLayerModuleJNI.ClassificationLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ClassificationLayerModuleJNI.ClassificationLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
