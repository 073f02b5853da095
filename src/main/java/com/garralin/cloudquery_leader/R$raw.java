/*
 * Holds three int IDs for raw resources, 0x7f0e0000 to 0x7f0e0002.
 */
package com.garralin.cloudquery_leader;

public final class R$raw {
  public static final int avchat_ring = 0x7f0e0000;

  public static final int beep = 0x7f0e0001;

  public static final int keep = 0x7f0e0002;

  private R$raw() {
  }
}
