package chart.data;

import x4.a_2;

/**
 * Adds bar flags for stacking, shadow drawing and full-bar highlighting.
 */
public interface BarDataProvider extends ChartDataProvider {
    boolean isStacked();
    boolean isShadowDrawn();
    boolean isHighlightFullBar();

    a_2 getBarData();
}
