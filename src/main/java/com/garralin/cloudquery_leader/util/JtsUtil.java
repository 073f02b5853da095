package com.garralin.cloudquery_leader.util;

import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

/**
 * Geometry format conversions.
 */
public class JtsUtil {

    /** the WKT of a WKB geometry, "" when the bytes are empty or unreadable */
    public static String wkbToWkt(byte[] wkb) {
        if (wkb == null || wkb.length == 0) {
            return "";
        }
        try {
            return new WKTWriter().write(new WKBReader().read(wkb));
        } catch (Exception e) {
            return "";
        }
    }
}
