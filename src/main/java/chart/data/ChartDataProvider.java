/*
 * Common chart source: it narrows getData to the bar/line/scatter/candle/bubble data type and adds
 * a per-axis transformer, per-axis inversion and the visible X range.
 */
package chart.data;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;

public interface ChartDataProvider extends ChartDataSource {
    BarLineScatterCandleBubbleData getData();
    Transformer getTransformer(YAxis.AxisDependency axis);
    boolean isInverted(YAxis.AxisDependency axis);

    float getLowestVisibleX();
    float getHighestVisibleX();
}
