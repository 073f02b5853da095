package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.vectorelements.VectorElement;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native EditableVectorLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class EditableVectorLayerModuleJNI {
  public static long EditableVectorLayer_getSelectedVectorElement(long jarg1, EditableVectorLayer jarg1_) {
    return NObject.of(jarg1).getLong("selectedVectorElement");
  }

  public static long EditableVectorLayer_getVectorEditEventListener(long jarg1, EditableVectorLayer jarg1_) {
    return NObject.of(jarg1).getLong("vectorEditEventListener");
  }

  public static void EditableVectorLayer_setSelectedVectorElement(long jarg1, EditableVectorLayer jarg1_, long jarg2, VectorElement jarg2_) {
    NObject.of(jarg1).setRef("selectedVectorElement", jarg2, jarg2_);
  }

  public static void EditableVectorLayer_setVectorEditEventListener(long jarg1, EditableVectorLayer jarg1_, long jarg2, VectorEditEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorEditEventListener", jarg2, jarg2_);
  }

  public static String EditableVectorLayer_swigGetClassName(long jarg1, EditableVectorLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object EditableVectorLayer_swigGetDirectorObject(long jarg1, EditableVectorLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_EditableVectorLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_EditableVectorLayer(long jarg1, VectorDataSource jarg1_) {
    NObject obj = new NObject("EditableVectorLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    return Heap.put(obj);
  }
}
