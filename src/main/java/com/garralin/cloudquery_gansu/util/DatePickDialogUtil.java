/*
 * Shows a date picker dialog, optionally with a time picker, and writes the chosen value into a
 * TextView. dateTimePicKDialog inflates the layout and narrows each picker column. It then calls
 * init, which seeds both pickers from initDateTime and registers this object as their listener,
 * and finally builds and shows the dialog. onDateChanged and onTimeChanged rebuild dateTime from
 * both pickers and copy it into the dialog title, so they need alertDialog to be assigned. The
 * setters for format, time visibility and date bounds are read during dateTimePicKDialog, so they
 * must be called before it.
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
import android.widget.TextView;
import android.widget.TimePicker;

import com.garralin.cloudquery_gansu.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class DatePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog alertDialog;
    /**
     * The same formatter parses initDateTime and formats dateTime, so a format passed to
     * setSimpleDateFormat must both read the initial text and produce the output. The default
     * keeps only the date, even when the time picker is shown.
     */
    private SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Holds the last formatted selection; the confirm button copies it into the TextView.
     */
    private String dateTime;
    private String initDateTime;
    private Activity activity;
    private boolean showTime=false;
    /**
     * -1 means no bound; any other value is passed to DatePicker in init as epoch milliseconds.
     */
    private long maxDate = -1;
    private long minDate = -1;

	public DatePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;

	}

	public void setShowTime(boolean showTime){
		this.showTime = showTime;
	}

	public void setSimpleDateFormat(SimpleDateFormat sdf){
		this.sdf = sdf;
	}

    /**
     * The field is looked up on the superclass of the runtime dialog class. Failures are only
     * printed, so the button then keeps AlertDialog's normal close-on-click.
     */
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

    /**
     * Searches direct children and nested LinearLayouts only; other containers are skipped. The
     * first nested LinearLayout that yields any NumberPicker is returned at once, dropping pickers
     * already collected at this level. So a picker laid out as LinearLayout[year, month, day]
     * yields exactly those three, and a null group gives an empty list.
     */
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
	 * Converts the text to epoch milliseconds through TimeUtil.dateToStamp with the current sdf; a
	 * ParseException propagates to init.
	 */
	private Calendar getCalendarByInintData(String initData) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		Date date=new Date(TimeUtil.dateToStamp(initData,sdf));
		calendar.setTime(date);
		return calendar;
	}

	private void resizeNumberPicker(NumberPicker np, float dp) {
		// With the 48 dp used below, each column takes 48 dp plus a 5 dp margin on each side, 58
		// dp in all; the height follows the content.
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
     * "index" (any case) uses the first match and anything else the last. "front" returns the text
     * before the match and anything else the text after it. No match gives "". The whole pattern
     * is skipped after the match, so ("a-b-c","-","index","front") gives "a", and
     * ("a::b","::","index","behind") gives "b".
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
                result = srcStr.substring(loc+pattern.length(), srcStr.length()); // 截取子串
        }

        return result;
    }

	/** 弹出日期时间选择器*/
	public AlertDialog dateTimePicKDialog(final TextView v) {
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewGroup dateTimeLayout = (ViewGroup) inflater.inflate(R.layout.common_date, null);

		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);

        // 根据屏幕密度调整选择器各列的宽度
		resizePikcer(datePicker, 48);
		resizePikcer(timePicker, 48);
		// init runs before the builder, so an empty initDateTime has already been replaced by the
		// current time when it becomes the title.
		init(datePicker, timePicker);

		// A hidden time picker still supplies hour and minute, seeded from the initial calendar,
		// to the listeners; the default sdf drops them from the text.
		if(showTime){
			timePicker.setVisibility(View.VISIBLE);
		}else{
			timePicker.setVisibility(View.GONE);
		}

		alertDialog = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setNeutralButton("今天",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Moving the pickers to the current date and time lets the listeners
						// registered in init refresh dateTime and the title.
						Calendar cur = Calendar.getInstance();
						cur.setTimeInMillis(System.currentTimeMillis());
						datePicker.updateDate(cur.get(Calendar.YEAR),
								cur.get(Calendar.MONTH),
								cur.get(Calendar.DAY_OF_MONTH));
						timePicker.setHour(cur.get(Calendar.HOUR_OF_DAY));
						timePicker.setMinute(cur.get(Calendar.MINUTE));

						// Passing false keeps the dialog open, so the user still has to confirm or
						// cancel.
						canCloseDialog(dialog, false);
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The positive button is labeled cancel and clears the TextView rather
						// than restoring its earlier text.
						v.setText("");
						canCloseDialog(dialog, true);
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The negative button is labeled confirm and writes the last value
						// computed by the listeners, or by the call at the end of this method.
						v.setText(dateTime);

						canCloseDialog(dialog, true);
					}
				}).show();

		// Buttons are fetched after show(), because AlertDialog creates its button views only once
		// shown.
		Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE); // 获取取消按钮 ;
		Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE); // 获取确定按钮 ;
		Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL); // 获取今日按钮 ;
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		negativeButton.setTextColor(activity.getResources().getColor(R.color.blue));
		positiveButton.setTextColor(activity.getResources().getColor(R.color.blue));
		neutralButton.setTextColor(activity.getResources().getColor(R.color.blue));

		// Fills dateTime and the title for the starting date, so confirming without touching a
		// picker still writes text. The three numeric arguments are ignored because the method
		// reads the pickers.
		onDateChanged(datePicker, 0, 0, 0);
		return alertDialog;
	}

	public void init(DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();
		// A null or empty initDateTime is replaced with the current time formatted by
		// TimeUtil.stampToDate. A value that fails to parse leaves the calendar at now and keeps
		// the unparsed text as the title.
		if(!(null == initDateTime || "".equals(initDateTime))){
			try {
				calendar = getCalendarByInintData(initDateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			initDateTime = TimeUtil.stampToDate(System.currentTimeMillis());
		}
		// Calendar.MONTH is zero-based, as DatePicker expects, so no offset is needed; passing
		// this registers the date listener.
		datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),this);

		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);

		// Bounds are applied after the date is set, and only when a setter replaced the -1
		// default.
		if(minDate != -1){
			datePicker.setMinDate(minDate);
		}
		if(maxDate != -1){
			datePicker.setMaxDate(maxDate);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// 获得日历实例
		Calendar calendar = Calendar.getInstance();

		// Seconds and milliseconds keep the values from when getInstance ran; only year through
		// minute come from the pickers.
		calendar.set(view.getYear(), view.getMonth(),
				view.getDayOfMonth(), timePicker.getHour(),
				timePicker.getMinute());

		dateTime = sdf.format(calendar.getTime());
		alertDialog.setTitle(dateTime);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// 获得日历实例
		Calendar calendar = Calendar.getInstance();
		// Mirrors onDateChanged with the roles swapped: the date comes from the field and the time
		// from the view that changed.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), view.getHour(), view.getMinute());

		dateTime = sdf.format(calendar.getTime());
		alertDialog.setTitle(dateTime);
	}

	/**
	 * Must be called before dateTimePicKDialog, since init reads the bound only then.
	 */
	public void setMaxDate(long maxDate) {
		this.maxDate = maxDate;
	}

	public void setMinDate(long minDate) {
		this.minDate = minDate;
	}
}
