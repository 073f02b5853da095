/*
 * Declares the native entry points behind NMLModelLODTreeEventListener, plus one static callback
 * that native code invokes to deliver a click to a Java listener.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.ui.NMLModelLODTreeClickInfo;

public class NMLModelLODTreeEventListenerModuleJNI {
  public final static native long new_NMLModelLODTreeEventListener();
  public final static native void delete_NMLModelLODTreeEventListener(long jarg1);
  public final static native boolean NMLModelLODTreeEventListener_onNMLModelLODTreeClicked(long jarg1, NMLModelLODTreeEventListener jarg1_, long jarg2, NMLModelLODTreeClickInfo jarg2_);
  public final static native boolean NMLModelLODTreeEventListener_onNMLModelLODTreeClickedSwigExplicitNMLModelLODTreeEventListener(long jarg1, NMLModelLODTreeEventListener jarg1_, long jarg2, NMLModelLODTreeClickInfo jarg2_);
  public final static native String NMLModelLODTreeEventListener_swigGetClassName(long jarg1, NMLModelLODTreeEventListener jarg1_);
  public final static native Object NMLModelLODTreeEventListener_swigGetDirectorObject(long jarg1, NMLModelLODTreeEventListener jarg1_);
  public final static native void NMLModelLODTreeEventListener_director_connect(NMLModelLODTreeEventListener obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void NMLModelLODTreeEventListener_change_ownership(NMLModelLODTreeEventListener obj, long cptr, boolean take_or_release);
  static {
      // Runs once when the class loads, before any native method here is used.
      swig_module_init();
  }
  private final static native void swig_module_init();
  // other callback functions
  public static boolean SwigDirector_NMLModelLODTreeEventListener_onNMLModelLODTreeClicked(NMLModelLODTreeEventListener self, long jarg2) {
    return self.onNMLModelLODTreeClicked(new NMLModelLODTreeClickInfo(jarg2, true));
  }
}
