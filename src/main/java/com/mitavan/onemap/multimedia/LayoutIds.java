/*
 * Holds layout ids, two of which are inflated by the capture screen and its helper.
 */
package com.mitavan.onemap.multimedia;

public final class LayoutIds {
    public static final int layoutMultiMedia = 2131427401;

    public static final int layoutDialog = 2131428132;

    public static final int layoutCameraOverlay = 2131428135;
}
