// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// types and members the app's chart package names; it draws nothing.
package com.github.mikephil.charting.utils;

/** Maps chart values to pixels (type only here). */
public class Transformer {
}
