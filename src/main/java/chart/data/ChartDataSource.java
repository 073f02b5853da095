/*
 * Base chart source: the data, the maximum highlight distance and the maximum visible count.
 */
package chart.data;

import com.github.mikephil.charting.data.ChartData;

public interface ChartDataSource {
    ChartData getData();

    float getMaxHighlightDistance();
    int getMaxVisibleCount();
}
