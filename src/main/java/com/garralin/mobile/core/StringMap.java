/*
 * Wraps a native string-to-string map; lookups and updates go through StringMapModuleJNI by key,
 * and an owning wrapper frees the map once on delete or finalization.
 */
package com.garralin.mobile.core;

/**
 * Map of strings, e.g. HTTP headers.
 */
public class StringMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public StringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        StringMapModuleJNI.delete_StringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringMap() {
    this(StringMapModuleJNI.new_StringMap(), true);
  }

  public long size() {
    return StringMapModuleJNI.StringMap_size(swigCPtr, this);
  }

  public void clear() {
    StringMapModuleJNI.StringMap_clear(swigCPtr, this);
  }

  public String get(String key) {
    // Keys and values cross as Java strings, with no address or ownership to manage.
    return StringMapModuleJNI.StringMap_get(swigCPtr, this, key);
  }

  public void set(String key, String value) {
    // Strings are handed over directly, without an address.
    StringMapModuleJNI.StringMap_set(swigCPtr, this, key, value);
  }
}
