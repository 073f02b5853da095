package com.mitavan.onemap.multimedia.hawkeye;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The state of the hawkeye map's location request (MultiMediaConfig.MAP_DOING_*): HawkeyeView sets
 * MAP_DOING while it places a location, the capture screen sets the result state once it has it.
 */
public class JsMapApi {
    public static final AtomicInteger locationRequestState = new AtomicInteger(0);
}
