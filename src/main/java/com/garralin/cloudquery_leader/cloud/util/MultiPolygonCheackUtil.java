/*
 * Tests whether a point lies inside a polygon with the even-odd ray-crossing rule.
 */
package com.garralin.cloudquery_leader.cloud.util;

import java.util.List;

/**
 * 判断顶点是否圈在多边形内的方法
 */

public class MultiPolygonCheackUtil {
    public static boolean PositionPnpoly(int multivert, List<Double> vertX, List<Double> vertY, double testX, double testY)
    {
        int i, j;
        boolean c = false;
        for (i = 0, j = multivert - 1; i < multivert; j = i++)
        {
            // Flips the result when edge j-i straddles testY and crosses it to the right of testX;
            // the straddle check keeps the divisor nonzero.
            if (((vertY.get(i) > testY) != (vertY.get(j) > testY)) && (testX < (vertX.get(j) - vertX.get(i)) * (testY - vertY.get(i)) / (vertY.get(j) - vertY.get(i)) + vertX.get(i)))
                c = !c;

        }
        return c;
    }

}
