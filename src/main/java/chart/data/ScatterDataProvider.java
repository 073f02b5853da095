/*
 * Adds access to scatter data on top of the common chart provider.
 */
package chart.data;

import com.github.mikephil.charting.data.ScatterData;

public interface ScatterDataProvider extends ChartDataProvider {
    ScatterData getScatterData();
}
