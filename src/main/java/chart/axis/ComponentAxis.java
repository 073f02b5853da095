package chart.axis;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.LimitLine;

import com.github.mikephil.charting.utils.Utils;
import formatter.AxisValueFormatter;
import formatter.DefaultAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for chart axes. The bounds are either set by the caller or derived from data in
 * calculate(), and the custom flags decide which.
 */
public abstract class ComponentAxis extends AxisBase {

    /** the formatter used to customly format the entries */
    protected AxisValueFormatter formatter;

    /** the number of decimal digits this axis should use */
    public int decimals;

    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;

    /** array of all entry values of this axis */
    public float[] entries = new float[] {};

    /** array of all centered entry values of this axis */
    public float[] centeredEntries = new float[] {};

    /**
     * the number of label entries the axis should have, default 6
     */
    private int labelCount = 6;

    /**
     * the minimum interval between axis values
     */
    protected float granularity = 1f;

    /**
     * when true, axis labels are controlled by the `granularity` property
     */
    protected boolean granularityEnabled = false;

    /**
     * if true, the set number of y-labels will be forced
     */
    protected boolean forceLabels = false;

    protected boolean drawLabels = true;
    protected boolean drawGridLines = true;
    protected boolean drawTopLabels = true;
    protected boolean centerAxisLabels = false;

    private DashPathEffect gridDashEffect = null;

    private DashPathEffect axisDashEffect = null;

    protected List<LimitLine> limitLines;

    /**
     * whether the axis is inverted
     */
    protected boolean inverted = false;

    /** flag that indicates if the axis is custom or not */
    protected boolean axisMinCustom = false;
    protected boolean axisMaxCustom = false;

    /**
     * don't touch this direcly, use setter
     *
     * @see #setSpaceMin
     */
    protected float spaceMin = 0f;
    /**
     * don't touch this direcly, use setter
     *
     * @see #setSpaceMax
     */
    protected float spaceMax = 0f;

    /**
     * maximum value for this axis
     */
    public float axisMaximum = 0f;

    /**
     * minimum value for this axis
     */
    public float axisMinimum = 0f;

    /**
     * the total range of values this axis covers
     */
    public float axisRange = 0f;

    /**
     * The defaults are given in dp and stored in pixels, replacing the raw defaults from AxisBase.
     */
    public ComponentAxis() {
        this.textSize = Utils.convertDpToPixel(10f);
        this.xOffset = Utils.convertDpToPixel(5f);
        this.yOffset = Utils.convertDpToPixel(5f);
        this.limitLines = new ArrayList<>();
    }

    public boolean isDrawLabels() {
        return drawLabels;
    }

    /** returns true if drawing the top labels is enabled */
    public boolean isDrawTopLabels() {
        return drawTopLabels;
    }

    /** returns true if the axis is inverted */
    public boolean isInverted() {
        return inverted;
    }

    /** returns true if forcing the labels is enabled */
    public boolean isForceLabels() {
        return forceLabels;
    }

    /** returns the granularityEnabled */
    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    /** sets a maximum axis value */
    public void setAxisMaximum(float max) {
        // axisRange uses the current axisMinimum, which may still be a stale value; calculate()
        // recomputes the range from both bounds.
        this.axisMaxCustom = true;
        this.axisMaximum = max;
        this.axisRange = Math.abs(max - axisMinimum);
    }

    /** sets a minimum axis value */
    public void setAxisMinimum(float min) {
        // Once this flag is set, calculate() uses this minimum instead of the data minimum, and
        // spaceMin no longer applies.
        this.axisMinCustom = true;
        this.axisMinimum = min;
        this.axisRange = Math.abs(axisMaximum - min);
    }

    /** set this to true to enable drawing the labels of this axis */
    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    /** sets the granularity of the axis (no smaller intervals should be possible than the set value) */
    public void setGranularity(float granularity) {
        // Setting any granularity also turns it on.
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    /**
     * sets the number of labels of this axis, clamped to the range 2-25.
     * disables forcing the label count.
     *
     * @param count - number of labels
     */
    public void setLabelCount(int count) {

        // Values outside the range are clamped, for example 30 becomes 25 and 0 becomes 2. Each
        // call also clears forceLabels.
        if (count > 25) {
            count = 25;
        } else if (count < 2) {
            count = 2;
        }
        this.labelCount = count;
        this.forceLabels = false;
    }

    /**
     * sets the space added above the data maximum when the maximum is not custom
     */
    public void setSpaceMax(float percent) {
        // The value is added to the data maximum unchanged, in axis units. For example, dataMax
        // 100 with 10 gives 110.
        this.spaceMax = percent;
    }

    /**
     * sets the space subtracted below the data minimum when the minimum is not custom
     */
    public void setSpaceMin(float percent) {
        // The value is subtracted from the data minimum unchanged, so dataMin 0 with 5 gives -5.
        this.spaceMin = percent;
    }

    /** the formatter used to customly format the entries */
    public void setValueFormatter(AxisValueFormatter f) {
        // A null formatter falls back to a default formatter built from the current decimals.
        if (f == null) {
            formatter = new DefaultAxisValueFormatter(decimals);
        } else {
            formatter = f;
        }
    }

    /**
     * Calculates the minimum, maximum and range of the axis with
     * the given minimum and maximum values from the chart data.
     *
     * @param dataMin the min value according to chart data
     * @param dataMax the max value according to chart data
     */
    public void calculate(float dataMin, float dataMax) {

        // With no custom bounds and no spacing, data 3..7 gives axisMinimum 3, axisMaximum 7 and
        // axisRange 4.
        float min = dataMin;
        float max = dataMax;

        // if custom, use value as is, else use data value
        if (axisMinCustom) {
            min = this.axisMinimum;
        } else {
            min -= spaceMin;
        }

        // if custom, use value as is, else use data value
        if (axisMaxCustom) {
            max = axisMaximum;
        } else {
            max += spaceMax;
        }

        // Equal bounds are widened by 1 on each side, even custom ones. For example, 5..5 becomes
        // 4..6 with range 2, so the range is never zero.
        float range = Math.abs(max - min);

        // in case all values are equal
        if (range == 0f) {
            max = max + 1f;
            min = min - 1f;
        }

        // The stored bounds can differ from the custom values passed in, because of the widening
        // above.
        this.axisMinimum = min;
        this.axisMaximum = max;

        // actual range
        this.axisRange = Math.abs(max - min);
    }
    
    /**
     * Returns the axis line color
     */
    public int getAxisLineColor() { return axisLineColor; }
    
    /**
     * Returns the DashPathEffect that is set for grid lines
     */
    public DashPathEffect getGridDashPathEffect() { return gridDashEffect; }

    public float getAxisLineWidth() { return axisLineWidth; }

    /**
     * Returns the formatted label at the specified index. This will either
     * use the auto-formatter or the custom formatter (via setValueFormatter(...)).
     * @param index
     * @return
     */
    public String getFormattedLabel(int index) {
        // An out-of-range index yields an empty label rather than an exception.
        if (index < 0 || index >= entries.length) {
            return "";
        } else {
            return getValueFormatter().getFormattedValue(entries[index], this);
        }
    }

    public float getGranularity() {
        return granularity;
    }

    public int getGridColor() {
        return gridColor;
    }
    
    /**
     * Returns the DashPathEffect that is set for axis lines
     */
    public DashPathEffect getAxisDashPathEffect() { return axisDashEffect; }
    
    public float getGridLineWidth() { return gridLineWidth; }

    public int getLabelCount() { return labelCount; }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public String getLongestLabel() {
        // Labels are compared by character count, and the first of equally long labels is kept.
        // The result is "" when there are no entries.
        String longest = "";
        for (int i = 0; i < entries.length; i++) {
            final String text = getFormattedLabel(i);
            if (text != null && longest.length() < text.length()) {
                longest = text;
            }
        }
        return longest;
    }

    /**
     * @return the formatter used for formatting the axis labels
     */
    public AxisValueFormatter getValueFormatter() {

        // A default formatter is rebuilt whenever decimals has changed since it was created. A
        // custom formatter is returned unchanged.
        if (formatter == null || (formatter instanceof DefaultAxisValueFormatter
                && ((DefaultAxisValueFormatter) formatter).getDecimals() != decimals)) {
            formatter = new DefaultAxisValueFormatter(decimals);
        }

        return formatter;
    }

    /**
     * Returns true if centering the axis labels is enabled
     */
    public boolean isCenterLabelsEnabled() {
        // Labels are centered only when the flag is set and labelCountCenter is positive.
        return centerAxisLabels && labelCountCenter > 0;
    }

    /**
     * returns true if drawing gridlines is enabled for this axis
     */
    public boolean isDrawGridLines() { return drawGridLines; }

    /**
     * the number of entries; labels are only centered when it is positive
     */
    public int labelCountCenter;

}
