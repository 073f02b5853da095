/*
 * Drawable that draws a rectangle with its own radius at each corner, as a fill, an outline or
 * both, using one Paint. The outline Path is rebuilt only in setBounds, from the saved bounds,
 * radii and stroke width, and draw just paints it, so the path exists only after bounds have been
 * set. setStrokeWidth rebuilds at once, while radius changes show only at the next setBounds. With
 * insetStroke the path moves in by half the stroke width so the outline stays inside the bounds.
 */
package com.garralin.cloudquery_leader.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 可以设置4个圆角半径的矩形Drawable
 */
public class RoundRectDrawable extends Drawable {

    /**
     * 左上角圆角半径
     */
    private int		topLeftRadius;

    /**
     * 右上角圆角半径
     */
    private int 		topRightRadius;

    /**
     * 左下角圆角半径
     */
    private int 		bottomLeftRadius;

    /**
     * 右下角圆角半径
     */
    private int 		bottomRightRadius;

    /**
     * 填充颜色
     */
    private int 		fillColor;

    /**
     * 边界颜色
     */
    private int 		strokeColor;

    /**
     * The last bounds passed to setBounds, before any inset, so setStrokeWidth can rebuild the
     * path with a new width.
     */
    private int		left;
    private int		top;
    private int		right;
    private int		bottom;

    /**
     * 边界的宽度
     */
    private int		strokeWidth	=	0;

    /**
     * 是否需要对边界内缩
     */
    private final boolean	insetStroke;

    /**
     * 画笔
     */
    private final Paint   paint;

    /**
     * 路径
     */
    private Path		path;

    /**
     * 构造函数 可以设置是否需要内缩
     *
     * @param radius       圆角半径
     * @param insetStroke 是否需要内缩
     */
    public RoundRectDrawable(int radius, boolean insetStroke) {
        // The outline defaults to cyan but is not drawn until setStrokeWidth sets a width above 0.
        this.strokeColor = Color.CYAN;
        setRadius(radius);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.insetStroke = insetStroke;
    }

    /**
     * 构造函数 圆角半径默认为0
     *
     * @param insetStroke 是否需要内缩
     */
    public RoundRectDrawable(boolean insetStroke) {
        this(0, insetStroke);
    }

    /**
     * 设置填充颜色
     *
     * @param fillColor 填充颜色
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * 设置半径
     *
     * @param radius 半径
     */
    public void setRadius(int radius) {
        this.bottomRightRadius = radius;
        this.bottomLeftRadius = radius;
        this.topRightRadius = radius;
        this.topLeftRadius = radius;
    }

    /**
     * 设置四个圆角半径
     *
     * @param topLeftRadius 左上圆角半径
     * @param topRightRadius 右上圆角半径
     * @param bottomLeftRadius 左下圆角半径
     * @param bottomRightRadius 右下圆角半径
     */
    public void setRadii(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
    }

    /**
     * 设置边界颜色
     *
     * @param strokeColor 边界颜色
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public void draw(Canvas canvas) {
        // fillColor starts at 0, which equals Color.TRANSPARENT, so nothing is filled until
        // setFillColor sets another color.
        if (fillColor != Color.TRANSPARENT) {
            paint.setColor(fillColor);
            paint.setStyle(Style.FILL);
            canvas.drawPath(path, paint);
        }

        // The outline is drawn after the fill on the same path, so it covers the fill's edge.
        // MITER joins keep the corners sharp where a radius is 0.
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Style.STROKE);
            paint.setStrokeJoin(Join.MITER);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 设置边宽度
     *
     * @param strokeWidth 边宽度
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Reapplies the saved bounds so the inset and the path use the new width at once.
        setBounds(left, top, right, bottom);
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The fields keep the bounds before the inset. Only the local parameters are shifted
        // below, so the inset is never applied twice.
        super.setBounds(left, top, right, bottom);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        if (insetStroke) {
            // Half the stroke width, using integer division. For example, a width of 5 gives an
            // offset of 2, so bounds (0,0,100,40) become (2,2,98,38), and the stroke, centered on
            // the path, stays within the original bounds.
            int offset = strokeWidth / 2;
            left += offset;
            top += offset;
            right -= offset;
            bottom -= offset;
        }
        // Traces clockwise from the top-left, with each corner arc placed in a 2r by 2r square in
        // its corner. For example, with radius 10 and bounds (0,0,100,40), the path starts at
        // (10,0), runs to (90,0), arcs through oval (80,0,100,20) from -90 to 0 degrees, ends at
        // (100,10), and continues down to (100,30).
        path = new Path();
        path.moveTo(left + topLeftRadius, top);
        path.lineTo(right - topRightRadius, top);
        // arcTo without forceMoveTo joins each arc to the current point with a straight line, so a
        // radius of 0 gives a square corner.
        path.arcTo(new RectF(right - topRightRadius * 2, top, right, top + topRightRadius * 2), -90, 90);
        path.lineTo(right, bottom - bottomRightRadius);
        path.arcTo(new RectF(right - bottomRightRadius * 2, bottom - bottomRightRadius * 2, right, bottom), 0, 90);
        path.lineTo(left + bottomLeftRadius, bottom);
        path.arcTo(new RectF(left, bottom - bottomLeftRadius * 2, left + bottomLeftRadius * 2, bottom), 90, 90);
        path.lineTo(left, top + topLeftRadius);
        path.arcTo(new RectF(left, top, left + topLeftRadius * 2, top + topLeftRadius * 2), 180, 90);
        path.close();
    }
}
