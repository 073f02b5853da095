package com.garralin.cloudquery_leader.util;

/**
 * Base map types (the maptype.change broadcast): 1 online image, 2 vector, 3 terrain, 4 offline
 * map, 6 image of the second source, 7 street map of the second source. The drawn maps (vector,
 * terrain, street) show the analysis layers in 2D style, the images in outline style.
 */
public class MapTypeUtil {

    public static boolean is2dMapType(int mapType) {
        return mapType == 2 || mapType == 3 || mapType == 7;
    }

    /** whether layers drawn over this base map use the 2D style */
    public static boolean isValid(int mapType) {
        return is2dMapType(mapType);
    }
}
