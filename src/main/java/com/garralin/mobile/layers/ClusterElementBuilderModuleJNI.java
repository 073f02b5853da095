/*
 * Declares the static native entry points used by ClusterElementBuilder, plus the upcall that lets
 * native code ask a Java builder for a cluster element. The static initializer runs
 * swig_module_init once, when the class is loaded, which happens before any of these methods can
 * run.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

public class ClusterElementBuilderModuleJNI {
  public final static native long new_ClusterElementBuilder();
  public final static native void delete_ClusterElementBuilder(long jarg1);
  public final static native long ClusterElementBuilder_buildClusterElement(long jarg1, ClusterElementBuilder jarg1_, long jarg2, MapPos jarg2_, long jarg3, VectorElementVector jarg3_);
  public final static native String ClusterElementBuilder_swigGetClassName(long jarg1, ClusterElementBuilder jarg1_);
  public final static native Object ClusterElementBuilder_swigGetDirectorObject(long jarg1, ClusterElementBuilder jarg1_);
  public final static native void ClusterElementBuilder_director_connect(ClusterElementBuilder obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void ClusterElementBuilder_change_ownership(ClusterElementBuilder obj, long cptr, boolean take_or_release);

  // Called from native code to let a Java subclass build the cluster element
  public static long SwigDirector_ClusterElementBuilder_buildClusterElement(ClusterElementBuilder self, long jarg1, long jarg2) {
    // Wraps both raw addresses in new MapPos and VectorElementVector objects with true as the
    // ownership flag. It then calls the possibly overridden buildClusterElement and returns the
    // address of the result, or 0 if the result is null.
    return VectorElement.getCPtr(self.buildClusterElement(new MapPos(jarg1, true), new VectorElementVector(jarg2, true)));
  }

  private final static native void swig_module_init();

  static {
    swig_module_init();
  }
}
