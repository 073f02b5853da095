package formatter;

import chart.axis.AxisBase;

/**
 * Turns an axis entry into its label text.
 */
public interface AxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
