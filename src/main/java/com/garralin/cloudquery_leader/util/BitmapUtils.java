package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

/**
 * Bitmap composition for the shared analysis pictures.
 */
public class BitmapUtils {

    /**
     * Stacks bottom under top. isBaseMax: both are scaled to the wider one's width; else to the
     * narrower one's. A null part gives the other one back.
     */
    public static Bitmap mergeBitmap_TB(Bitmap top, Bitmap bottom, boolean isBaseMax) {
        if (top == null) {
            return bottom;
        }
        if (bottom == null) {
            return top;
        }
        int width = isBaseMax ? Math.max(top.getWidth(), bottom.getWidth()) : Math.min(top.getWidth(), bottom.getWidth());
        Bitmap t = scaleToWidth(top, width);
        Bitmap b = scaleToWidth(bottom, width);
        Bitmap result = Bitmap.createBitmap(width, t.getHeight() + b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(t, 0, 0, null);
        canvas.drawBitmap(b, 0, t.getHeight(), null);
        return result;
    }

    private static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap.getWidth() == width || bitmap.getWidth() == 0) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A width x height frame drawn from a corner piece (top left as drawn; the other corners are
     * it turned) and an edge piece (the left edge as drawn, repeated along each side).
     */
    public static Bitmap combinateFrame(Context context, int width, int height, int cornerResId, int edgeResId) {
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Bitmap corner = BitmapFactory.decodeResource(context.getResources(), cornerResId);
        Bitmap edge = BitmapFactory.decodeResource(context.getResources(), edgeResId);
        if (edge != null && edge.getWidth() > 0 && edge.getHeight() > 0) {
            Bitmap topEdge = rotate(edge, 90);
            for (int y = 0; y < height; y += edge.getHeight()) {
                canvas.drawBitmap(edge, 0, y, null);
                canvas.drawBitmap(rotate(edge, 180), width - edge.getWidth(), y, null);
            }
            for (int x = 0; x < width; x += topEdge.getWidth()) {
                canvas.drawBitmap(topEdge, x, 0, null);
                canvas.drawBitmap(rotate(edge, 270), x, height - topEdge.getHeight(), null);
            }
        }
        if (corner != null) {
            canvas.drawBitmap(corner, 0, 0, null);
            canvas.drawBitmap(rotate(corner, 90), width - corner.getHeight(), 0, null);
            canvas.drawBitmap(rotate(corner, 180), width - corner.getWidth(), height - corner.getHeight(), null);
            canvas.drawBitmap(rotate(corner, 270), 0, height - corner.getWidth(), null);
        }
        return result;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A copy of the bitmap drawn at the given opacity in percent (0-100); transparent pixels stay
     * transparent.
     */
    public static Bitmap setAlpha(Bitmap source, int percent) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] argb = new int[width * height];
        source.getPixels(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++) {
            int alpha = Color.alpha(argb[i]) * percent / 100;
            argb[i] = (alpha << 24) | (argb[i] & 0x00FFFFFF);
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
