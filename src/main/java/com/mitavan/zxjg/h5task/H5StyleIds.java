/*
 * Holds style resource identifiers; H5Activity uses h5DialogStyle for its confirm dialogs.
 */
package com.mitavan.zxjg.h5task;

public final class H5StyleIds {

    public static final int h5DialogStyle = 0x7f10044b;

    public static final int h5StyleA = 0x7f10022e;

}
