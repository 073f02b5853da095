/*
 * Wraps every screen that extends it in a common title bar. onCreate clears the window content,
 * puts a vertical LinearLayout there with the common_title layout inflated at its top, and then
 * looks up the title-bar views. The setContentView overloads add the subclass layout below that
 * bar instead of replacing it, so subclasses must call super.onCreate before setting content or
 * using any title setter. Each instance is added to ActivityCollector on create and removed on
 * destroy. onResume asks the application to start its video service, and onActivityResult handles
 * the screen-share permission result.
 */
package com.garralin.cloudquery_leader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.fragment.app.FragmentActivity;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;

public class BaseActivity extends FragmentActivity {

	protected TextView tvTitle;
	protected ImageView title_group_iv;
	private ImageView iv_back;
	private ImageView iv_back_whole;
	private TextView tv_back;
	protected ImageView iv_right;
	protected TextView tv_right;
	protected ImageView iv_personal;

	protected RelativeLayout rl_title;
	private Button btn;

	LinearLayout contentLayout;
	private View divider;
	private View rightView;

	/**
	 * Removing all views first discards whatever android.R.id.content held; inflating with
	 * attachToRoot true makes the title bar the first child, so later content lands under it.
	 */
	private void initContentView() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		content.removeAllViews();
		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		content.addView(contentLayout);
		LayoutInflater.from(this).inflate(R.layout.common_title, contentLayout, true);
	}

	/**
	 * Needs the title layout that initContentView inflated, otherwise these lookups return null.
	 * Both back views finish the activity by default; setOnBackClickListener replaces both
	 * listeners together.
	 */
	private void initTitleBar() {
		rl_title = ((RelativeLayout) findViewById(R.id.title_layout));
		iv_back_whole = ((ImageView) findViewById(R.id.title_back_whole));
		m_back = findViewById(R.id.title_back);
		iv_back = (ImageView) findViewById(R.id.title_iv_back);
		tv_back = ((TextView) findViewById(R.id.title_tv_back));
		tvTitle = ((TextView) findViewById(R.id.title_tv));
		btn = ((Button) findViewById(R.id.title_btn));
		rightView = findViewById(R.id.title_right);
		iv_right = (ImageView) findViewById(R.id.title_right_iv);
		tv_right = ((TextView) findViewById(R.id.title_right_tv));
		iv_personal = (ImageView) findViewById(R.id.title_personal_iv);
		title_group_iv =(ImageView)findViewById(R.id.title_group_iv);
		divider = findViewById(R.id.title_divider);
		tv_edit =(TextView)findViewById(R.id.title_tv_edit);

		m_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
			}
		});
        iv_back_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
	}

	protected TextView tv_edit;

	protected View m_back;
	protected Activity m_Activity;
	public Context mContext;// 上下文

	/**
	 * Reads the label currently shown on the title bar's button, whether it came from the layout
	 * or from setRightBtnText.
	 */
	public CharSequence getRightBtnText() {
		return btn.getText();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("haha","base onActivityResult: ");
		// Only request code 10000 is handled; any other code falls through after the superclass
		// call. On RESULT_OK the returned Intent goes to app.startShareScreen, and otherwise a
		// toast reports the refusal.
		switch (requestCode) {
			// screen share permission request
			case 10000:
				if (resultCode == RESULT_OK){
					app.startShareScreen(data);
				}else{
					ToastUtil.showMsg(mContext,"您拒绝了屏幕录制权限");
				}
				break;
		}
	}

	public ProgressDialog progressDialog;

	public SurveyApp app;
	/**
	 * The order matters: app must be set before the role check, and the content shell must exist
	 * before initTitleBar looks up its views. When the role id equals "10007", FLAG_SECURE stops
	 * the window from being captured in screenshots or screen recordings.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		app=(SurveyApp)getApplication();
		String roleId  = app.getRoleId();
		if("10007".equals(roleId)){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		ActivityCollector.addActivity(this);
		initContentView();
		initTitleBar();
		m_Activity = this;
		mContext = this;
		// Each screen gets its own dialog for subclasses to show, styled by
		// Common.SetProgressDialog with argument 0.
		progressDialog = new ProgressDialog(this);
		Common.SetProgressDialog(progressDialog,0);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy avoids leaking the dialog window if it is still
		// showing when the activity goes away.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen returns to the foreground, not only on first creation.
		app.startVideoService();
	}

	public void setBackImageBitmap(Bitmap bitmap) {
		iv_back.setImageBitmap(bitmap);
	}

	public void setBackImageDrawable(Drawable drawable) {
		iv_back.setImageDrawable(drawable);
	}

	public void setBackImageResource(int resid) {
		iv_back.setImageResource(resid);
	}

	/**
	 * Only iv_back gets this listener; m_back and iv_back_whole keep their own, which finish by
	 * default.
	 */
	public void setBackIvOnClickListener(View.OnClickListener onclic) {
		iv_back.setOnClickListener(onclic);
	}

	public void setBackTextColor(int color) {
		tv_back.setTextColor(color);
	}

	public void setBackVisibility(int visible) {
		m_back.setVisibility(visible);
	}

	/**
	 * Overrides the framework method so the layout is inflated into contentLayout under the title
	 * bar; calling it twice stacks both layouts vertically.
	 */
	public void setContentView(int layout) {
		LayoutInflater.from(this).inflate(layout, contentLayout, true);
	}

	public void setContentView(View view) {
		contentLayout.addView(view);
	}

	public void setDividerVisibility(int visible) {
		divider.setVisibility(visible);
	}

	/**
	 * Both back targets get the same listener, which replaces the default finish().
	 */
	public void setOnBackClickListener(View.OnClickListener onclic) {
		m_back.setOnClickListener(onclic);
        iv_back_whole.setOnClickListener(onclic);
	}

	public void setOnRightClickListener(View.OnClickListener onclic) {
		rightView.setOnClickListener(onclic);
	}

	public void setRightBtnOnClickListener(View.OnClickListener onclic) {
		btn.setOnClickListener(onclic);
	}

	public void setRightBtnText(int textid) {
		btn.setText(textid);
	}

	public void setRightBtnText(CharSequence text) {
		btn.setText(text);
	}

	public void setRightBtnTextColor(int color) {
		btn.setTextColor(color);
	}

	public void setRightBtnTextSize(float size) {
		btn.setTextSize(size);
	}

	public void setRightBtnTextSize(int unit, float size) {
		btn.setTextSize(unit, size);
	}

	public void setRightBtnVisibility(int visible) {
		btn.setVisibility(visible);
	}

	public void setRightIvBitmap(Bitmap bitmap) {
		iv_right.setImageBitmap(bitmap);
	}

	public void setRightIvDrawable(Drawable drawable) {
		iv_right.setImageDrawable(drawable);
	}

	public void setRightIvOnClickListener(View.OnClickListener onclic) {
		iv_right.setOnClickListener(onclic);
	}

	public void setRightIvResource(int resid) {
		iv_right.setImageResource(resid);
	}

	public void setRightIvVisibility(int visible) {
		iv_right.setVisibility(visible);
	}

	public void setRightText(CharSequence text) {
		tv_right.setText(text);
	}

	public void setRightTextColor(int color) {
		tv_right.setTextColor(color);
	}

	public void setRightTextSize(float size) {
		tv_right.setTextSize(size);
	}

	public void setRightTextSize(int unit, float size) {
		tv_right.setTextSize(unit, size);
	}

	public void setRightTvVisibility(int visible) {
		tv_right.setVisibility(visible);
	}

	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	public void setTitleBackground(@ColorInt int color) {
		rl_title.setBackgroundColor(color);
	}

	@SuppressLint("NewApi")
	public void setTitleBackground(Drawable drawable) {
		rl_title.setBackground(drawable);
	}

	public void setTitleBackgroundResource(int resid) {
		rl_title.setBackgroundResource(resid);
	}

	public void setTitleTextColor(int color) {
		tvTitle.setTextColor(color);
	}

	public void setTitleTextSize(float size) {
		tvTitle.setTextSize(size);
	}

	public void setTitleTextSize(int unit, float size) {
		tvTitle.setTextSize(unit, size);
	}

	/**
	 * Hides or shows the whole bar (rl_title), including the back, title and right-side views.
	 */
	public void setTitleVisiable(int visible) {
		rl_title.setVisibility(visible);
	}
}
