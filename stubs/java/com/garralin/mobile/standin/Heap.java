package com.garralin.mobile.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had here).
 * The SDK's Java proxies hold a handle (swigCPtr) to a native object; this class keeps the state of
 * those objects behind their handles, so the *ModuleJNI stand-ins can read and change it. Value
 * objects (positions, bounds, vectors) are kept as plain Java values: a position is a double[3],
 * a screen position a float[2], a vector an ArrayList. Objects with identity (elements, layers,
 * styles, data sources, projections, the map view) are {@link NObject}s. Nothing is drawn.
 */
public final class Heap {
  private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT = new AtomicLong(1);

  private Heap() {
  }

  /** Keeps state under a new handle; null gives handle 0, as a native null pointer. */
  public static long put(Object state) {
    if (state == null) {
      return 0;
    }
    long handle = NEXT.getAndIncrement();
    OBJECTS.put(handle, state);
    return handle;
  }

  @SuppressWarnings("unchecked")
  public static <T> T get(long handle) {
    return handle == 0 ? null : (T) OBJECTS.get(handle);
  }

  /** Frees a value object. Objects with identity stay: lists and layers may still hold them. */
  public static void free(long handle) {
    Object state = OBJECTS.get(handle);
    if (state != null && !(state instanceof NObject)) {
      OBJECTS.remove(handle);
    }
  }

  /** A deep copy of a value object, so that lists and objects never share a freed value. */
  @SuppressWarnings("unchecked")
  public static Object copy(Object value) {
    if (value instanceof double[]) {
      return ((double[]) value).clone();
    }
    if (value instanceof float[]) {
      return ((float[]) value).clone();
    }
    if (value instanceof byte[]) {
      return ((byte[]) value).clone();
    }
    if (value instanceof Object[]) {
      Object[] items = ((Object[]) value).clone();
      for (int i = 0; i < items.length; i++) {
        items[i] = copy(items[i]);
      }
      return items;
    }
    if (value instanceof List) {
      ArrayList<Object> list = new ArrayList<>();
      for (Object item : (List<Object>) value) {
        list.add(copy(item));
      }
      return list;
    }
    if (value instanceof Map) {
      return new java.util.LinkedHashMap<Object, Object>((Map<Object, Object>) value);
    }
    return value;
  }

  // ---- positions (MapPos, MapVec: x, y, z; ScreenPos: x, y) ----

  public static long newPos(double x, double y, double z) {
    return put(new double[] { x, y, z });
  }

  public static long newPos(double[] pos) {
    return pos == null ? 0 : newPos(pos[0], pos[1], pos[2]);
  }

  /** The position behind a handle; a null handle reads as the origin. */
  public static double[] pos(long handle) {
    double[] pos = get(handle);
    return pos == null ? new double[3] : pos;
  }

  public static long newScreenPos(float x, float y) {
    return put(new float[] { x, y });
  }

  public static float[] screenPos(long handle) {
    float[] pos = get(handle);
    return pos == null ? new float[2] : pos;
  }

  // ---- vectors ----

  public static long newList() {
    return put(new ArrayList<Object>());
  }

  public static List<Object> list(long handle) {
    List<Object> list = get(handle);
    return list == null ? new ArrayList<Object>() : list;
  }

  /** A vector of positions (MapPosVector) as copies of its items. */
  public static List<double[]> poses(long handle) {
    List<double[]> out = new ArrayList<>();
    for (Object item : list(handle)) {
      out.add(((double[]) item).clone());
    }
    return out;
  }

  public static long newPoses(List<double[]> poses) {
    ArrayList<Object> list = new ArrayList<>();
    if (poses != null) {
      for (double[] pos : poses) {
        list.add(pos.clone());
      }
    }
    return put(list);
  }

  /** A vector of position vectors (MapPosVectorVector), e.g. polygon holes. */
  @SuppressWarnings("unchecked")
  public static List<List<double[]>> rings(long handle) {
    List<List<double[]>> out = new ArrayList<>();
    for (Object item : list(handle)) {
      List<double[]> ring = new ArrayList<>();
      for (double[] pos : (List<double[]>) item) {
        ring.add(pos.clone());
      }
      out.add(ring);
    }
    return out;
  }

  public static long newRings(List<List<double[]>> rings) {
    ArrayList<Object> list = new ArrayList<>();
    if (rings != null) {
      for (List<double[]> ring : rings) {
        List<double[]> copy = new ArrayList<>();
        for (double[] pos : ring) {
          copy.add(pos.clone());
        }
        list.add(copy);
      }
    }
    return put(list);
  }

  /** A vector of handles (layers, elements, data sources) as longs. */
  public static List<Long> handles(long handle) {
    List<Long> out = new ArrayList<>();
    for (Object item : list(handle)) {
      out.add((Long) item);
    }
    return out;
  }

  public static long newHandles(List<Long> handles) {
    return put(new ArrayList<Object>(handles));
  }
}
