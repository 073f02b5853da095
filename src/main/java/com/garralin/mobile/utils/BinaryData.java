package com.garralin.mobile.utils;

/**
 * A block of bytes handed to and from the library's utilities (see {@link ConfusionUtils}).
 */
public class BinaryData {
  private final byte[] data;

  public BinaryData(byte[] data) {
    this.data = data == null ? new byte[0] : data;
  }

  /** The bytes themselves: the utilities write their results into them. */
  public byte[] getData() {
    return data;
  }

  public long size() {
    return data.length;
  }
}
