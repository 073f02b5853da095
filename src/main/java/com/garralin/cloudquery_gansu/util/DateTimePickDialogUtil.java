/*
 * Shows a date-only picker dialog and hands the formatted choice to an ISelCallback when
 * confirmed. dateTimePicKDialog inflates the layout and widens each picker column. It then calls
 * init to seed the picker from initDateTime and register this object as listener, and builds and
 * shows the dialog. onDateChanged keeps dateTime current by reading the datePicker field, and the
 * confirm button passes that value on. The callback is read at click time, so setSelCallback may
 * be called before or after showing.
 */
package com.garralin.cloudquery_gansu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.garralin.cloudquery_gansu.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;
    private AlertDialog alertDialog;
    private String dateTime;
    private String initDateTime;
    private Activity activity;
    /**
     * When null, confirming only closes the dialog.
     */
    private ISelCallback selCallback;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;

	}

    private void canCloseDialog(DialogInterface dialogInterface, boolean ok ){
        try {
            Field field = dialogInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过反射设置mShowing，控制点击按钮后对话框是否关闭
            field.set(dialogInterface, ok);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> result = new ArrayList<NumberPicker>();
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    result.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> childResult = findNumberPicker((LinearLayout) child);
                    if (childResult.size() > 0) {
                        return childResult;
                    }
                }
            }
        }
        return result;
    }

	/**
	 * Parsing goes through TimeUtil.dateToStampData with its own format, not a formatter held
	 * here; a ParseException propagates to init.
	 */
	private Calendar getCalendarByInintData(String initData) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		Date date=new Date(TimeUtil.dateToStampData(initData));
		calendar.setTime(date);
		return calendar;
	}

	private void resizeNumberPicker(NumberPicker np, float dp) {
		// With the 58 dp used below, each column takes 68 dp including its two 5 dp margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, dp), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dip2px(activity, 5), 0, DensityUtil.dip2px(activity, 5), 0);
		np.setLayoutParams(params);
	}

	private void resizePikcer(FrameLayout tp, float dp) {
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			resizeNumberPicker(np, dp);
		}
	}

    /**
     * "index" (any case) uses the first match and anything else the last; "front" returns the text
     * before the match and anything else the text after it; no match gives "". Only one character
     * after the match start is skipped, so ("a::b","::","index","behind") gives ":b" while
     * ("a-b","-","index","behind") gives "b".
     */
    public static String spliteString(String srcStr, String pattern,
                                      String indexOfOrLastIndexOf, String frontOrBehind) {
        String result = "";
        int loc = -1;
        if (indexOfOrLastIndexOf.equalsIgnoreCase("index")){
            loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
        }else{
            loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
        }
        if (frontOrBehind.equalsIgnoreCase("front")){
            if(loc != -1)
                result = srcStr.substring(0, loc); // 截取子串
        }else{
            if(loc != -1)
                result = srcStr.substring(loc+1, srcStr.length()); // 截取子串
        }

        return result;
    }

	/**
	 * 弹出日期时间选择器
	 */
	public AlertDialog dateTimePicKDialog() {
		LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
		// The layout root must be a RelativeLayout or the cast throws.
		RelativeLayout dateTimeLayout = (RelativeLayout) inflater.inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        resizePikcer(datePicker, 58);
		init(datePicker);

		alertDialog = new AlertDialog.Builder(activity)
				.setView(dateTimeLayout)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel closes the dialog without calling the callback.
						canCloseDialog(dialog, true);
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirm passes dateTime on only when a callback is set, then closes the
                        // dialog.
                        if (selCallback != null)
						    selCallback.onSelCallback(dateTime);

						canCloseDialog(dialog, true);
					}
				}).show();

        alertDialog.getWindow().setBackgroundDrawableResource(R.color.whitef5);
		// Button lookups and styling follow show(), because AlertDialog creates its buttons only
		// once shown.
		Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE); // 获取取消按钮 ;
		Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE); // 获取确定按钮 ;
		Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL); // 获取中性按钮 ;
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		negativeButton.setTextColor(activity.getResources().getColor(R.color.blue));
		positiveButton.setTextColor(0xff434343);
		neutralButton.setTextColor(0xff434343);

		// Fills dateTime for the starting date; passing null is fine because onDateChanged reads
		// the datePicker field, not its view argument.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}

	public void init(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		// A null or empty initDateTime is replaced with the current time from
		// TimeUtil.stampToDateDa; a parse failure leaves the picker at today.
		if(!(null == initDateTime || "".equals(initDateTime))){
			try {
				calendar = getCalendarByInintData(initDateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			initDateTime = TimeUtil.stampToDateDa(System.currentTimeMillis());
		}
		// Calendar.MONTH is zero-based, matching DatePicker; passing this registers the date
		// listener.
		datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),this);

	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// 获得日历实例
		Calendar calendar = Calendar.getInstance();

		// Only year, month and day are set, so the time-of-day fields keep their values from when
		// getInstance ran; the text comes from the formatter returned by TimeUtil.getSdfData.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		dateTime = TimeUtil.getSdfData().format(calendar.getTime());
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Recomputes the date text the same way onDateChanged does.
		onDateChanged(null, 0, 0, 0);
	}

    public void setSelCallback(ISelCallback _selCallback)
    {
        selCallback = _selCallback;
    }

    /**
     * Receives the formatted date text when the user confirms.
     */
    public interface ISelCallback {
        void onSelCallback(String szSel);
    }
}
