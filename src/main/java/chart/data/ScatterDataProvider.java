package chart.data;

import x4.n_2;

/**
 * Adds scatter data access on top of the shared chart provider.
 */
public interface ScatterDataProvider extends ChartDataProvider {
    n_2 getScatterData();
}
