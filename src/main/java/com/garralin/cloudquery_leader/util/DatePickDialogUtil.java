/*
 * Builds and shows a date picker dialog, optionally with a 24-hour time picker, whose title
 * follows the current selection as a formatted string. A dialog method inflates the layout and
 * narrows the pickers' inner NumberPicker columns. It then seeds both pickers through init, shows
 * the dialog, and calls onDateChanged once so dateTime and the title are set before any user
 * input. The picker listeners keep dateTime current, and the confirm button hands it to the
 * OnPickerListener. The showTime, format and min/max setters only affect a dialog built after they
 * are called, because init and the dialog methods read them at build time.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * One instance is the listener for its own pickers, so the picker, dialog and dateTime fields
 * always refer to the most recently built dialog.
 */
public class DatePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog alertDialog;
	private String initDateTime;
	private Activity activity;
	/**
	 * Latest formatted selection; it is set by onDateChanged right after show and then by each
	 * picker change.
	 */
	private String dateTime;
	/**
	 * Date-only pattern used both to parse initDateTime and to format the result when showTime is
	 * off; setSimpleDateFormat replaces it for both uses.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	/**
	 * Used only for formatting, and only when showTime is on.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	private boolean showTime = false;

	private OnPickerListener onPickerListener;

	/**
	 * -1 means no bound; any other value is passed to the DatePicker in init as epoch
	 * milliseconds.
	 */
	private long maxDate = -1;
	private long minDate = -1;

	public DatePickDialogUtil(Activity activity, String initDateTime) {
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
	 * Collects NumberPicker children of this group and recurses only into LinearLayout children.
	 * The first nested LinearLayout that yields any pickers is returned at once, replacing pickers
	 * gathered so far at this level. A null group gives an empty list.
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
		// Parsed with the current sdf, so a format set through setSimpleDateFormat must also match
		// initDateTime.
		long time = TimeUtil.dateToStamp(sdf, initDateTime);
		calendar.setTime(new Date(time));
		return calendar;
	}
	
	private void resizeNumberPicker(NumberPicker np,float newWidth){
		// Width is newWidth dp converted through DensityUtil.dip2px, with 5 dp margins on the left
		// and right and a wrapped height.
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity,newWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dip2px(activity, 5), 0, DensityUtil.dip2px(activity, 5), 0);
		np.setLayoutParams(params);
	}
	
	/**
	 * DatePicker and TimePicker both extend FrameLayout, so either can be passed here.
	 */
	private void resizePikcer(FrameLayout viewGroup,float newWidth){
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		for (NumberPicker numberPicker : npList) {
			resizeNumberPicker(numberPicker,newWidth);
		}
	}
	
	/**
	 * Returns the part of str before (cutType "front") or after (any other cutType) the first
	 * (orderType "index") or last (any other orderType) occurrence of type, or an empty string
	 * when type is absent. For str "a-b-c" and type "-", index/front gives "a" and last/back gives
	 * "c".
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
	
	public AlertDialog dateTimePicKDialog() {
		// Both pickers are set up even for a date-only dialog, because onDateChanged reads the
		// hour and minute from timePicker.
		ViewGroup layoutView = (ViewGroup) activity.getLayoutInflater().inflate(
				R.layout.common_date, null);
		datePicker = (DatePicker) layoutView.findViewById(R.id.datepicker);
		timePicker = (TimePicker) layoutView.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		// Each spinner column gets 48 dp.
		resizePikcer(datePicker,48);
		resizePikcer(timePicker,48);
		// init runs before the builder reads initDateTime for the title, so an empty initial value
		// has already been replaced by the current time string.
		init(datePicker, timePicker);
		if (showTime) {
			timePicker.setVisibility(View.VISIBLE);
		} else {
			timePicker.setVisibility(View.GONE);
		}
		
		alertDialog =new AlertDialog
				.Builder(activity)
				.setTitle(initDateTime)
				.setView(layoutView)
				.setNeutralButton("今天", new DialogInterface.OnClickListener() {
					// Moves both pickers to now and keeps the dialog open, so the user can still
					// confirm or cancel; the pickers' change listeners refresh dateTime and the
					// title.
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
						timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
						timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
						canCloseDialog(dialog,false);
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					// The cancel-labelled button is registered as the positive button and the
					// confirm-labelled one as the negative button, so BUTTON_POSITIVE below is the
					// cancel button.
					public void onClick(DialogInterface dialog, int whichButton) {
						if (onPickerListener != null) {
							onPickerListener.onCancel();
						}
						canCloseDialog(dialog,true);
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(onPickerListener != null){
							// Passes dateTime, which the onDateChanged call at the end of the
							// method has already set.
							onPickerListener.onOk(dateTime);
						}
						canCloseDialog(dialog,true); 
					}
				})
				.show();
				// The buttons exist only after show(), so they are styled after the dialog is
				// built.
				TextView btnCommit = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				TextView btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				TextView btnNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				btnCommit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btnNeutral.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btnNegative.setTextColor(activity.getResources().getColor(R.color.blue));
				btnCommit.setTextColor(activity.getResources().getColor(R.color.blue));
				btnNeutral.setTextColor(activity.getResources().getColor(R.color.blue));
		// The zero arguments are ignored; onDateChanged reads the values from the picker passed
		// in, seeding dateTime and the title with the initial selection.
		onDateChanged(datePicker, 0, 0, 0);
		return alertDialog;
	}
	
	/**
	 * Same flow as the no-argument version, except that confirming also writes dateTime into
	 * inputDate before notifying the listener.
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		ViewGroup layoutView = (ViewGroup) activity.getLayoutInflater().inflate(
				R.layout.common_date, null);

		datePicker = (DatePicker) layoutView.findViewById(R.id.datepicker);
		timePicker = (TimePicker) layoutView.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		resizePikcer(datePicker,48);
		resizePikcer(timePicker,48);
		init(datePicker, timePicker);
		if (showTime) {
			timePicker.setVisibility(View.VISIBLE);
		} else {
			timePicker.setVisibility(View.GONE);
		}
		alertDialog = new AlertDialog
				.Builder(activity)
				.setTitle(initDateTime)
				.setView(layoutView)
				.setNeutralButton("今天", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
						timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
						timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
						canCloseDialog(dialog,false);
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onPickerListener != null) {
							onPickerListener.onCancel();
						}
						canCloseDialog(dialog,true);
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
						if(onPickerListener != null){
							onPickerListener.onOk(dateTime);
						}
						canCloseDialog(dialog,true);
					}
				})
				.show();
				TextView btnCommit = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				TextView btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				TextView btnNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				btnCommit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btnNeutral.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btnNegative.setTextColor(activity.getResources().getColor(R.color.blue));
				btnCommit.setTextColor(activity.getResources().getColor(R.color.blue));
				btnNeutral.setTextColor(activity.getResources().getColor(R.color.blue));
		onDateChanged(datePicker, 0, 0, 0);
		return alertDialog;
	}
	
	/**
	 * The start value is the current time when initDateTime is null or empty, and that time is
	 * also stored back into initDateTime as a string. Otherwise it is the parsed initDateTime; a
	 * parse failure is printed and the current time is kept.
	 */
	public void init(DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();
		if (initDateTime == null || "".equals(initDateTime)) {
			initDateTime = TimeUtil.stampToDate(System.currentTimeMillis());
		} else {
			try {
				calendar = getCalendarByInintData(initDateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Registering this as the listener makes later date changes update dateTime; the month is
		// zero-based in both Calendar and DatePicker, so it passes through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		// setHour and setMinute exist only from API 23, so older devices keep the time picker's
		// own initial hour and minute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(calendar.get(Calendar.MINUTE));
		}
		timePicker.setOnTimeChangedListener(this);

		if(minDate != -1){
			datePicker.setMinDate(minDate);
		}

		if(maxDate != -1){
			datePicker.setMaxDate(maxDate);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Seconds and milliseconds are not set, so they come from the moment this runs. With
		// showTime on and the pickers at 9:05, the time part reads 09:05 followed by the current
		// seconds.
		Calendar calendar = Calendar.getInstance();
		calendar.set(view.getYear(), view.getMonth(),
				view.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		if (showTime) {
			dateTime = sdf1.format(calendar.getTime());
		} else {
			dateTime = sdf.format(calendar.getTime());
		}
		// Relies on alertDialog already being assigned.
		alertDialog.setTitle(dateTime);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Takes the hour and minute from the arguments instead of reading timePicker, but
		// otherwise formats exactly as onDateChanged does.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), hourOfDay, minute);
		if (showTime) {
			dateTime = sdf1.format(calendar.getTime());
		} else {
			dateTime = sdf.format(calendar.getTime());
		}
		alertDialog.setTitle(dateTime);
	}
	
	public void setOnPickerListener(OnPickerListener onPickerListener) {
		this.onPickerListener = onPickerListener;
	}
	
	/**
	 * Read by the dialog methods and by both listeners, so set it before building a dialog.
	 */
	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
	
	public void setSimpleDateFormat(SimpleDateFormat sdf) {
		this.sdf = sdf;
	}

	public void setMinDate(long minDate){
		this.minDate = minDate;
	}

	public void setMaxDate(long maxDate){
		this.maxDate = maxDate;
	}

	/**
	 * onOk receives the formatted dateTime string; onCancel is called from the cancel-labelled
	 * button.
	 */
	public interface OnPickerListener {
		public void onOk(String dateTime);
		public void onCancel();
	}
}
