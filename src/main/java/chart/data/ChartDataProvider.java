package chart.data;

import com.github.mikephil.charting.components.YAxis;

import f5.g_2;
import x4.c_2;

public interface ChartDataProvider extends ChartDataSource {
    /**
     * Redeclares getData with a narrower, covariant return type for all providers.
     */
    c_2 getData();
    g_2 getTransformer(YAxis.AxisDependency axis);
    boolean isInverted(YAxis.AxisDependency axis);

    float getLowestVisibleX();
    float getHighestVisibleX();
}
