package chart.data;

import x4.j_2;

/**
 * Joins every per-type provider so one chart can serve all of them.
 */
public interface CombinedDataProvider extends LineDataProvider, BarDataProvider, BubbleDataProvider, CandleDataProvider, ScatterDataProvider {
    j_2 getCombinedData();
}
