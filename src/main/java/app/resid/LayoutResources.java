/*
 * Holds one fixed integer layout resource identifier as a compile-time constant for use elsewhere.
 */
package app.resid;

/**
 * layout资源文件
 */
public final class LayoutResources {

    public static final int layoutId = 0x7f0d0002;

}
