package chart.data;

import x4.h_2;

/**
 * Adds candle data access on top of the shared chart provider.
 */
public interface CandleDataProvider extends ChartDataProvider {
    h_2 getCandleData();
}
