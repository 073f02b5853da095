/*
 * Holds a single integer resource id as a compile-time constant.
 */
package app.resourceids;

public final class ResourceIdsSecondary {
  public static final int resId = 2131756104;
}
