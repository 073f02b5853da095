/*
 * Wraps a native tagged value built from a string, boolean, long or double. Getters, text form and
 * equality are resolved natively through VariantModuleJNI, while hashCode is computed in Java from
 * getString.
 */
package com.garralin.mobile.core;

/**
 * A value of an element's meta data: a string, boolean, integer or double.
 */
public class Variant {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Variant(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Variant obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VariantModuleJNI.delete_Variant(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Variant() {
    this(VariantModuleJNI.new_Variant__SWIG_0(), true);
  }

  public Variant(String str) {
    this(VariantModuleJNI.new_Variant__SWIG_1(str), true);
  }

  public Variant(boolean val) {
    this(VariantModuleJNI.new_Variant__SWIG_2(val), true);
  }

  public Variant(long val) {
    // Java overload rules send an int here: new Variant(5) widens to long, because long is more
    // specific than double.
    this(VariantModuleJNI.new_Variant__SWIG_3(val), true);
  }

  public Variant(double val) {
    // A float argument such as 1.5f widens to double and lands here.
    this(VariantModuleJNI.new_Variant__SWIG_4(val), true);
  }

  public String getString() {
    return VariantModuleJNI.Variant_getString(swigCPtr, this);
  }

  public long getLong() {
    return VariantModuleJNI.Variant_getLong(swigCPtr, this);
  }

  public double getDouble() {
    return VariantModuleJNI.Variant_getDouble(swigCPtr, this);
  }

  public boolean isEqualInternal(Variant var) {
    return VariantModuleJNI.Variant_isEqualInternal(swigCPtr, this, Variant.getCPtr(var), var);
  }

  public String toString() {
    return VariantModuleJNI.Variant_toString(swigCPtr, this);
  }

  public boolean equals(Object obj) {
    // null and non-Variant arguments fail the instanceof test and return false without a native
    // call.
    return obj instanceof Variant && isEqualInternal((Variant) obj);
  }

  public int hashCode() {
    // Hashes the string form from getString, which costs one native call per hash.
    return getString().hashCode();
  }
}
