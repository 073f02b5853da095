/*
 * A titled input dialog with optional confirm and cancel buttons. Its settings are kept in fields
 * and applied to the views in onCreate. setText and setInputType also write straight to the
 * EditText once it exists, so they work both before and after the dialog is shown, while
 * setButtonTexts takes effect only before onCreate. Both buttons only call the listener, passing
 * the trimmed input on confirm; closing the dialog is left to the listener.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.util.List;

public class EditDialog extends Dialog {
	private Context context;
	private String title;
	private String confirmText = "确定";
	private String cancelText = "取消";
	private CharSequence hint;
	private CharSequence text;
	/**
	 * -1 means keep the input type from the layout; gravity uses the same -1 sentinel to keep the
	 * layout gravity.
	 */
	private int inputType = -1;

	private int titleStyle;
	private List<String> highlightWords = null;

	private EditText editText;
	private EditDialogListener listener;
	
	/**
	 * Only the value -1 changes the layout: the title (or the button row) then gets a fixed 49dp
	 * height and weight 0 instead of its layout weight.
	 */
	private float titleFixedHeight = 0;
	private float buttonFixedHeight = 0;

	private int gravity = -1;

	public interface EditDialogListener {
		void onConfirm(EditDialog dialog, String content);

		void onCancel(EditDialog dialog);
	}

	/**
	 * requestWindowFeature is called here because it must come before setContentView in onCreate.
	 * titleStyle picks the title colouring in onCreate: 1 to 4 are handled, and any other value
	 * falls back to the default colour.
	 */
	public EditDialog(Context ctx, String title, int titleStyle) {
		super(ctx);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = ctx;
		this.title = title;
		this.titleStyle = titleStyle;
	}

	/**
	 * The cursor is placed after the last character only for non-null text, since length() would
	 * throw on null.
	 */
	public void setText(CharSequence text) {
		this.text = text;
		if (editText != null) {
			editText.setText(text);
			if (this.text != null)
				editText.setSelection(this.text.length());
		}
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
		if (editText != null) {
			editText.setInputType(inputType);
		}
	}

	public void setListener(EditDialogListener listener) {
		this.listener = listener;
	}

	public void setButtonTexts(String cancel, String confirm) {
		this.cancelText = cancel;
		this.confirmText = confirm;
	}

	/**
	 * Sizes the window as fractions of the display; context must be an Activity, or the cast
	 * throws. On a pad, both sizes are scaled by a further 0.6. Example: a 1080 px wide display
	 * with widthRatio 0.8 gives 864 on a phone and 518 on a pad (1080 * 0.8 * 0.6 = 518.4,
	 * truncated).
	 */
	public void setSizeRatio(Double widthRatio, Double heightRatio) {
		Window dialogWindow = getWindow();
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		if(PhoneUtil.isPad(context)){
			lp.height = (int) (d.getHeight() * heightRatio*0.6);
			lp.width = (int) (d.getWidth() * widthRatio*0.6);
		}else {
			lp.height = (int) (d.getHeight() * heightRatio);
			lp.width = (int) (d.getWidth() * widthRatio);
		}
		dialogWindow.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_edit);
		View operateLayout = findViewById(R.id.dlg_edit_operate);
		TextView btn_ok = (TextView) findViewById(R.id.dlg_edit_btn_ok);
		TextView btn_cancel = (TextView) findViewById(R.id.dlg_edit_btn_cancel);
		View operateDivider = findViewById(R.id.dlg_edit_operate_divider);
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		View titleDivider = findViewById(R.id.title_divider);
		editText = (EditText) findViewById(R.id.et_content);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content);

		// 设置标题样式
		if (titleStyle == 1) {
			titleTv.setTextColor(Color.parseColor("#FF6A4D"));
			titleTv.setText(this.title);
		} else if (titleStyle == 2) {
			titleTv.setTextColor(Color.parseColor("#ff222222"));
			titleTv.setText(this.title);
		} else if (titleStyle == 3) {
			titleTv.setText(title);
		} else if (titleStyle == 4 && title != null) {
			// Style 4 colours only the first occurrence of each highlight word in red. With style
			// 4 and a null title, the default branch below runs instead.
			SpannableString ss = new SpannableString(title);
			if (highlightWords != null) {
				for (String word : highlightWords) {
					// 搜索关键词
					if (title.indexOf(word) != -1) {
						// 关键词标红
						ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), title.indexOf(word),
								title.indexOf(word) + word.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}
			titleTv.setText(ss);
		} else {
			titleTv.setTextColor(Color.parseColor("#ff222222"));
			titleTv.setText(this.title);
		}

		// A null title hides both the title and its divider, so the dialog opens directly on the
		// input.
		if (title == null) {
			titleTv.setVisibility(View.GONE);
			titleDivider.setVisibility(View.GONE);
		} else {
			titleTv.setVisibility(View.VISIBLE);
			titleDivider.setVisibility(View.VISIBLE);
			if (titleFixedHeight == -1) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleTv.getLayoutParams();
				lp.height = DensityUtil.dip2px(context, 49f);
				lp.weight = 0;
				titleTv.setLayoutParams(lp);
			}
		}

		if (gravity != -1) {
			editText.setGravity(gravity);
		}

		if (hint != null) {
			editText.setHint(hint);
		}
		// Values stored before onCreate are applied here, because editText did not exist when the
		// setters ran.
		if (text != null) {
			editText.setText(text);
			editText.setSelection(text.length());
		}
		// When both button texts are null, only the divider is hidden; otherwise a null text hides
		// just that one button.
		if (confirmText == null && cancelText == null) {
			operateDivider.setVisibility(View.GONE);
		} else {
			operateDivider.setVisibility(View.VISIBLE);
			if (buttonFixedHeight == -1) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) operateLayout.getLayoutParams();
				lp.height = DensityUtil.dip2px(context, 49f);
				lp.weight = 0;
				operateLayout.setLayoutParams(lp);
			}
			if (confirmText == null) {
				btn_ok.setVisibility(View.GONE);
			} else {
				btn_ok.setVisibility(View.VISIBLE);
				btn_ok.setText(confirmText);
			}
			if (cancelText == null) {
				btn_cancel.setVisibility(View.GONE);
			} else {
				btn_cancel.setVisibility(View.VISIBLE);
				btn_cancel.setText(cancelText);
			}
		}

		if (inputType != -1) {
			editText.setInputType(inputType);
		}

		// 确定时返回已输入内容
		btn_ok.setOnClickListener(new View.OnClickListener() {
			// Input is trimmed before it reaches the listener, so whitespace-only input arrives as
			// an empty string.
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm(EditDialog.this, editText.getText().toString().trim());
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener nothing happens, and the dialog stays open either way.
				if (listener != null)
					listener.onCancel(EditDialog.this);
			}
		});
	}
}
