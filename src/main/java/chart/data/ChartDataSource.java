package chart.data;

import x4.i_2;

/**
 * Exposes the data and the highlight-distance and visible-count limits.
 */
public interface ChartDataSource {
    i_2 getData();

    float getMaxHighlightDistance();
    int getMaxVisibleCount();
}
