package com.garralin.mobile.location;

/**
 * Why a location client could not locate: a code and a message.
 */
public class CLocationException extends Exception {
  public final int code;

  public CLocationException(int code, String message) {
    super(message);
    this.code = code;
  }
}
