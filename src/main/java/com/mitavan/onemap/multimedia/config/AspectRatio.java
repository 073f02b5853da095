/*
 * Ratios are built only through of(), which divides out the common divisor, so equals and hashCode
 * can compare the stored fields directly.
 */
package com.mitavan.onemap.multimedia.config;

/**
 * A picture's width to height ratio, kept in lowest terms, so 8:6 equals 4:3.
 */
public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int a = x, b = y;
        // Euclid's method: of(8, 6) steps 8,6 to 6,2 to 2,0, leaving a divisor of 2 and the ratio
        // 4:3.
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        // Only 0:0 leaves a at 0; it is kept unreduced, which avoids dividing by zero.
        return a == 0 ? new AspectRatio(x, y) : new AspectRatio(x / a, y / a);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).x == x && ((AspectRatio) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
