// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// types and members the app's chart package names; it draws nothing.
package com.github.mikephil.charting.components;

public class YAxis {

    /** Which side's y axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
