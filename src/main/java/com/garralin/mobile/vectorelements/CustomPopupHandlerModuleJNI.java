/*
 * Declares the native entry points for a popup handler and routes native callbacks back into Java.
 * Native code calls the two static SwigDirector methods. Each one wraps the incoming pointer in an
 * owning Java info object, invokes the handler's overridable method, and returns the result as a
 * raw pointer or a boolean. The static block runs swig_module_init when the class is first loaded,
 * before any other member can be used.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.ui.PopupClickInfo;
import com.garralin.mobile.ui.PopupDrawInfo;

public class CustomPopupHandlerModuleJNI {
  public final static native long new_CustomPopupHandler();
  public final static native void delete_CustomPopupHandler(long jarg1);
  public final static native long CustomPopupHandler_onDrawPopup(long jarg1, CustomPopupHandler jarg1_, long jarg2, PopupDrawInfo jarg2_);
  public final static native long CustomPopupHandler_onDrawPopupSwigExplicitCustomPopupHandler(long jarg1, CustomPopupHandler jarg1_, long jarg2, PopupDrawInfo jarg2_);
  public final static native boolean CustomPopupHandler_onPopupClicked(long jarg1, CustomPopupHandler jarg1_, long jarg2, PopupClickInfo jarg2_);
  public final static native boolean CustomPopupHandler_onPopupClickedSwigExplicitCustomPopupHandler(long jarg1, CustomPopupHandler jarg1_, long jarg2, PopupClickInfo jarg2_);
  public final static native String CustomPopupHandler_swigGetClassName(long jarg1, CustomPopupHandler jarg1_);
  public final static native Object CustomPopupHandler_swigGetDirectorObject(long jarg1, CustomPopupHandler jarg1_);
  public final static native void CustomPopupHandler_director_connect(CustomPopupHandler obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void CustomPopupHandler_change_ownership(CustomPopupHandler obj, long cptr, boolean take_or_release);
  
  private final static native void swig_module_init();
  
  static {
	swig_module_init();
  }
  
  /* Start of director methods section */
  
  public static long SwigDirector_CustomPopupHandler_onDrawPopup(CustomPopupHandler jself, long popupDrawInfo0) {
    // A null Bitmap from the handler becomes pointer 0 through getCPtr, so native code receives no
    // bitmap. The PopupDrawInfo wrapper is created with ownership true, so the Java object is
    // responsible for the native struct it wraps.
    return Bitmap.getCPtr((jself.onDrawPopup(new com.garralin.mobile.ui.PopupDrawInfo(popupDrawInfo0, true))));
  }
  
  public static boolean SwigDirector_CustomPopupHandler_onPopupClicked(CustomPopupHandler jself, long popupClickInfo0) {
    // The click info is wrapped with ownership true, as in the draw callback, and the handler's
    // boolean is returned to native code unchanged.
    return jself.onPopupClicked(new com.garralin.mobile.ui.PopupClickInfo(popupClickInfo0, true));
  }
  /* End of director methods section */
}
