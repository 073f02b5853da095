/*
 * Paints soft shadow pieces for rounded shapes, using gradients built from one base color at alpha
 * 68, 20 and 0 out of 255. drawCorner fills an arc with a radial gradient, and drawEdge fills a
 * rectangle with a vertical linear gradient. Both apply the caller's matrix between save and
 * restore. The color and stop arrays are static, so all instances share them and each call
 * rewrites them.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * 圆角阴影绘制
 *
 */

public class ShadowDrawer {

    private final Path arcPath = new Path();

    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[]{0.0f, .5f, 1f};
    // Stops anchored to 0,radius
    private static final int[] radialColors = new int[4];
    private static final float[] radialStops = new float[]{0.0f, 0f, .5f, 1f};

    private final Paint radialPaint;
    private final Paint linearPaint;
    private final Paint shadowPaint;

    private Paint clipPaint = new Paint();
    private int lightColor;
    private int darkColor;
    private int midColor;

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int baseColor){
        super();
        shadowPaint = new Paint();
        setBaseColor(baseColor);
        clipPaint.setColor(0x0);
        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        linearPaint = new Paint(radialPaint);
    }

    /**
     * With a sweep of zero or more, the area inside cornerBounds is clipped out and the bounds are
     * grown outward by the elevation, so the shadow rings the corner from dark to light. A
     * negative sweep skips the clip and the growth and runs the colors light to dark. The passed
     * RectF is modified.
     */
    public void drawCorner(Canvas canvas, Matrix matrix, RectF cornerBounds, int shadowElevation, float startAngle, float sweepAngle){
        final boolean drawInverseArc = sweepAngle < 0f;
        final Path arcToDraw = arcPath;
        if(drawInverseArc){
            radialColors[0] = 0;
            radialColors[1] = lightColor;
            radialColors[2] = midColor;
            radialColors[3] = darkColor;
        }else{
            arcToDraw.rewind();
            arcToDraw.moveTo(cornerBounds.centerX(), cornerBounds.centerY());
            arcToDraw.arcTo(cornerBounds, startAngle, sweepAngle);
            arcToDraw.close();

            float inset = -shadowElevation;
            cornerBounds.inset(inset, inset);
            radialColors[0]= 0;
            radialColors[1]= darkColor;
            radialColors[2]= midColor;
            radialColors[3]= lightColor;
        }

        final float radius = cornerBounds.width() / 2f;
        // A zero radius would make RadialGradient throw and would also divide by zero below.
        if (radius <= 0) {
            return;
        }
        // Example: bounds 40 wide after growing, with elevation 4, give a radius of 20 and a ratio
        // of 0.8. The stops become 0, 0.8, 0.9 and 1, so the shadow band fills the outer fifth of
        // the radius, with the mid color halfway across it.
        final float radiusRatio = 1f - ((float)shadowElevation / radius);
        radialStops[1] = radiusRatio;
        radialStops[2] = radiusRatio + ((1f - radiusRatio) / 2f);
        final Shader cornerShader = new RadialGradient(
                cornerBounds.centerX(),
                cornerBounds.centerY(),
                radius,
                radialColors,
                radialStops,
                Shader.TileMode.CLAMP);
        radialPaint.setShader(cornerShader);

        canvas.save();
        canvas.concat(matrix);
        // The gradient is circular, so the canvas is stretched vertically by height over width to
        // fit it to bounds that are not square.
        canvas.scale(1f, cornerBounds.height()/ cornerBounds.width());
        if (!drawInverseArc) {
            canvas.clipPath(arcToDraw, Region.Op.DIFFERENCE);
            canvas.drawPath(arcToDraw, clipPaint);
        }

        canvas.drawArc(cornerBounds, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF edgeBounds, int shadowElevation){
        // Moves the top up by the elevation and keeps the bottom where it was. Top 10 and bottom
        // 10 with elevation 4 become 6 to 10, shaded light at the top and dark at the bottom. The
        // passed RectF is modified.
        edgeBounds.bottom += shadowElevation;
        edgeBounds.offset(0, -shadowElevation);
        linearColors[0] = lightColor;
        linearColors[1] = midColor;
        linearColors[2] = darkColor;

        final Shader linearShader = new LinearGradient(
                edgeBounds.left, edgeBounds.top, edgeBounds.left, edgeBounds.bottom,
                linearColors, linearStops, Shader.TileMode.CLAMP);
        linearPaint.setShader(linearShader);

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(edgeBounds, linearPaint);
        canvas.restore();
    }

    public Paint getPaint(){
        return shadowPaint;
    }

    /**
     * Also sets the paint returned by getPaint to the dark color.
     */
    public void setBaseColor(int baseColor){
        this.darkColor = ColorUtils.setAlphaComponent(baseColor, 68);
        this.midColor = ColorUtils.setAlphaComponent(baseColor, 20);
        this.lightColor = ColorUtils.setAlphaComponent(baseColor, 0);
        shadowPaint.setColor(darkColor);
    }
}
