/*
 * Drives selection widgets on a Robolectric activity: the selected index and click reporting of
 * SegmentControl, WheelView's change events and index bounds, GwEditText's touch handling near its
 * right edge, and SelectAdapter's lookup by value.
 */
package com.garralin.cloudquery_leader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.widget.OnWheelChangedListener;
import com.garralin.cloudquery_leader.widget.WheelView;
import com.garralin.cloudquery_leader.widget.adapters.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectionViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void segmentClickSelectsAndReportsItsIndexUnlessDisabled() {
        SegmentControl control = new SegmentControl(activity);
        control.setText("专题列表", "下载管理");
        final List<Integer> clicked = new ArrayList<>();
        control.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int index) {
                clicked.add(index);
            }
        });
        // Child 1 is the second segment, 下载管理; clicking it selects it and reports index 1.
        control.getChildAt(1).performClick();
        assertEquals(1, control.getSelectedIndex());
        assertTrue(control.getChildAt(1).isSelected());
        // With clickable false, a click on segment 0 neither reports an index nor moves the
        // selection.
        control.setClickable(false);
        control.getChildAt(0).performClick();
        assertEquals("[1]", clicked.toString());
        assertEquals(1, control.getSelectedIndex());
    }

    @Test
    public void wheelReportsChangesAndIgnoresItemsOutOfRange() {
        WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[]{"甘肃", "青海", "宁夏"}));
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        wheel.setCurrentItem(2);
        // 5 and -1 lie outside the three items, so they are ignored without an event and the wheel
        // stays on 2.
        wheel.setCurrentItem(5);
        wheel.setCurrentItem(-1);
        assertEquals(2, wheel.getCurrentItem());
        // Only the move from 0 to 2 is reported.
        assertEquals("[0>2]", changes.toString());
    }

    @Test
    public void unfocusedFieldKeepsItsTextWhenTappedAtTheRight() {
        GwEditText field = new GwEditText(activity, null);
        field.setLayoutParams(new ViewGroup.LayoutParams(300, 60));
        field.setText("张掖");
        // Measuring, laying out and drawing at 300 by 60 gives the field a real size, so the down
        // event at x 290, 10 px from the right edge, lands inside it while the field is unfocused.
        field.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        field.layout(0, 0, 300, 60);
        field.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 290, 30, 0));
        assertEquals("张掖", field.getText().toString());
    }

    @Test
    public void selectAdapterSelectsByValue() {
        List<String> items = new ArrayList<>();
        items.add("一般");
        items.add("严重");
        SelectAdapter adapter = new SelectAdapter(items);
        adapter.setSelectedValue("严重");
        assertEquals(1, adapter.getSelectedPosition());
        // An unknown value resets the position to -1 rather than keeping the previous selection.
        adapter.setSelectedValue("不存在");
        assertEquals(-1, adapter.getSelectedPosition());
    }
}
