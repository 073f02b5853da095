/*
 * Exposes a second fixed integer identifier as a compile-time constant.
 */
package resid2;

public final class SecondaryResId {
    public static final int id=2131099750;
}
