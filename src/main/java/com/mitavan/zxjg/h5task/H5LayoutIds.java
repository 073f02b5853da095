/*
 * Holds integer layout resource identifiers as constants; H5Activity passes h5ActivityLayout to
 * setContentView.
 */
package com.mitavan.zxjg.h5task;

public final class H5LayoutIds {

    public static final int h5ResourceC = 0x7f0b025e;

    public static final int h5ResourceD = 0x7f0b02fb;

    public static final int h5ActivityLayout = 0x7f0b0037;

    public static final int h5RootViewId = 0x7f0b007f;

}
