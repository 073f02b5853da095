/*
 * Builds one DecimalFormat from the decimal count and uses it for every label, ignoring the axis
 * argument.
 */
package formatter;

import chart.axis.AxisBase;

import java.text.DecimalFormat;

/**
 * Labels an axis entry with a fixed number of decimals and thousands separators, e.g. 2 decimals
 * give "1,234.50".
 */
public class DefaultAxisValueFormatter implements AxisValueFormatter {
    private final DecimalFormat format;
    /**
     * Kept only to report through getDecimals; the pattern already encodes it.
     */
    private final int decimals;

    public DefaultAxisValueFormatter(int decimals) {
        this.decimals = decimals;
        // With 0 or fewer decimals no point is added, so 1234.5 prints as "1,234" (DecimalFormat
        // rounds half-even).
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        format = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return format.format(value);
    }

    public int getDecimals() {
        return decimals;
    }
}
