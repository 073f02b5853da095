/*
 * Exposes one fixed integer identifier as a compile-time constant.
 */
package resid2;

public final class PrimaryResId {
    public static final int id=2130903392;
}
