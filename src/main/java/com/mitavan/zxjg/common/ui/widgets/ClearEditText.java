/*
 * An EditText that paints a clear icon at its right edge while it holds text, is enabled and has
 * focus, and empties the text when a press lands on or near that icon. onDraw recomputes the icon
 * rectangle from the view size and styled sizes and records whether it drew the icon. onTouchEvent
 * relies on that record, so presses only clear text when the icon was visible in the latest frame.
 */
package com.mitavan.zxjg.common.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import app.res.Defaults;
import app.res.Styleable;

/**
 * 带清除键的输入框
 */
public class ClearEditText extends AppCompatEditText {
    private Rect iconBounds = new Rect();
    private float iconWidth = 0.0f;
    private float iconHeight = 0.0f;
    private float iconMarginEnd = 0.0f;
    private float iconMarginTop = 0.0f;
    private int iconResId = 0;
    private boolean iconDrawn;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Icon size defaults to 24 dp square and both margins to 5 dp when the layout sets none.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, Styleable.STYLEABLE_CLEAR_EDIT_TEXT);
        if (t != null) {
            iconResId = t.getResourceId(0, Defaults.DEFAULT_ICON);
            iconWidth = t.getDimension(Styleable.ICON_WIDTH, dpToPx(24));
            iconHeight = t.getDimension(Styleable.ICON_HEIGHT, dpToPx(24));
            iconMarginTop = t.getDimension(Styleable.ICON_MARGIN_TOP, dpToPx(5));
            iconMarginEnd = t.getDimension(Styleable.ICON_MARGIN_END, dpToPx(5));
            t.recycle();
        }
    }


    /**
     * Grows the drawn rectangle by 10 dp on every side with strict bounds: at density 2 an icon
     * spanning x 400 to 448 accepts x from 381 to 467.
     */
    private boolean isTouchInsideIcon(int x, int y) {
        if (!isEnabled() || !iconDrawn) return false;

        Rect iconHitBox = new Rect();
        iconHitBox.top = iconBounds.top - dpToPx(10);
        iconHitBox.bottom = iconBounds.bottom + dpToPx(10);
        iconHitBox.left = iconBounds.left - dpToPx(10);
        iconHitBox.right = iconBounds.right + dpToPx(10);

        return x > iconHitBox.left && x <
                iconHitBox.right && y > iconHitBox.top && y < iconHitBox.bottom;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 24 dp at density 2.75 is 66.5,
     * giving 66.
     */
    public int dpToPx(float valueDp) {
        return (int) (valueDp * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        TextPaint textPaint = getPaint();

        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(iconResId);
        Bitmap iconBitmap = bitmapDrawable.getBitmap();

        iconBounds.right = (int) (width - iconMarginEnd);
        iconBounds.left = (int) (iconBounds.right - iconWidth);
        // An input type that includes the multi-line flag pins the icon to the top.
        // Otherwise it is centred: height 100 with icon 66 gives top 17, bottom 83.
        if ((getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            iconBounds.top = (int) iconMarginTop;
            iconBounds.bottom = (int) (iconBounds.top + iconHeight);
        }
        else {
            iconBounds.top = (int) (height / 2 - iconHeight / 2.0f);
            iconBounds.bottom = (int) (height / 2 + iconHeight / 2.0f);
        }

        // Reset each frame so a hidden icon stops catching touches.
        iconDrawn = false;
        CharSequence text = getText();
        if (text.length() > 0 && isEnabled() && isFocused()) {
            // Drawn before super.onDraw, so the text is painted over the icon.
            canvas.drawBitmap(iconBitmap, null, iconBounds, textPaint);
            iconDrawn = true;
        }
        super.onDraw(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (isTouchInsideIcon(x, y)) {
                // Clearing and invalidating redraws with empty text, which hides the icon, and the
                // press still goes on to super so the usual focus and cursor handling runs.
                setText("");
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnClearListener {

    }

    public void setOnClearListener(OnClearListener onClearListener) {
    }
}
