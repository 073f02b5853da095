/*
 * Builds a title and content dialog with up to two buttons in one of two layouts, chosen by the
 * constructor used. The three-argument constructor leaves typed false, and onCreate then wires
 * dlg_content_wrap, with per-button text setters that hide a button and its divider on empty text,
 * and a ButtonClickListener for taps. The four-argument constructor sets typed, and onCreateTyped
 * uses dlg_logoff2: an integer type picks the title colour and red highlighting of given
 * substrings, setButtonTexts supplies the button texts, and a TwoButtonDialogListener receives the
 * dialog. Setters that only store fields must be called before the first show, because both paths
 * read them once.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.util.List;

/**
 * 封装左右两个按钮的dialog
 */
public class TwoButtonDialog extends Dialog {

    /**
     * 用户自定义的默认一些属性值
     */
    private boolean buttonsVisible = true;
    /**
     * Read by both paths: the typed path hides the title only on null, the other path on null or
     * empty.
     */
    private String title;
    /**
     * Used only by the three-argument path; the typed path reads message instead.
     */
    private CharSequence content;
    /**
     * UI控件
     */
    private View operateDivider;//两个矩形button的分割线
    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView contentView;
    private View operDivider;//上横线
    private View operLayout;//整个横向的两个矩形按钮层
    private View titleDivider;//titleview,contentview分割线
    private TextView leftButton;
    private TextView rightButton;
    /**
     * 用户行为监听器，由外层实现
     */
    private ButtonClickListener listener;

    /**
     * 构造方法
     *
     * @param context
     * @param title   dialog标题
     * @param content dialog内容
     */
    public TwoButtonDialog(Context context, String title, CharSequence content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        this.context = context;
        this.title = title;
        this.content = content;
    }

    /**
     * 设置左侧按钮文字，为空时隐藏按钮
     */
    public void setLeftButtonText(String text) {
        // leftButton and operateDivider are assigned in onCreate, so call this only after show().
        // Empty text hides the button and the divider between the buttons. Non-empty text brings
        // the divider back when the other button shows.
        if (TextUtils.isEmpty(text)) {
            leftButton.setVisibility(View.GONE);
            operateDivider.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            operateDivider.setVisibility(rightButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            leftButton.setText(text);
        }
    }

    /**
     * 设置两个按钮是否可见，不设置默认可见
     */
    public void setButtonsVisible(boolean visible) {
        // Stored so onCreate applies it when called before show; after onCreate the views change
        // at once. In the typed path operLayout stays null, so this only stores the flag, which
        // onCreateTyped does not read.
        this.buttonsVisible = visible;
        if (operLayout != null) {
            operDivider.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
            operLayout.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 自定义监听器，由外层实现
     *
     * @param listener
     */
    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置右侧按钮文字，为空时隐藏按钮
     */
    public void setRightButtonText(String text) {
        // Mirrors setLeftButtonText and also needs onCreate to have run first; the divider returns
        // only when the left button is visible too.
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.GONE);
            operateDivider.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            operateDivider.setVisibility(leftButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            rightButton.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // typed is set only by the four-argument constructor, so this choice fixes the layout for
        // the whole life of the dialog.
        if (typed) {
            onCreateTyped();
            return;
        }

        setContentView(R.layout.dlg_content_wrap);
        // The transparent window background lets the layout's own shape show at the edges.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleView = (TextView) findViewById(R.id.dlg_tv_title);
        titleDivider = findViewById(R.id.dlg_title_divider);
        contentLayout = (LinearLayout) findViewById(R.id.dlg_ll_content);
        contentView = (TextView) findViewById(R.id.dlg_tv_content);
        operDivider = findViewById(R.id.dlg_oper_divider_horizontal);
        operLayout = findViewById(R.id.dlg_oper);
        leftButton = (TextView) findViewById(R.id.dlg_btn_left);
        rightButton = (TextView) findViewById(R.id.dlg_btn_right);
        operateDivider = findViewById(R.id.dlg_operate_divider);

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        // The divider between title and content shows only when both are non-empty; e.g. a title
        // with empty content hides both the content block and this divider.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            titleDivider.setVisibility(View.GONE);
        } else {
            titleDivider.setVisibility(View.VISIBLE);
        }
        // Applies a setButtonsVisible call made before show.
        operDivider.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        operLayout.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });

    }

    public interface ButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }


	/**
	 * Set by both constructors; setWidthRatio casts it to Activity, and onCreateTyped uses it for
	 * resources and dp conversion.
	 */
	private Context context;

	/** true when made with the 4-argument constructor */
	private boolean typed;

	/**
	 * Content for the typed path; null hides the content block, while an empty string keeps it
	 * visible.
	 */
	private String message;

	/**
	 * Defaults for the typed path; setButtonTexts replaces them, and null for one hides that
	 * button.
	 */
	private String positiveText = "确定";

	private String negativeText = "取消";

	/**
	 * Picks the title styling in onCreateTyped: 1 and 6 each set a fixed colour, 3 and 4 highlight
	 * within the title, 3 and 5 highlight within the message, and any other value uses the default
	 * title colour.
	 */
	private int type;

	private TwoButtonDialogListener dialogListener;

	/**
	 * Substrings to colour red; null means no highlighting even for types 3 to 5.
	 */
	private List<String> highlightTexts = null;

	/**
	 * Only -1 switches the title or the button row to a fixed 49 dp with weight 0; the initial 0
	 * keeps the layout's own sizing.
	 */
	private float titleHeight = 0;
	private float operateHeight = 0;

	private int contentGravity = -1;


	/**
	 * In this path leftButton, rightButton and operLayout stay null, so setLeftButtonText and
	 * setRightButtonText cannot be used with this kind of dialog.
	 */
	public TwoButtonDialog(Context context, String title, String message, int type) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.title = title;
		this.message = message;
		this.type = type;
		this.typed = true;
	}

	public void setContentGravity(int contentGravity) {
		this.contentGravity = contentGravity;
	}

	public void setHighlightTexts(List<String> highlightTexts) {
		this.highlightTexts = highlightTexts;
	}

	public void setListener(TwoButtonDialogListener listener) {
		this.dialogListener = listener;
	}


	/**
	 * Negative text comes first. Null hides that button, and both null only hides the divider
	 * above the buttons, leaving them as the layout defines them.
	 */
	public void setButtonTexts(String negativeText, String positiveText) {
		this.negativeText = negativeText;
		this.positiveText = positiveText;
	}

	public void setWidthRatio(Double widthRatio) {
		Window dialogWindow = getWindow();
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Example: 0.5 on a display 1080 pixels wide gives 540; the height is left unchanged.
		lp.width = (int) (d.getWidth() * widthRatio); // 宽度按屏幕宽度的比例设置

		dialogWindow.setAttributes(lp);
	}

	/**
	 * onCreate of the dialog made with the 4-argument constructor (type, highlights, setButtonTexts).
	 */
	private void onCreateTyped() {
		setContentView(R.layout.dlg_logoff2);

		View operate = this.findViewById(R.id.dlg_logoff_operate);
		TextView ok = (TextView) this.findViewById(R.id.dlg_logoff_btn_ok);
		TextView cancel = (TextView) this.findViewById(R.id.dlg_logoff_btn_cancel);
		View dvider = (View) this.findViewById(R.id.dlg_logoff_operate_divider);
		TextView title = (TextView) this.findViewById(R.id.tv_title);
		View dvider2 = (View) this.findViewById(R.id.title_divider);
		contentView = (TextView) this.findViewById(R.id.tv_content);
		LinearLayout contentWrap = (LinearLayout) this.findViewById(R.id.ll_content);
		// Only null hides the title and its divider; an empty string keeps both visible.
		if (this.title == null) {
			title.setVisibility(View.GONE);
			dvider2.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			dvider2.setVisibility(View.VISIBLE);
			if(type==1){
				title.setTextColor(Color.parseColor("#FF6A4D"));
				title.setText(this.title);
			}else if (type == 3 ||
					type == 4) {
				//标题高亮
				SpannableString styledText = new SpannableString(this.title);
				if (this.highlightTexts != null) {
					for (String str : this.highlightTexts) {
						// indexOf finds only the first match, so a substring repeated in the title
						// is coloured once; e.g. "ab" in "ab-ab" colours characters 0 to 2 only.
						// Absent strings are skipped.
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

			// Content highlighting runs only for types 3 and 5, with the same first-match rule as
			// the title.
			if (type == 3 || type == 5) {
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
			} else {
				contentView.setText(this.message);
			}

			//需要强制
			if (this.contentGravity != -1) {
				// -1 keeps the layout's gravity; any other value is applied to the content text.
				contentView.setGravity(this.contentGravity);
			}
		}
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
				if (dialogListener != null) {
					// Passes this dialog to the listener; neither tap dismisses it here.
					dialogListener.onPositiveClick(TwoButtonDialog.this);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogListener != null) {
					dialogListener.onNegativeClick(TwoButtonDialog.this);
				}
			}
		});
	}

	public interface TwoButtonDialogListener {
		public void onPositiveClick(TwoButtonDialog dialog);

		public void onNegativeClick(TwoButtonDialog dialog);
	}
}
