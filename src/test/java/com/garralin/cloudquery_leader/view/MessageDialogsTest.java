/*
 * Checks the app's message dialogs and action sheet inside a Robolectric activity. Each dialog is
 * built with a title and message, shown, and then its views are found by id to check visibility
 * and text and to press buttons. Clicks land in the clicks list, whose contents and order are
 * asserted. clickText walks a window's view tree to click an item by its visible text.
 */
package com.garralin.cloudquery_leader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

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
public class MessageDialogsTest {

    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void highlightDialogHandsItselfToItsListener() {
        final HighlightMessageDialog dialog = new HighlightMessageDialog(activity, "提示", "确定删除吗？", 2);
        dialog.setButtonTexts("取消", "删除");
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog d) {
                // The callback receives the very dialog that was shown.
                assertSame(dialog, d);
                clicks.add("positive");
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog d) {
                clicks.add("negative");
            }
        });
        dialog.show();
        // setButtonTexts takes the negative label first and the positive second, so the ok button
        // shows 删除.
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.dlg_logoff_btn_ok)).getText().toString());
        dialog.findViewById(R.id.dlg_logoff_btn_ok).performClick();
        dialog.findViewById(R.id.dlg_logoff_btn_cancel).performClick();
        // Positive is recorded before negative, matching the click order.
        assertEquals("[positive, negative]", clicks.toString());
    }

    @Test
    public void typedTwoButtonDialogHidesNullButtonAndTitle() {
        // A null title is passed, which the checks below expect to hide the title view.
        SimpleMessageDialog dialog = new SimpleMessageDialog(activity, "已提交", null, 2);
        // A null negative label hides the cancel button, leaving only 确认.
        dialog.setButtonTexts(null, "确认");
        dialog.setListener(new SimpleMessageDialog.SimpleDialogListener() {
            @Override
            public void onPositiveClick(SimpleMessageDialog d) {
                clicks.add("ok");
            }

            @Override
            public void onNegativeClick(SimpleMessageDialog d) {
                clicks.add("cancel");
            }
        });
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_logoff_btn_cancel).getVisibility());
        assertEquals("已提交", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // Only the ok click is recorded, since cancel is hidden.
        assertEquals("[ok]", clicks.toString());
    }

    @Test
    public void threeArgumentTwoButtonDialogReportsLeftAndRight() {
        TwoButtonDialog dialog = new TwoButtonDialog(activity, "异常通知", "请稍后重试");
        dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                clicks.add("left");
            }

            @Override
            public void onRightButtonClick() {
                clicks.add("right");
            }
        });
        dialog.show();
        // Setting an empty left label after show hides that button rather than showing a blank
        // one.
        dialog.setLeftButtonText("");
        assertEquals(View.GONE, dialog.findViewById(R.id.dlg_btn_left).getVisibility());
        dialog.findViewById(R.id.dlg_btn_right).performClick();
        assertEquals("[right]", clicks.toString());
    }

    @Test
    public void highlightDialogWithoutTitleShowsItsMessage() {
        // A null title hides the title view even with a highlight added.
        HighlightMessageDialog dialog = new HighlightMessageDialog(activity, null, "确定删除吗？", 3);
        dialog.addHighlightText("删除");
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        // toString drops any spans, so the highlight on 删除 does not affect the text comparison.
        assertEquals("确定删除吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void threeArgumentTwoButtonDialogTakesAWidthRatio() {
        TwoButtonDialog dialog = new TwoButtonDialog(activity, "异常通知", "请稍后重试");
        dialog.show();
        dialog.setWidthRatio(0.5);
        // A ratio of 0.5 must give half the display width; the expected value uses integer
        // division, so an odd width rounds down.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth() / 2,
                dialog.getWindow().getAttributes().width);
    }

    @Test
    public void tipDialogMapsButtonsToCancelAndConfirm() {
        // TipDialog takes the message before the title, so the title view shows the second
        // argument.
        TipDialog dialog = new TipDialog(activity, "有超过10个图斑未提交", "成果提交提醒", 2);
        dialog.setButtonText(null, "立即提交");
        dialog.setOnDialogClickListener(new TipDialog.OnDialogClickListener() {
            @Override
            public void onCancelClick(TipDialog d) {
                clicks.add("cancel");
            }

            @Override
            public void onConfirmClick(TipDialog d) {
                clicks.add("confirm");
            }
        });
        dialog.show();
        assertEquals("成果提交提醒", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.dlg_logoff_btn_ok).performClick();
        assertEquals("[confirm]", clicks.toString());
    }

    @Test
    public void actionSheetHandsTheClickedItemAndCloses() {
        // create and setCancelable both return the sheet, so the calls chain.
        ActionSheetDialog sheet = new ActionSheetDialog(activity).create().setCancelable(true);
        final ActionSheetDialog.SheetItem[] got = new ActionSheetDialog.SheetItem[1];
        ActionSheetDialog.ItemClickListener listener = new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog.SheetItem item) {
                got[0] = item;
            }
        };
        sheet.setTitle("选择建设类型");
        sheet.addItem("新建", 1, ActionSheetDialog.SheetItemColor.Blue, listener);
        sheet.addItem("改建", 2, ActionSheetDialog.SheetItemColor.Blue, listener);
        sheet.show();
        // The window that was shown is taken from ShadowDialog and searched for the item text.
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(shown.getWindow().getDecorView(), "改建");
        // Each item carries the code given to addItem, so 改建 reports 2 together with its text.
        assertEquals(2, got[0].code);
        assertEquals("改建", got[0].text);
        // Clicking an item also dismisses the sheet.
        assertEquals(false, shown.isShowing());
    }

    /**
     * Depth-first search that clicks the first TextView whose text equals text and returns
     * performClick's result; a match with no click listener returns false, so the search moves on
     * to the next sibling.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
