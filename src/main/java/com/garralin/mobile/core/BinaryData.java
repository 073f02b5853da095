/*
 * Holds a native byte block made from a Java array; getData and size read it back through
 * BinaryDataModuleJNI, and an owning wrapper frees it on delete or finalization.
 */
package com.garralin.mobile.core;

/**
 * A block of bytes handed to the library, e.g. a compressed image.
 */
public class BinaryData {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public BinaryData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(BinaryData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BinaryDataModuleJNI.delete_BinaryData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public BinaryData(byte[] data) {
    // The new native block is owned by this wrapper, so delete or finalize frees it.
    this(BinaryDataModuleJNI.new_BinaryData(data), true);
  }

  public byte[] getData() {
    return BinaryDataModuleJNI.BinaryData_getData(swigCPtr, this);
  }

  public long size() {
    return BinaryDataModuleJNI.BinaryData_size(swigCPtr, this);
  }
}
