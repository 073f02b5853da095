// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// types and members the app's chart package names; it draws nothing.
package com.github.mikephil.charting.data;

/** Chart data container (type only here). */
public class BarLineScatterCandleBubbleData extends ChartData {
}
