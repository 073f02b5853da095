/*
 * Exposes one fixed integer resource id as a compile-time constant.
 */
package app.resourceids;

public final class ResourceIdsPrimary {
  public static final int resId = 2130903318;
}
