package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.vectorelements.VectorElement;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native ClusteredVectorLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class ClusteredVectorLayerModuleJNI {
  public static boolean ClusteredVectorLayer_expandCluster(long jarg1, ClusteredVectorLayer jarg1_, long jarg2, VectorElement jarg2_, float jarg3) {
    // clusters are not built: nothing is drawn, so no cluster can be expanded
    return false;
  }

  public static long ClusteredVectorLayer_getClusterElementBuilder(long jarg1, ClusteredVectorLayer jarg1_) {
    return NObject.of(jarg1).getLong("clusterElementBuilder");
  }

  public static float ClusteredVectorLayer_getMaximumClusterZoom(long jarg1, ClusteredVectorLayer jarg1_) {
    return NObject.of(jarg1).getFloat("maximumClusterZoom", 0);
  }

  public static float ClusteredVectorLayer_getMinimumClusterDistance(long jarg1, ClusteredVectorLayer jarg1_) {
    return NObject.of(jarg1).getFloat("minimumClusterDistance", 0);
  }

  public static void ClusteredVectorLayer_refresh(long jarg1, ClusteredVectorLayer jarg1_) {
    // nothing is drawn: nothing to change
  }

  public static void ClusteredVectorLayer_setMaximumClusterZoom(long jarg1, ClusteredVectorLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("maximumClusterZoom", jarg2);
  }

  public static void ClusteredVectorLayer_setMinimumClusterDistance(long jarg1, ClusteredVectorLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("minimumClusterDistance", jarg2);
  }

  public static String ClusteredVectorLayer_swigGetClassName(long jarg1, ClusteredVectorLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object ClusteredVectorLayer_swigGetDirectorObject(long jarg1, ClusteredVectorLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_ClusteredVectorLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_ClusteredVectorLayer(long jarg1, LocalVectorDataSource jarg1_, long jarg2, ClusterElementBuilder jarg2_) {
    NObject obj = new NObject("ClusteredVectorLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    obj.setRef("clusterElementBuilder", jarg2, jarg2_);
    return Heap.put(obj);
  }
}
