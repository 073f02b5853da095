/*
 * Holds three int IDs for plural strings, consecutive from 0x7f0d0000 to 0x7f0d0002.
 */
package com.garralin.cloudquery_leader;

public final class R$plurals {
  public static final int connection_problem_notification = 0x7f0d0000;

  public static final int hwpush_delete_tip = 0x7f0d0001;

  public static final int mtrl_badge_content_description = 0x7f0d0002;

  private R$plurals() {
  }
}
