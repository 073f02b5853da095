/*
 * A single provider for combined charts that satisfies all five chart-type providers and also
 * returns the combined data.
 */
package chart.data;

import com.github.mikephil.charting.data.CombinedData;

public interface CombinedDataProvider extends LineDataProvider, BarDataProvider, BubbleDataProvider, CandleDataProvider, ScatterDataProvider {
    CombinedData getCombinedData();
}
