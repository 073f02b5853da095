/*
 * Groups three fixed integer constants for use as ids elsewhere.
 */
package com.mitavan.onemap.multimedia;

public final class DimenIds {
    public static final int firstDimenId = 2131034872;

    public static final int secondDimenId = 2131034928;

    public static final int thirdDimenId = 2131034944;
}
