/*
 * Checks two construction helpers of CalculateUtil on points at the equator. There a metre is M
 * degrees along both x and y, so every expected position is a simple multiple of M.
 */
package com.garralin.cloudquery_leader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.EPSG4326;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Positions are WGS84 degrees; lengths metres (1e-5 degree of latitude is about 1.113 m). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalculateUtilTest {
    /**
     * One degree of arc on a 6378137 m radius is 0.0174533 × 6378137 ≈ 111319.5 m, so M ≈ 8.983e-6
     * degrees.
     */
    private static final double M = 1 / (Math.toRadians(1) * 6378137); // degrees of latitude per metre

    @Test
    public void theAngleAtTheCornerTurnsClockwiseFromThePreviousEdge() {
        MapPos corner = new MapPos(103.8, 0);
        MapPos north = new MapPos(103.8, 100 * M);
        // The angle is measured at the corner from the direction back to the previous point, which
        // is north here. Turning 90 degrees clockwise from north gives east, 50 m along.
        MapPos east = CalculateUtil.twoPosAndAngleInDeg(north, corner, 90, 50, new EPSG4326());
        assertEquals(103.8 + 50 * M, east.getX(), 1e-9);
        assertEquals(0, east.getY(), 1e-9);
        // the counter-clockwise drawing hands over 360 - angle
        MapPos west = CalculateUtil.twoPosAndAngleInDeg(north, corner, 360 - 90, 50, new EPSG4326());
        assertEquals(103.8 - 50 * M, west.getX(), 1e-9);
        // Two equal points give no direction, so the result is null.
        assertNull(CalculateUtil.twoPosAndAngleInDeg(corner, corner, 90, 50, new EPSG4326()));
    }

    @Test
    public void theMiddlePointLiesOnTheSideOfTheTappedPoint() {
        MapPos a = new MapPos(103.8, 0);
        MapPos b = new MapPos(103.8 + 5 * M, 0);
        // With sides 3 m from a and 4 m from b over the 5 m base, x = (9 − 16 + 25) / 10 = 1.8 m
        // and y = √(9 − 3.24) = 2.4 m. The tapped point lies north of the base, so y is +2.4.
        MapPos north = CalculateUtil.twoPosAndTwoLengthAndOriention(a, b, 3, 4, new EPSG4326(), new MapPos(103.8, 1 * M));
        assertEquals(103.8 + 1.8 * M, north.getX(), 1e-9);
        assertEquals(2.4 * M, north.getY(), 1e-9);
        MapPos south = CalculateUtil.twoPosAndTwoLengthAndOriention(a, b, 3, 4, new EPSG4326(), new MapPos(103.8, -1 * M));
        assertEquals(-2.4 * M, south.getY(), 1e-9);
        // Sides of 1 and 2 cannot span a 5 m base, so no point exists and null comes back.
        assertNull(CalculateUtil.twoPosAndTwoLengthAndOriention(a, b, 1, 2, new EPSG4326(), north));
    }
}
