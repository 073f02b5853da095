package com.garralin.mobile.renderers;

import com.garralin.mobile.standin.Camera;
import android.os.Looper;
import android.os.Handler;
import com.garralin.mobile.components.Options;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapRenderer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class MapRendererModuleJNI {
  public static void MapRenderer_beginUpdateLayerSymbolTiles(long jarg1, MapRenderer jarg1_) {
    // nothing is drawn: no symbol tiles
  }

  public static void MapRenderer_captureRendering(long jarg1, MapRenderer jarg1_, long jarg2, RendererCaptureListener jarg2_, boolean jarg3) {
    // Nothing is drawn: the capture is a blank image of the view's size in the background colour,
    // handed to the listener on the main thread as the renderer would after its next frame.
    final long view = NObject.of(jarg1).getLong("view");
    final RendererCaptureListener listener = jarg2_;
    if (listener == null) {
      return;
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Object color = NObject.of(NObject.of(view).getLong("options")).get("backGroundColor");
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(Math.max(1, Camera.width(view)),
            Math.max(1, Camera.height(view)), android.graphics.Bitmap.Config.ARGB_8888);
        image.eraseColor(color instanceof Integer ? (Integer) color : 0xFFFFFFFF);
        RendererCaptureListenerModuleJNI.SwigDirector_RendererCaptureListener_onMapRendered(listener,
            Heap.put(new NObject("Bitmap").set("image", image)));
      }
    });
  }

  public static void MapRenderer_deleteLayerSymbolTiles(long jarg1, MapRenderer jarg1_) {
    // nothing is drawn: no symbol tiles
  }

  public static long MapRenderer_getMapRendererListener(long jarg1, MapRenderer jarg1_) {
    return NObject.of(jarg1).getLong("mapRendererListener");
  }

  public static long MapRenderer_getViewState(long jarg1, MapRenderer jarg1_) {
    long view = NObject.of(jarg1).getLong("view");
    NObject state = new NObject("ViewState");
    state.set("focusPos", Camera.focus(view)).set("zoom", Camera.zoom(view)).set("rotation", Camera.rotation(view));
    state.set("tilt", NObject.of(view).getFloat("tilt", 90));
    return Heap.put(state);
  }

  public static long MapRenderer_getViewStateMini(long jarg1, MapRenderer jarg1_) {
    long view = NObject.of(jarg1).getLong("view");
    NObject state = new NObject("ViewStateMini");
    state.set("focusPos", Camera.focus(view)).set("zoom", Camera.zoom(view));
    return Heap.put(state);
  }

  public static void MapRenderer_requestRedraw(long jarg1, MapRenderer jarg1_) {
    // nothing is drawn
  }

  public static long MapRenderer_screenToMap(long jarg1, MapRenderer jarg1_, long jarg2, ScreenPos jarg2_) {
    float[] s = Heap.screenPos(jarg2);
    return Heap.newPos(Camera.screenToMap(NObject.of(jarg1).getLong("view"), s[0], s[1]));
  }

  public static long MapRenderer_screenToWorld0(long jarg1, MapRenderer jarg1_, long jarg2, ScreenPos jarg2_) {
    float[] s = Heap.screenPos(jarg2);
    return Heap.newPos(Camera.screenToMap(NObject.of(jarg1).getLong("view"), s[0], s[1]));
  }

  public static long MapRenderer_screenToWorldMini(long jarg1, MapRenderer jarg1_, long jarg2, ScreenPos jarg2_, long jarg3, Options jarg3_) {
    float[] s = Heap.screenPos(jarg2);
    return Heap.newPos(Camera.screenToMap(NObject.of(jarg1).getLong("view"), s[0], s[1]));
  }

  public static void MapRenderer_setCameraPos(long jarg1, MapRenderer jarg1_, long jarg2, MapPos jarg2_) {
    Camera.setFocus(NObject.of(jarg1).getLong("view"), Heap.pos(jarg2));
  }

  public static void MapRenderer_setFocus(long jarg1, MapRenderer jarg1_, long jarg2, MapPos jarg2_) {
    Camera.setFocus(NObject.of(jarg1).getLong("view"), Heap.pos(jarg2));
  }

  public static void MapRenderer_setKineticRatio(long jarg1, MapRenderer jarg1_, double jarg2) {
    NObject.of(NObject.of(jarg1).getLong("view")).set("kineticRatio", jarg2);
  }

  public static void MapRenderer_setMapRendererListener(long jarg1, MapRenderer jarg1_, long jarg2, MapRendererListener jarg2_) {
    NObject.of(jarg1).setRef("mapRendererListener", jarg2, jarg2_);
  }

  public static void MapRenderer_setRotate(long jarg1, MapRenderer jarg1_, float jarg2) {
    Camera.setRotation(NObject.of(jarg1).getLong("view"), jarg2);
  }

  public static void MapRenderer_setTilt(long jarg1, MapRenderer jarg1_, float jarg2) {
    Camera.setTilt(NObject.of(jarg1).getLong("view"), jarg2);
  }

  public static void MapRenderer_updateTileLayerValidTiles(long jarg1, MapRenderer jarg1_) {
    // nothing is drawn: no tiles
  }

  public static long MapRenderer_worldToScreenMini(long jarg1, MapRenderer jarg1_, long jarg2, MapPos jarg2_, long jarg3, Options jarg3_) {
    float[] s = Camera.mapToScreen(NObject.of(jarg1).getLong("view"), Heap.pos(jarg2));
    return Heap.newScreenPos(s[0], s[1]);
  }

  public static void delete_MapRenderer(long jarg1) {
    Heap.free(jarg1);
  }
}
