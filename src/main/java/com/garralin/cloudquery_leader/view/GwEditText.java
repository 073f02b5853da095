/*
 * Text input that paints a clear icon at its right edge while enabled, focused and non-empty, and
 * empties itself when a press lands on that icon. Icon resource, size and offsets come from the
 * GwEditText styleable attributes at construction. Each onDraw recomputes the icon rectangle into
 * the shared clearBounds, and onTouchEvent hit-tests presses against it, so taps match the last
 * drawn layout. After clearing, an optional listener is told.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garralin.cloudquery_gansu.R;

public class GwEditText extends EditText {
    /**
     * Callback run after a press on the icon has emptied the text.
     */
    public interface OnClearListener {

        void OnClear();
    }
    private int clearIconRes = 0;
    private float iconWidth = 0;
    private float iconHeight = 0;
    private float paddingTop =0;
    private float paddingRight =0;
    /**
     * Written by every onDraw and read by isInClearArea; it stays all zeros until the first draw.
     */
    private Rect clearBounds;
    /**
     * Null means clearing happens without notification.
     */
    private OnClearListener clearListener =null;


    public GwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearBounds = new Rect();
        loadAttributes(context, attrs);
    }

    public GwEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearBounds = new Rect();
        loadAttributes(context, attrs);
    }

    /**
     * Reads attributes by index: 1 is the icon, 4 its width, 0 its height, 3 the top offset used
     * for multi-line input, 2 the right offset. Missing ones fall back to a 24dp square icon, 5dp
     * top and 0 right.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.garralin.cloudquery_gansu.R.styleable.GwEditText);
        if(typedArray!=null) {
            clearIconRes = typedArray.getResourceId(1, R.drawable.icon_clear_graybg);
            iconWidth = typedArray.getDimension(4,dpToPx(24));
            iconHeight = typedArray.getDimension(0,dpToPx(24));
            paddingTop = typedArray.getDimension(3,dpToPx(5));
            paddingRight = typedArray.getDimension(2,dpToPx(0));
            typedArray.recycle();
        }
    }

    /**
     * Uses clearBounds from the last onDraw, grown by 10dp on each side, with strict bounds. It
     * checks that the icon is visible: the view is enabled, focused and holds text.
     */
    private boolean isInClearArea(int x, int y) {

        if(!isEnabled() || getText().length() == 0 || !isFocused())
            return false;
        Rect inrect = new Rect();
        inrect.top = clearBounds.top - dpToPx(10);
        inrect.bottom = clearBounds.bottom + dpToPx(10);
        inrect.right = clearBounds.right + dpToPx(10);
        inrect.left = clearBounds.left - dpToPx(10);
        if (x > inrect.left && x < inrect.right && y > inrect.top && y < inrect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to nearest, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int screenWidth = this.getWidth();
        int screenHeight = this.getHeight();

        //定义画笔
        TextPaint paint = this.getPaint();
        //加载小图标
        Resources res = this.getResources();
        // The cast requires the icon resource to be a bitmap drawable.
        BitmapDrawable dr = (BitmapDrawable) res.getDrawable(clearIconRes);

        Bitmap bitmap = dr.getBitmap();
        // The icon sits flush against the right edge minus paddingRight, e.g. width 300 with a
        // 36px icon gives left 264 and right 300.
        clearBounds.right = (int) (screenWidth - paddingRight);
        clearBounds.left = (int) (clearBounds.right - iconWidth);
        // Only an input type carrying the multi-line flag pins the icon to the top.
        // Otherwise it is centred, e.g. a 48px height with a 24px icon gives top 12 and bottom 36.
        if((getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
            clearBounds.top =(int) paddingTop;
            clearBounds.bottom =(int) (clearBounds.top+iconHeight);
        }else {
            clearBounds.top = (int) (screenHeight / 2 - iconHeight / 2);
            clearBounds.bottom = (int) (screenHeight / 2 + iconHeight / 2);
        }
        if (this.getText().length() > 0 && isEnabled() && isFocused())//有内容，并且可编辑时
        {
            canvas.drawBitmap(bitmap, null, clearBounds, paint);
        }


        // The icon is painted first, so the text is drawn on top of it.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN :
                int touch_x = (int)event.getX();
                int touch_y = (int)event.getY();
                // With clearBounds left at 264 and density 2, presses count from x 245, since the
                // 20px margin and strict bounds exclude 244.
                if(isInClearArea(touch_x,touch_y))
                {
                    this.setText("");  //清空文字
                    invalidate();  //更新界面绘制
                    if(clearListener!=null)
                        clearListener.OnClear();
                }
                break;
            default:

                break;
        }
        // The press is still handed to EditText, so cursor and focus handling run even after a
        // clear.
        return super.onTouchEvent(event);
    }

    public void setOnClearListener(OnClearListener clearListener) {
        this.clearListener = clearListener;
    }
}
