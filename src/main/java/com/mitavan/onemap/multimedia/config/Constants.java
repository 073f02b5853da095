/*
 * Shared camera constants: lens-facing codes, flash-mode codes, the two landscape rotation angles
 * in degrees, and the default 4:3 and alternate 16:9 aspect ratios.
 */
package com.mitavan.onemap.multimedia.config;

public interface Constants {

    int FACING_BACK = 0;
    int FACING_FRONT = 1;

    int FLASH_OFF = 0;
    int FLASH_ON = 1;
    int FLASH_TORCH = 2;
    int FLASH_AUTO = 3;
    int FLASH_RED_EYE = 4;

    //during orientation 90 degrees
    int LANDSCAPE_90 = 90;

    //during orientation 270 degrees
    int LANDSCAPE_270 = 270;

    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);

    AspectRatio SECOND_ASPECT_RATIO = AspectRatio.of(16, 9);

}
