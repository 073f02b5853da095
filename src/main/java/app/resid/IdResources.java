/*
 * Holds three fixed integer resource identifiers as compile-time constants for use elsewhere.
 */
package app.resid;

/**
 * id类
 */
public final class IdResources {

    public static final int idOne = 0x7f0a0003;

    public static final int idTwo = 0x7f0a0020;

    public static final int idThree = 0x7f0a002c;

}
