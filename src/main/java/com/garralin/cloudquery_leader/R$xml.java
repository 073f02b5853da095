/*
 * Holds nine int IDs for XML resources, consecutive from 0x7f120000 to 0x7f120008 in the sort
 * order of their names.
 */
package com.garralin.cloudquery_leader;

public final class R$xml {
  public static final int file_dmc_paths = 0x7f120000;

  public static final int file_paths = 0x7f120001;

  public static final int mitavan_file_paths = 0x7f120002;

  public static final int network_security_config = 0x7f120003;

  /**
   * The five standalone_badge fields run 0x7f120004 to 0x7f120008, with the plain name first.
   */
  public static final int standalone_badge = 0x7f120004;

  public static final int standalone_badge_gravity_bottom_end = 0x7f120005;

  public static final int standalone_badge_gravity_bottom_start = 0x7f120006;

  public static final int standalone_badge_gravity_top_start = 0x7f120007;

  public static final int standalone_badge_offset = 0x7f120008;

  private R$xml() {
  }
}
