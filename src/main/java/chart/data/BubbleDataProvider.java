/*
 * Adds access to bubble data on top of the common chart provider.
 */
package chart.data;

import com.github.mikephil.charting.data.BubbleData;

public interface BubbleDataProvider extends ChartDataProvider {
    BubbleData getBubbleData();
}
