/*
 * Holds two fixed integer constants as ids for use elsewhere.
 */
package com.mitavan.onemap.multimedia;

public final class DrawableIds {
    public static final int drawableIconId = 2131165983;

    public static final int drawableBgId = 2131165984;
}
