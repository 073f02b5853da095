/*
 * Caps a RecyclerView's height at a value read from its XML attributes while still letting it
 * shrink to fit fewer items. The two attribute-taking constructors read the cap once through
 * initialize, and onMeasure applies it on every measure pass.
 */
package com.garralin.cloudquery_leader.workmate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;

public class MaxHeightRecyclerView extends RecyclerView{
    /**
     * Cap in pixels; zero or negative means no cap, which is the case for the context-only
     * constructor since it never calls initialize.
     */
    private int mMaxHeight;

    public MaxHeightRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attr) {
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.MaxHeightRecyclerView);
        // Reads the first attribute of the MaxHeightRecyclerView styleable, falling back to the
        // current value of 0; getLayoutDimension can also yield negative match_parent or
        // wrap_content codes, which onMeasure then ignores.
        mMaxHeight = a.getLayoutDimension(0, mMaxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With a cap of 300 px and a parent offering 800, the spec becomes AT_MOST 300, so ten
        // items stop at 300 px while two short items measure smaller.
        if (mMaxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(
                    mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

}
