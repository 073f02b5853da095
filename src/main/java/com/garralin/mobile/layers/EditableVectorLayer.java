/*
 * Wraps a native editable vector layer as a VectorLayer subclass. The selected element and the
 * edit event listener are forwarded through EditableVectorLayerModuleJNI using the handle in
 * swigCPtr. Wrappers come from the data source constructor, which owns the new native layer, or
 * from swigCreatePolymorphicInstance, which reuses an attached Java object or builds one by class
 * name. delete frees an owned layer once and zeroes the handle before the VectorLayer base
 * releases its own reference.
 */
package com.garralin.mobile.layers;

import java.lang.reflect.Constructor;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectorelements.VectorElement;

public class EditableVectorLayer extends VectorLayer {
  private long swigCPtr;

  public EditableVectorLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(EditableVectorLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Uses the same lookup as the other layers: null for 0, the attached Java object when one is
   * present, and otherwise a reflective (long, boolean) constructor call for the native class
   * name. Any failure is logged and yields null.
   */
  public static EditableVectorLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    
    Object director = EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (EditableVectorLayer)director;
    }
    String className = EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetClassName(cPtr, null);    
	EditableVectorLayer result = null;
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      Class<?> partypes[] = new Class[2];
      partypes[0] = Long.TYPE;
      partypes[1] = Boolean.TYPE;
      Constructor<?> ctor = cls.getDeclaredConstructor(partypes);

      Object[] argv = new Object[2];
      argv[0] = cPtr;
      argv[1] = cMemoryOwn;
      result = (EditableVectorLayer) ctor.newInstance(argv);
    }
    catch (Exception e) {
      Log.error("Terramap Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    
    return result;
  }

  /**
   * The ownership flag is cleared before the native delete, so a repeated call frees nothing
   * twice, and the base delete still runs every time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EditableVectorLayerModuleJNI.delete_EditableVectorLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * The element comes back through VectorElement.swigCreatePolymorphicInstance, so its subclass is
   * kept. The result is null when the native side returns 0.
   */
  public VectorElement getSelectedVectorElement() {
    long cPtr = EditableVectorLayerModuleJNI.EditableVectorLayer_getSelectedVectorElement(swigCPtr, this);
    return (cPtr == 0) ? null : VectorElement.swigCreatePolymorphicInstance(cPtr, true);
  }

  public VectorEditEventListener getVectorEditEventListener() {
    long cPtr = EditableVectorLayerModuleJNI.EditableVectorLayer_getVectorEditEventListener(swigCPtr, this);
    return (cPtr == 0) ? null : VectorEditEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * A null element is passed as handle 0.
   */
  public void setSelectedVectorElement(VectorElement element) {
    EditableVectorLayerModuleJNI.EditableVectorLayer_setSelectedVectorElement(swigCPtr, this, VectorElement.getCPtr(element), element);
  }

  public void setVectorEditEventListener(VectorEditEventListener listener) {
    EditableVectorLayerModuleJNI.EditableVectorLayer_setVectorEditEventListener(swigCPtr, this, VectorEditEventListener.getCPtr(listener), listener);
  }

  public String swigGetClassName() {
    return EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Creates and owns a native layer over the data source handle, which is 0 if dataSource is null.
   */
  public EditableVectorLayer(VectorDataSource dataSource) {
    this(EditableVectorLayerModuleJNI.new_EditableVectorLayer(VectorDataSource.getCPtr(dataSource), dataSource), true);
  }

}
