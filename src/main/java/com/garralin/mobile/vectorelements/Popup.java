/*
 * Wraps a native popup, a Billboard subtype, that can render itself into a Bitmap for a given
 * anchor screen position, screen size and dp-to-pixel factor. Its only constructor takes an
 * existing native pointer, so instances come from swigCreatePolymorphicInstance or from subclasses
 * rather than from new native objects. The anchor point accessors and the style pair forward to
 * PopupModuleJNI. delete frees the native popup if it is owned and then continues through
 * Billboard.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.PopupStyle;
import com.garralin.mobile.utils.Log;

public class Popup extends Billboard {
  /**
   * Native address at this level; delete sets it to 0 before Billboard clears its own copy.
   */
  private long swigCPtr;

  /**
   * The sole constructor; cMemoryOwn decides whether delete frees the native popup.
   */
  public Popup(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(Popup popup)
  {
    return popup == null ? 0L : popup.swigCPtr;
  }

  /**
   * Returns null for 0, a director object if one exists, or else a reflectively created instance
   * of the native-named class. Reflection failures are logged and give null.
   */
  public static Popup swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0L)
      return null;
    Object directorObject = PopupModuleJNI.Popup_swigGetDirectorObject(cPtr, null);
    if (directorObject != null) {
      return (Popup)directorObject;
    }
    String className = PopupModuleJNI.Popup_swigGetClassName(cPtr, null); try {
      Class clazz = Class.forName("com.garralin.mobile.vectorelements." + className);
      Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] args = { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) };
      return (Popup)clazz.getDeclaredConstructor(paramTypes).newInstance(args);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }return null;
  }

  public synchronized void delete()
  {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        // Clearing the flag first keeps repeated delete calls from freeing the native popup twice.
        this.swigCMemOwn = false;
        PopupModuleJNI.delete_Popup(this.swigCPtr);
      }
      this.swigCPtr = 0L;
    }
    super.delete();
  }

  public Bitmap drawBitmap(ScreenPos anchorScreenPos, float screenWidth, float screenHeight, float dpToPX)
  {
    // A 0 result maps to null; a non-zero one is wrapped as an owning Bitmap. The screen size and
    // dpToPX factor are passed through unchanged.
    long l = PopupModuleJNI.Popup_drawBitmap(this.swigCPtr, this, ScreenPos.getCPtr(anchorScreenPos), anchorScreenPos, screenWidth, screenHeight, dpToPX);
    return l == 0L ? null : new Bitmap(l, true);
  }

  protected void finalize()
  {
    delete();
  }

  public float getAnchorPointX()
  {
    return PopupModuleJNI.Popup_getAnchorPointX(this.swigCPtr, this);
  }

  public float getAnchorPointY()
  {
    return PopupModuleJNI.Popup_getAnchorPointY(this.swigCPtr, this);
  }

  public PopupStyle getStyle()
  {
    long l = PopupModuleJNI.Popup_getStyle(this.swigCPtr, this);
    // A 0 pointer yields null; otherwise the PopupStyle factory picks the matching subclass.
    return l == 0L ? null : PopupStyle.swigCreatePolymorphicInstance(l, true);
  }

  public void setAnchorPoint(float anchorX, float anchorY)
  {
    // Sets both anchor coordinates in one native call, while setAnchorPointX and setAnchorPointY
    // each change one.
    PopupModuleJNI.Popup_setAnchorPoint(this.swigCPtr, this, anchorX, anchorY);
  }

  public void setAnchorPointX(float anchorX)
  {
    PopupModuleJNI.Popup_setAnchorPointX(this.swigCPtr, this, anchorX);
  }

  public void setAnchorPointY(float anchorY)
  {
    PopupModuleJNI.Popup_setAnchorPointY(this.swigCPtr, this, anchorY);
  }

  public void setStyle(PopupStyle style)
  {
    PopupModuleJNI.Popup_setStyle(this.swigCPtr, this, PopupStyle.getCPtr(style), style);
  }

  public String swigGetClassName() {
    return PopupModuleJNI.Popup_swigGetClassName(this.swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PopupModuleJNI.Popup_swigGetDirectorObject(this.swigCPtr, this);
  }
}
