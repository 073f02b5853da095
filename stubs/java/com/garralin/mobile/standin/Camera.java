package com.garralin.mobile.standin;

import android.os.Handler;
import android.os.Looper;

import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorElementEventListenerModuleJNI;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapEventListenerModuleJNI;
import com.garralin.mobile.ui.MapMoveListener;
import com.garralin.mobile.ui.MapMoveListenerModuleJNI;
import com.garralin.mobile.ui.MapZoomEventListener;
import com.garralin.mobile.ui.MapZoomEventListenerModuleJNI;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native map library garralin_mobile_sdk: the camera of a map view and what
 * follows from it. The view (an {@link NObject} "BaseMapView") keeps the focus position (in the
 * base projection), zoom, rotation, tilt and its size in pixels. At zoom z one pixel covers
 * (width of the projection's bounds) / (256 * 2^z) projection units; the map turns by the rotation
 * (degrees, counterclockwise) around the screen centre. Touches become pans and clicks; clicks go
 * to the vector element listeners of the layers (top layer first), then to the map listener.
 * Nothing is drawn.
 */
public final class Camera {
  /** Input actions, as MapView sends them. */
  public static final int ACTION_POINTER_1_DOWN = 0;
  public static final int ACTION_POINTER_2_DOWN = 1;
  public static final int ACTION_MOVE = 2;
  public static final int ACTION_CANCEL = 3;
  public static final int ACTION_POINTER_1_UP = 4;
  public static final int ACTION_POINTER_2_UP = 5;
  /** Longest press (ms) that is still a click, and the move (px) that makes it a pan. */
  private static final long LONG_CLICK_MS = 400;
  private static final float TOUCH_SLOP_PX = 8;
  /** Hit tolerance (px) for points, lines and billboards. */
  private static final double HIT_TOLERANCE_PX = 12;

  private Camera() {
  }

  public static long newView() {
    NObject view = new NObject("BaseMapView");
    view.set("focus", new double[3]);
    view.set("zoom", 0f).set("rotation", 0f).set("tilt", 90f);
    view.set("width", 0).set("height", 0);
    view.set("layers", NObject.create("Layers"));
    view.set("options", NObject.create("Options"));
    long renderer = NObject.create("MapRenderer");
    NObject.of(renderer).set("view", 0L);
    long handle = Heap.put(view);
    NObject.of(renderer).set("view", handle);
    view.set("renderer", renderer);
    return handle;
  }

  // ---- state ----

  public static double[] focus(long view) {
    return ((double[]) NObject.of(view).get("focus")).clone();
  }

  public static float zoom(long view) {
    return NObject.of(view).getFloat("zoom", 0);
  }

  public static float rotation(long view) {
    return NObject.of(view).getFloat("rotation", 0);
  }

  public static int width(long view) {
    return NObject.of(view).getInt("width", 0);
  }

  public static int height(long view) {
    return NObject.of(view).getInt("height", 0);
  }

  /** The base projection from the view's options (web mercator unless set). */
  public static long projection(long view) {
    NObject options = NObject.of(NObject.of(view).getLong("options"));
    if (options.getLong("baseProjection") == 0) {
      options.set("baseProjection", NObject.create("EPSG3857"));
    }
    return options.getLong("baseProjection");
  }

  /** Projection units per pixel at the view's zoom. */
  public static double resolution(long view) {
    double[][] b = Proj.bounds(projection(view));
    return (b[1][0] - b[0][0]) / (256 * Math.pow(2, zoom(view)));
  }

  // ---- screen <-> map ----

  public static double[] screenToMap(long view, float sx, float sy) {
    double res = resolution(view);
    double dx = (sx - width(view) / 2.0) * res;
    double dy = (height(view) / 2.0 - sy) * res;
    double a = Math.toRadians(-rotation(view));
    double[] f = focus(view);
    return new double[] { f[0] + dx * Math.cos(a) - dy * Math.sin(a), f[1] + dx * Math.sin(a) + dy * Math.cos(a), 0 };
  }

  public static float[] mapToScreen(long view, double[] pos) {
    double res = resolution(view);
    double[] f = focus(view);
    double dx = pos[0] - f[0];
    double dy = pos[1] - f[1];
    double a = Math.toRadians(rotation(view));
    double rx = dx * Math.cos(a) - dy * Math.sin(a);
    double ry = dx * Math.sin(a) + dy * Math.cos(a);
    return new float[] { (float) (width(view) / 2.0 + rx / res), (float) (height(view) / 2.0 - ry / res) };
  }

  // ---- camera changes; listeners hear of them on the next frame, as from the renderer ----

  public static void setFocus(long view, double[] pos) {
    NObject.of(view).set("focus", new double[] { pos[0], pos[1], 0 });
    changed(view, "moved");
  }

  public static void setZoom(long view, float zoom) {
    float[] range = zoomRange(view);
    float old = zoom(view);
    float z = Math.max(range[0], Math.min(range[1], zoom));
    NObject.of(view).set("zoom", z);
    if (old != z) {
      NObject.of(view).set("oldZoom", old);
      changed(view, "zoom");
    }
  }

  /** Zooms keeping the map position under target where it is on the screen. */
  public static void setZoom(long view, float zoom, double[] target) {
    float[] screen = mapToScreen(view, target);
    setZoom(view, zoom);
    double[] now = screenToMap(view, screen[0], screen[1]);
    double[] f = focus(view);
    setFocus(view, new double[] { f[0] + target[0] - now[0], f[1] + target[1] - now[1], 0 });
  }

  public static void setRotation(long view, float rotation) {
    float old = rotation(view);
    float r = NObject.of(NObject.of(view).getLong("options")).getBool("rotatable", true) ? normalize(rotation) : 0;
    NObject.of(view).set("rotation", r);
    if (old != r) {
      NObject.of(view).set("oldRotation", old);
      changed(view, "angle");
    }
  }

  public static void setTilt(long view, float tilt) {
    NObject.of(view).set("tilt", Math.max(30f, Math.min(90f, tilt)));
    changed(view, "moved");
  }

  /** Fits the map bounds {min, max} into the screen bounds {min, max} (pixels). */
  public static void fitBounds(long view, double[][] mapBounds, float[][] screenBounds, boolean integerZoom) {
    double bw = Math.max(mapBounds[1][0] - mapBounds[0][0], 1e-9);
    double bh = Math.max(mapBounds[1][1] - mapBounds[0][1], 1e-9);
    double sw = Math.max(screenBounds[1][0] - screenBounds[0][0], 1);
    double sh = Math.max(screenBounds[1][1] - screenBounds[0][1], 1);
    double res = Math.max(bw / sw, bh / sh);
    double[][] pb = Proj.bounds(projection(view));
    double zoom = Math.log((pb[1][0] - pb[0][0]) / (256 * res)) / Math.log(2);
    setZoom(view, (float) (integerZoom ? Math.floor(zoom) : zoom));
    double[] center = { (mapBounds[0][0] + mapBounds[1][0]) / 2, (mapBounds[0][1] + mapBounds[1][1]) / 2, 0 };
    float sx = (screenBounds[0][0] + screenBounds[1][0]) / 2;
    float sy = (screenBounds[0][1] + screenBounds[1][1]) / 2;
    double[] at = screenToMap(view, sx, sy);
    double[] f = focus(view);
    setFocus(view, new double[] { f[0] + center[0] - at[0], f[1] + center[1] - at[1], 0 });
  }

  public static float[] zoomRange(long view) {
    Object range = NObject.of(NObject.of(view).getLong("options")).get("zoomRange");
    return range == null ? new float[] { 0, 24 } : (float[]) range;
  }

  private static float normalize(float angle) {
    float a = angle % 360;
    return a > 180 ? a - 360 : (a <= -180 ? a + 360 : a);
  }

  @SuppressWarnings("unchecked")
  private static void changed(final long view, String what) {
    final NObject v = NObject.of(view);
    synchronized (v) {
      List<String> pending = (List<String>) v.get("pending");
      if (pending != null) {
        if (!pending.contains(what)) {
          pending.add(what);
        }
        return;
      }
      pending = new ArrayList<>();
      pending.add(what);
      v.set("pending", pending);
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        List<String> events;
        synchronized (v) {
          events = (List<String>) v.get("pending");
          v.set("pending", null);
        }
        notifyListeners(view, events);
      }
    });
  }

  private static void notifyListeners(long view, List<String> events) {
    NObject v = NObject.of(view);
    Object mapListener = v.peerOf("mapEventListener");
    Object zoomListener = v.peerOf("mapZoomEventListener");
    Object moveListener = v.peerOf("mapMoveListener");
    if (events.contains("zoom")) {
      float old = v.getFloat("oldZoom", 0);
      if (mapListener instanceof MapEventListener) {
        MapEventListenerModuleJNI.SwigDirector_MapEventListener_onMapZoomChange((MapEventListener) mapListener, old, zoom(view));
      }
      if (zoomListener instanceof MapZoomEventListener) {
        MapZoomEventListenerModuleJNI.SwigDirector_MapZoomEventListener_onMapZoomChange((MapZoomEventListener) zoomListener, old, zoom(view));
      }
    }
    if (events.contains("angle") && mapListener instanceof MapEventListener) {
      MapEventListenerModuleJNI.SwigDirector_MapEventListener_onMapAngleChange((MapEventListener) mapListener, v.getFloat("oldRotation", 0), rotation(view));
    }
    if (mapListener instanceof MapEventListener) {
      MapEventListenerModuleJNI.SwigDirector_MapEventListener_onMapMoved((MapEventListener) mapListener);
    }
    if (moveListener instanceof MapMoveListener) {
      MapMoveListenerModuleJNI.SwigDirector_MapMoveListener_onMove((MapMoveListener) moveListener);
    }
    if (!v.getBool("touching", false)) {
      if (moveListener instanceof MapMoveListener) {
        MapMoveListenerModuleJNI.SwigDirector_MapMoveListener_onMoveFinished((MapMoveListener) moveListener, true);
      }
      if (mapListener instanceof MapEventListener) {
        MapEventListenerModuleJNI.SwigDirector_MapEventListener_onMapIdle((MapEventListener) mapListener);
        MapEventListenerModuleJNI.SwigDirector_MapEventListener_onMapStable((MapEventListener) mapListener);
      }
    }
  }

  // ---- touches ----

  public static void input(long view, int action, float x1, float y1, float x2, float y2) {
    NObject v = NObject.of(view);
    switch (action) {
      case ACTION_POINTER_1_DOWN:
        v.set("touching", true).set("down", new float[] { x1, y1 }).set("last", new float[] { x1, y1 });
        v.set("downTime", System.currentTimeMillis()).set("panning", false).set("pinch", null);
        break;
      case ACTION_POINTER_2_DOWN:
        v.set("pinch", distance(x1, y1, x2, y2)).set("panning", true);
        break;
      case ACTION_MOVE: {
        float[] down = (float[]) v.get("down");
        float[] last = (float[]) v.get("last");
        if (down == null || last == null) {
          break;
        }
        if (v.get("pinch") != null && x2 >= 0) {
          float d = distance(x1, y1, x2, y2);
          float before = (Float) v.get("pinch");
          if (before > 0 && d > 0) {
            setZoom(view, zoom(view) + (float) (Math.log(d / before) / Math.log(2)));
          }
          v.set("pinch", d);
        } else if (v.getBool("panning", false) || distance(down[0], down[1], x1, y1) > TOUCH_SLOP_PX) {
          v.set("panning", true);
          double[] from = screenToMap(view, last[0], last[1]);
          double[] to = screenToMap(view, x1, y1);
          double[] f = focus(view);
          setFocus(view, new double[] { f[0] + from[0] - to[0], f[1] + from[1] - to[1], 0 });
        }
        v.set("last", new float[] { x1, y1 });
        break;
      }
      case ACTION_POINTER_1_UP: {
        boolean click = !v.getBool("panning", false) && v.get("down") != null;
        long pressed = System.currentTimeMillis() - v.getLong("downTime");
        v.set("touching", false).set("down", null).set("last", null);
        if (click) {
          click(view, pressed >= LONG_CLICK_MS ? 1 : 0, x1, y1);
        } else {
          changed(view, "moved");
        }
        break;
      }
      case ACTION_POINTER_2_UP:
        v.set("pinch", null);
        break;
      default:
        v.set("touching", false).set("down", null).set("last", null).set("pinch", null);
        break;
    }
  }

  private static float distance(float x1, float y1, float x2, float y2) {
    return (float) Math.hypot(x2 - x1, y2 - y1);
  }

  /**
   * A click at (sx, sy): each visible vector layer with a listener, from the top, gets the
   * elements under the click; a listener that returns true consumes the click. Otherwise the map
   * listener gets it. clickType is the ClickType value (0 single, 1 long).
   */
  @SuppressWarnings("unchecked")
  public static void click(long view, int clickType, float sx, float sy) {
    double[] pos = screenToMap(view, sx, sy);
    double tolerance = HIT_TOLERANCE_PX * resolution(view);
    List<Long> layers = new ArrayList<>((List<Long>) NObject.of(NObject.of(view).getLong("layers")).get("list") == null
        ? new ArrayList<Long>() : (List<Long>) NObject.of(NObject.of(view).getLong("layers")).get("list"));
    for (int i = layers.size() - 1; i >= 0; i--) {
      long layer = layers.get(i);
      NObject l = NObject.of(layer);
      Object listener = l.peerOf("vectorElementEventListener");
      if (!(listener instanceof VectorElementEventListener) || !l.getBool("visible", true) || !l.has("dataSource")) {
        continue;
      }
      List<Long> hits = hits(l.getLong("dataSource"), pos, tolerance);
      if (hits.isEmpty()) {
        continue;
      }
      NObject info = new NObject("VectorElementClickInfo");
      info.set("clickType", clickType);
      info.set("clickPos", pos.clone());
      info.set("elementClickPos", pos.clone());
      info.set("vectorElement", hits.get(0));
      info.set("layer", layer);
      info.set("selected", Heap.newHandles(hits));
      if (VectorElementEventListenerModuleJNI.SwigDirector_VectorElementEventListener_onVectorElementClicked(
          (VectorElementEventListener) listener, Heap.put(info))) {
        return;
      }
    }
    Object mapListener = NObject.of(view).peerOf("mapEventListener");
    if (mapListener instanceof MapEventListener) {
      NObject info = new NObject("MapClickInfo");
      info.set("clickType", clickType);
      info.set("clickPos", pos.clone());
      MapEventListenerModuleJNI.SwigDirector_MapEventListener_onMapClicked((MapEventListener) mapListener, Heap.put(info));
    }
  }

  /** The visible elements of a data source under pos, topmost (last added) first. */
  @SuppressWarnings("unchecked")
  public static List<Long> hits(long dataSource, double[] pos, double tolerance) {
    List<Long> out = new ArrayList<>();
    Object elements = NObject.of(dataSource).get("elements");
    if (elements == null) {
      return out;
    }
    List<Long> all = new ArrayList<>((List<Long>) elements);
    for (int i = all.size() - 1; i >= 0; i--) {
      NObject e = NObject.of(all.get(i));
      long geometry = e.getLong("geometry");
      if (e.getBool("visible", true) && geometry != 0 && Geo.hit(geometry, pos, tolerance)) {
        out.add(all.get(i));
      }
    }
    return out;
  }
}
