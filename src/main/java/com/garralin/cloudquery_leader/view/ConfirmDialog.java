/*
 * Builds a titled confirm dialog from the dlg_logoff layout and hands button taps to a
 * ConfirmDialogListener. The constructor stores the title, message and type code, and the setters
 * store sizes, button texts, gravity and highlight words. onCreate reads all of these once when
 * the dialog is first shown, so setters meant to affect the layout must be called before show().
 * The type code picks the title color and decides whether highlight words are drawn in red in the
 * title (3, 4) or the message (3, 5). Neither button dismisses the dialog, so the listener must do
 * it.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Type codes used in onCreate: 1 gives an orange title, 3 highlights title and message, 4
 * highlights only the title, 5 highlights only the message, 6 gives a blue title, and any other
 * value gives a dark title.
 */
public class ConfirmDialog extends Dialog {

	private Context context;

	private String title;

	private TextView contentView;

	private String message;

	private String positiveText = "确定";

	private String negativeText = "取消";

	private int type;

	private ConfirmDialogListener listener;

	/**
	 * Words painted red in the title or message when the type allows it; null means no
	 * highlighting.
	 */
	private List<String> highlightTexts = null;

	/**
	 * A value of -1 makes onCreate fix the title, or the button row, at 49dp with layout weight 0;
	 * any other value leaves the layout's own sizing.
	 */
	private float titleHeight = 0;
	private float operateHeight = 0;

	/**
	 * -1 keeps the gravity from the layout XML; any other value is passed to TextView.setGravity
	 * on the message.
	 */
	private int contentGravity = -1;


	public ConfirmDialog(Context context, String title,String message, int type) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.title = title;
		this.message = message;
		this.type = type;
	}

	public void setContentGravity(int contentGravity) {
		this.contentGravity = contentGravity;
	}

	public void addHighlightText(String text) {
		if(TextUtils.isEmpty(text))return;
		highlightTexts = new ArrayList<String>();
		highlightTexts.add(text);
	}


	/**
	 * 设置高亮文本
	 * @param highlightTexts
	 */
	public void setHighlightTexts(List<String> highlightTexts) {
		this.highlightTexts = highlightTexts;
	}

	/**
	 * 设置操作区域的高度
	 * @param operateHeight
	 */
	public void setOperateHeight(float operateHeight) {
		this.operateHeight = operateHeight;
	}

	public void setListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}



	public void setButtonTexts(String negativeText, String positiveText) {
		this.negativeText = negativeText;
		this.positiveText = positiveText;
	}

	public void setTitleHeight(float titleHeight) {
		this.titleHeight = titleHeight;
	}

	/**
	 * The context must be an Activity, because the screen size comes from its WindowManager. On a
	 * tablet both ratios are scaled by a further 0.6, so a 1080px-wide screen with widthRatio 0.8
	 * gives 864px on a phone and 518px on a tablet.
	 */
	public void setSize(Double widthRatio,Double heightRatio) {
		Window dialogWindow = getWindow();
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		if(PhoneUtil.isPad(context)){
			lp.height = (int) (d.getHeight() * heightRatio * 0.6);
			lp.width = (int) (d.getWidth() * widthRatio * 0.6);
		}else {
			lp.height = (int) (d.getHeight() * heightRatio);
			lp.width = (int) (d.getWidth() * widthRatio);
		}

		dialogWindow.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_logoff);

		View operate = this.findViewById(R.id.dlg_logoff_operate);
		TextView ok = (TextView) this.findViewById(R.id.dlg_logoff_btn_ok);
		TextView cancel = (TextView) this.findViewById(R.id.dlg_logoff_btn_cancel);
		View dvider = (View) this.findViewById(R.id.dlg_logoff_operate_divider);
		TextView title = (TextView) this.findViewById(R.id.tv_title);
		View dvider2 = (View) this.findViewById(R.id.title_divider);
		contentView = (TextView) this.findViewById(R.id.tv_content);
		LinearLayout contentWrap = (LinearLayout) this.findViewById(R.id.ll_content);
		if(type==1){
			title.setTextColor(Color.parseColor("#FF6A4D"));
			title.setText(this.title);
		}else if (this.title != null && (type == 3 ||
				type == 4)) {
			//标题高亮
			SpannableString styledText = new SpannableString(this.title);
			// Only the first match of each word is colored, because indexOf returns the earliest
			// position; for the title "删除3条记录" and the word "3", the span covers characters 2 to
			// 3.
			if (this.highlightTexts != null) {
				for (String str : this.highlightTexts) {
					if (this.title.indexOf(str) != -1) {
						styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), this.title.indexOf(str), this.title.indexOf(str) + str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}
			title.setText(styledText);
		}else {
			if(type ==6){
				title.setTextColor(Color.parseColor("#ff2f86fa"));
				title.setText(this.title);
			}else {
				title.setTextColor(Color.parseColor("#ff222222"));
				title.setText(this.title);
			}
		}
		// A null title hides the title and its divider even after a type branch above has set text
		// on them.
		if (this.title == null) {
			title.setVisibility(View.GONE);
			dvider2.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			dvider2.setVisibility(View.VISIBLE);
			if(this.titleHeight == -1){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)title.getLayoutParams();
				params.height = DensityUtil.dip2px(context,49.0f);
				params.weight = 0;
				title.setLayoutParams(params);
			}
		}
		if (this.message == null) {
			contentWrap.setVisibility(View.GONE);
		} else {

			if (type == 3||
					type == 5) {
				//内容高亮
				SpannableString styledText = new SpannableString(this.message);
				if (this.highlightTexts != null) {
					for (String str : this.highlightTexts) {
						if (this.message.indexOf(str) != -1) {
							styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), this.message.indexOf(str), this.message.indexOf(str) + str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}
				}
				contentView.setText(styledText);
			} else{
				contentView.setText(this.message);
			}

			//需要强制
			if(this.contentGravity != -1){
				contentView.setGravity(this.contentGravity);
			}
		}
		// When both texts are null only the divider is hidden; the button row keeps its space.
		if (this.positiveText == null && this.negativeText == null) {
			dvider.setVisibility(View.GONE);
		} else {
			dvider.setVisibility(View.VISIBLE);
			if(this.operateHeight == -1){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)operate.getLayoutParams();
				params.height = DensityUtil.dip2px(context,49.0f);
				params.weight = 0;
				operate.setLayoutParams(params);
			}
			//positive
			if(this.positiveText == null){
				ok.setVisibility(View.GONE);
			}else {
				ok.setVisibility(View.VISIBLE);
				ok.setText(this.positiveText);
			}
			//negative
			if(this.negativeText == null){
				cancel.setVisibility(View.GONE);
			}else {
				cancel.setVisibility(View.VISIBLE);
				cancel.setText(this.negativeText);
			}

		}

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositiveClick(ConfirmDialog.this);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNegativeClick(ConfirmDialog.this);
				}
			}
		});
	}

	public interface ConfirmDialogListener {
		public void onPositiveClick(ConfirmDialog dialog);

		public void onNegativeClick(ConfirmDialog dialog);
	}
}
