/*
 * Shows a title-less success dialog after a request has been sent, and its texts depend on the
 * roleids value stored in the user preferences. The first constructor only sets the layout, the
 * second also fills the info line, and the third fills both the info line and the heading
 * according to the statistics mode. The second and third constructors read roleids and treat a
 * value containing 10031 or 10032 differently.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

public class SuccessDialog extends Dialog {

	private TextView infoView;
	private TextView yunView;
	private Context context;

	public SuccessDialog(Context context) {
		super(context);
		this.context = context;
		// The window feature is requested before setContentView, as Android requires, so it comes
		// first in each constructor.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.success_dialog_layout);
	}

	public SuccessDialog(Context context, String info) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.success_dialog_layout);
		infoView = (TextView) findViewById(R.id.success_dialog_info);
		String info1 = "";
		String roleids = (String) SharedPrefrencesUtil.getData(this.context,
				"user", "roleids", "");
		// contains is a substring test on the stored text, and a match blanks the info line.
		// Otherwise the info argument becomes the number of seconds shown: for example, "30" gives
		// a 30-second message, and null or empty falls back to 15.
		if (!TextUtils.isEmpty(roleids) && (roleids.contains("10031") || roleids.contains("10032"))) {
			info1 = "";
		} else {
			if (info != null && !info.equals("")) {
				info1 = info + "秒左右查询结果将发送到您的手机";
			} else {
				info1 = "15秒左右查询结果将发送到您的手机";
			}
		}
		infoView.setText(info1);
		yunView = (TextView) findViewById(R.id.yun);
		String roleids2 = (String) SharedPrefrencesUtil.getData(this.context,
				"user", "roleids", "");
		if (!TextUtils.isEmpty(roleids2) && (roleids2.contains("10031") || roleids2.contains("10032"))) {
			yunView.setText("图斑绘制完成!");
		}
	}

	public SuccessDialog(Context context, String info, int statisticsmode) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.success_dialog_layout);
        yunView = (TextView) findViewById(R.id.yun);
		infoView = (TextView) findViewById(R.id.success_dialog_info);
		String info1 = "";
		String roleids = (String) SharedPrefrencesUtil.getData(this.context,
				"user", "roleids", "");
		if (!TextUtils.isEmpty(roleids) && (roleids.contains("10031") || roleids.contains("10032"))) {
			info1 = "";
		} else {
			if (info != null && !info.equals("")) {
				info1 = info + "秒左右查询结果将发送到您的手机";
			} else {
				info1 = "15秒左右查询结果将发送到您的手机";
			}
		}
		infoView.setText(info1);
		String roleids2 = (String) SharedPrefrencesUtil.getData(this.context,
				"user", "roleids", "");
		if (!TextUtils.isEmpty(roleids2) && (roleids2.contains("10031") || roleids2.contains("10032"))) {
			yunView.setText("图斑绘制完成!");
		} else {
			// Outside those roles the heading follows statisticsmode. Modes 2 and 1 each get their
			// own sent message, and any other value gets the cloud-query message.
			if (statisticsmode == 2) {
				yunView.setText("图斑查询请求发送成功");
			} else if (statisticsmode == 1) {
				yunView.setText("云分析请求发送成功");
			} else {
				yunView.setText("云查询请求发送成功");
			}
		}
	}

}
