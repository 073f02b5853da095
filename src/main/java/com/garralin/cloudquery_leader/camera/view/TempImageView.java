/*
 * An ImageView that shows itself while an animation runs and hides itself when the animation ends.
 * At the end it passes its current bitmap and the endFlag set beforehand to the CaptureListener.
 * Callers can start a given Animation, or let the view load one from the resource ID read from the
 * layout or set through setAnimResIdAndPlay. Whichever route is used, this view is registered as
 * the animation listener, so the visibility changes and the end callback always happen.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.R;

public class TempImageView extends ImageView implements Animation.AnimationListener {

    private boolean endFlag;
    private CameraContainer.CaptureListener listener;
    /**
     * -1 means no default animation, and then starting with null does nothing.
     */
    private int animResId = -1; // 动画资源ID

    public void setEndFlag(boolean endFlag) {
        this.endFlag = endFlag;
    }

    public TempImageView(Context context, AttributeSet att) {
        super(context, att);

        TypedArray ta = context.obtainStyledAttributes(att, R.styleable.TempImageView);
        // Index 0 is the first attribute of the TempImageView styleable. It falls back to -1 when
        // the layout does not set it.
        animResId = ta.getResourceId(0, -1);
        ta.recycle();
    }

    /**
     * 开始动画
     */
    public void playAnimation() {
        // Null makes startAnimation fall back to the animation loaded from animResId.
        this.startAnimation(null);
    }

    /**
     * @param resId 设置动画资源ID，并播放动画
     */
    public void setAnimResIdAndPlay(int resId) {
        animResId = resId;
        playAnimation();
    }

    /**
     * 动画监听器start
     */
    @Override
    public void onAnimationStart(Animation animation) {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * 动画监听器end
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is hidden before the listener is told, so the listener finds it already gone.
        this.setVisibility(View.GONE);
        Bitmap bitmap = null;
        Drawable drawable = this.getDrawable();
        // If the drawable is missing or is not a bitmap drawable, the listener receives a null
        // bitmap.
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        if (listener != null) {
            listener.onAnimtionEnd(bitmap, endFlag);
        }
    }

    /**
     * 动画监听器repeat
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    public void setListener(CameraContainer.CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * 播放自定义动画
     */
    @Override
    public void startAnimation(Animation animation) {
        // 如果有自定义动画，用自定义动画
        if (animation != null) {
            animation.setAnimationListener(this);
            super.startAnimation(animation);
        } else if (animResId != -1) {// 用默认动画
            animation = AnimationUtils.loadAnimation(this.getContext(), animResId);
            animation.setAnimationListener(this);
            super.startAnimation(animation);
        }
    }
}
