/*
 * Holds one string resource identifier as an integer constant.
 */
package com.mitavan.zxjg.h5task;

public final class H5StringIds {

    public static final int h5StringId = 0x7f0f0176;
}
