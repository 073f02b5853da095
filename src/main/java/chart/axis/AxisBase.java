package chart.axis;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

/**
 * Base class of chart components such as axes and descriptions.
 */
public abstract class AxisBase {

    /** flag indicating if the component is enabled or not */
    protected boolean enabled = true;

    /**
     * the offset in pixels this component has on the x-axis
     */
    protected float xOffset = 5f;

    /**
     * the offset in pixels this component has on the y-axis
     */
    protected float yOffset = 5f;

    /**
     * A null value here means no typeface has been set on this component.
     */
    protected Typeface typeface = null;

    /**
     * the text size
     */
    protected float textSize = 10f;

    /**
     * the text color to use
     */
    protected int textColor = Color.BLACK;

    /**
     * Text size and offsets are returned in pixels, while the setters take dp.
     */
    public int getTextColor() { return textColor; }

    public float getTextSize() { return textSize; }

    public Typeface getTypeface() { return typeface; }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** sets the text color to use for the labels. Make sure to use
     * getResources().getColor(...) when using a color from the resources */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** sets the size of the label text in dp, clamped to 6-24. default 10f */
    public void setTextSize(float size) {
        // The size is clamped to 6..24 dp before conversion, so 30 is stored as 24 dp and 4 as 6
        // dp, both in pixels.
        if (size > 24f) {
            size = 24f;
        }
        if (size < 6f) {
            size = 6f;
        }

        this.textSize = Utils.convertDpToPixel(size);
    }

    /** sets the xOffset value in dp */
    public void setXOffset(float xOffset) {
        // The offset is converted from dp, so it reads back in pixels, not in the value passed.
        this.xOffset = Utils.convertDpToPixel(xOffset);
    }

    /** sets the yOffset value in dp */
    public void setYOffset(float yOffset) {
        this.yOffset = Utils.convertDpToPixel(yOffset);
    }

}
