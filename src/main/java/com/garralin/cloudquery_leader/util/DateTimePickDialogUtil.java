/*
 * Shows a date-only picker dialog and writes the chosen date, formatted as yyyy-MM-dd, into a
 * given TextView. A dialog method inflates the date-only layout, widens each spinner column and
 * seeds the DatePicker through init. It then shows the dialog and calls onDateChanged once, so
 * dateTime and the title hold the initial date. Later picker changes refresh dateTime and the
 * title; confirm copies dateTime into the TextView, and cancel clears it. No listener interface is
 * offered, so the TextView is the only output.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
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

/**
 * Only a DatePicker is used, but the time listener is implemented too; onTimeChanged just
 * recomputes the date.
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private AlertDialog alertDialog;
	private String initDateTime;
	private Activity activity;
	/**
	 * Formatted current selection, first set by onDateChanged right after the dialog is shown.
	 */
	private String dateTime;
	
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		
	}

	private void canCloseDialog(DialogInterface di, boolean flag) {
		try {
			// The field is looked up on the immediate superclass of the dialog's runtime class;
			// any failure is only printed, and the field is left unchanged.
			Field field = di.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// true: dialog may close; false: dialog stays open
			field.set(di, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gathers NumberPicker children at this level and descends only through LinearLayout children.
	 * The first non-empty nested result is returned in place of anything gathered here.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				}
				else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup)child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}
	
	private Calendar getCalendarByInintData(String initDateTime) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		// Uses TimeUtil's single-argument parse, so initDateTime must be in the format that method
		// expects.
		long time = TimeUtil.dateToStamp(initDateTime);
		calendar.setTime(new Date(time));
		return calendar;
	}
	
	private void resizeNumberPicker(NumberPicker np,float newWidth){
		// Width is newWidth dp via DensityUtil.dip2px, plus 5 dp of margin on each side.
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity,newWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dip2px(activity, 5), 0, DensityUtil.dip2px(activity, 5), 0);
		np.setLayoutParams(params);
	}
	
	private void resizePikcer(FrameLayout viewGroup,float newWidth){
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		for (NumberPicker numberPicker : npList) {
			resizeNumberPicker(numberPicker,newWidth);
		}
	}
	
	/**
	 * Cuts before or after the first or last occurrence of type, or returns an empty string when
	 * type is absent; for "x/y/z" split on "/", index/front gives "x".
	 */
	public static String spliteString(String str, String type, String orderType, String cutType) {
		int index = 0;
		String value = "";
		if (orderType.equalsIgnoreCase("index")) {
			index = str.indexOf(type);
		} else {
			index = str.lastIndexOf(type);
		}
		if (cutType.equalsIgnoreCase("front")) {
			if (index != -1) {
				value = str.substring(0, index);
			}
		} else {
			if (index != -1) {
				value = str.substring(index + type.length(), str.length());
			}
		}
		return value;
	}
	
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		// The layout root must be a RelativeLayout for this cast to succeed.
		RelativeLayout layoutView = (RelativeLayout) activity.getLayoutInflater().inflate(
				R.layout.common_date_only, null);

		datePicker = (DatePicker) layoutView.findViewById(R.id.datepicker);
		// Each column gets 58 dp, wider than the 48 dp used when date and time share a dialog.
		resizePikcer(datePicker,58);
		init(datePicker);
		alertDialog = new AlertDialog.Builder(activity,R.style.MyDialogStyle)
		.setView(layoutView)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelling clears the TextView instead of leaving its previous text.
				inputDate.setText("");
				canCloseDialog(dialog,true);
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				inputDate.setText(dateTime);
				canCloseDialog(dialog,true);
			}
		}).show();
		// The buttons are available only after show(); their backgrounds are then removed, so only
		// the styled text remains.
		Button btnCommit  = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button btnCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnCommit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btnCommit.setTextColor(activity.getResources().getColor(R.color.blue));
		btnCancel.setTextColor(0xFF434343);
		btnCancel.setBackground(null);
		btnCommit.setBackground(null);
		// Passing null works because onDateChanged reads the datePicker field, not its view
		// argument.
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}

	/**
	 * Same dialog, but maxDate, in epoch milliseconds, is set on the picker before it is
	 * initialised.
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate, long maxDate) {
		RelativeLayout layoutView = (RelativeLayout) activity.getLayoutInflater().inflate(
				R.layout.common_date_only, null);

		datePicker = (DatePicker) layoutView.findViewById(R.id.datepicker);
		datePicker.setMaxDate(maxDate);
		resizePikcer(datePicker,58);
		init(datePicker);
		alertDialog = new AlertDialog.Builder(activity,R.style.MyDialogStyle)
				.setView(layoutView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText("");
						canCloseDialog(dialog,true);
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
						canCloseDialog(dialog,true);
					}
				}).show();
		Button btnCommit  = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button btnCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnCommit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btnCommit.setTextColor(activity.getResources().getColor(R.color.blue));
		btnCancel.setTextColor(0xFF434343);
		btnCancel.setBackground(null);
		btnCommit.setBackground(null);
		onDateChanged(null, 0, 0, 0);
		return alertDialog;
	}

	public void init(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		// A null or empty initDateTime keeps the current time and stores it as a string in
		// initDateTime. Otherwise the value is parsed, with a fallback to the current time when
		// parsing fails.
		if (initDateTime== null || "".equals(initDateTime)) {
			initDateTime = TimeUtil.stampToDate(System.currentTimeMillis());
		} else {
			try {
				calendar = getCalendarByInintData(initDateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Only year, month and day are set; the time fields keep the current clock, which the
		// date-only pattern drops.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		SimpleDateFormat sdf = null;
		// A new formatter using the default locale is created on every change.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateTime = sdf.format(calendar.getTime());
		alertDialog.setTitle(dateTime);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}
}
