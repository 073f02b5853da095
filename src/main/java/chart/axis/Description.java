package chart.axis;

import android.graphics.Paint;

import utils.TextRenderer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Chart description text. Its default size is smaller than an axis label's.
 */
public class Description extends AxisBase {

    /**
     * the text used in the description
     */
    private String text = "Description Label";

    /**
     * the custom text alignment of the Description text, default RIGHT
     */
    private Paint.Align textAlign = Paint.Align.RIGHT;

    private TextRenderer textRenderer;

    /**
     * Replaces the base default of 10 with 8 dp, stored in pixels.
     */
    public Description() {
        this.textSize = Utils.convertDpToPixel(8f);
    }

    /** Returns the textRenderer object */
    public TextRenderer getTextRenderer() { return textRenderer; }

    /** returns the description text */
    public String getText() {
        return text;
    }

    /**
     * Returns the custom text alignment of the Description text.
     */
    public Paint.Align getTextAlign() {
        return textAlign;
    }
}
