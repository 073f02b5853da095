/*
 * Bar chart source: bar data plus stacking, shadow and highlight flags.
 */
package chart.data;

import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider extends ChartDataProvider {
    boolean isStacked();
    boolean isShadowDrawn();
    boolean isHighlightFullBar();

    BarData getBarData();
}
