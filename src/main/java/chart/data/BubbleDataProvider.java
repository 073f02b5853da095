package chart.data;

import x4.g_2;

/**
 * Adds bubble data access on top of the shared chart provider.
 */
public interface BubbleDataProvider extends ChartDataProvider {
    g_2 getBubbleData();
}
