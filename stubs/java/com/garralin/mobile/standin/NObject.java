package com.garralin.mobile.standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native map library garralin_mobile_sdk: the state of one native object with
 * identity (a vector element, style, layer, data source, projection, listener or the map view).
 * It knows its native class name (read back by the proxies' swigCreatePolymorphicInstance), the
 * Java object bound to it (a director, or the proxy that handed it over), and its properties.
 */
public class NObject {
  /** Native class name, e.g. "Polygon"; the proxies build "package." + className. */
  public final String className;
  /** Java object tied to this native object: a director listener or the proxy that made it. */
  public Object peer;
  private final Map<String, Object> props = new HashMap<>();

  public NObject(String className) {
    this.className = className;
  }

  public static long create(String className) {
    return Heap.put(new NObject(className));
  }

  /** The object behind a handle; an unknown handle gives a detached empty object. */
  public static NObject of(long handle) {
    Object state = Heap.get(handle);
    return state instanceof NObject ? (NObject) state : new NObject("");
  }

  /** Binds the Java proxy to the object when none is bound yet. */
  public static void bind(long handle, Object proxy) {
    if (proxy != null && Heap.get(handle) instanceof NObject) {
      NObject obj = Heap.get(handle);
      if (obj.peer == null) {
        obj.peer = proxy;
      }
    }
  }

  public synchronized NObject set(String key, Object value) {
    props.put(key, value);
    return this;
  }

  public synchronized Object get(String key) {
    return props.get(key);
  }

  public synchronized boolean has(String key) {
    return props.containsKey(key);
  }

  public synchronized Map<String, Object> props() {
    return new HashMap<>(props);
  }

  public synchronized void copyFrom(NObject other) {
    props.putAll(other.props());
  }

  public float getFloat(String key, float def) {
    Object v = get(key);
    return v instanceof Number ? ((Number) v).floatValue() : def;
  }

  public double getDouble(String key, double def) {
    Object v = get(key);
    return v instanceof Number ? ((Number) v).doubleValue() : def;
  }

  public int getInt(String key, int def) {
    Object v = get(key);
    return v instanceof Number ? ((Number) v).intValue() : def;
  }

  public long getLong(String key) {
    Object v = get(key);
    return v instanceof Number ? ((Number) v).longValue() : 0;
  }

  public boolean getBool(String key, boolean def) {
    Object v = get(key);
    return v instanceof Boolean ? (Boolean) v : def;
  }

  public String getString(String key) {
    Object v = get(key);
    return v == null ? "" : v.toString();
  }

  /**
   * A property that refers to another object with identity (a style, data source, listener). The
   * given Java object is bound to it; a Java object without a handle of its own (a listener whose
   * native part was never made) gets one here, so it can be found again.
   */
  public NObject setRef(String key, long handle, Object proxy) {
    if (handle == 0 && proxy != null) {
      NObject director = new NObject(proxy.getClass().getSimpleName());
      director.peer = proxy;
      handle = Heap.put(director);
    }
    bind(handle, proxy);
    return set(key, handle);
  }

  /** A property holding a copy of a value object (position, bounds, vector, colour...). */
  public NObject setValue(String key, long handle) {
    return set(key, Heap.copy(Heap.get(handle)));
  }

  /** A new handle to a copy of a value property, or 0 when it was never set. */
  public long getValue(String key) {
    return Heap.put(Heap.copy(get(key)));
  }

  /** The Java object bound to a handle property (e.g. a listener), or null. */
  public Object peerOf(String key) {
    long handle = getLong(key);
    Object state = Heap.get(handle);
    return state instanceof NObject ? ((NObject) state).peer : null;
  }
}
