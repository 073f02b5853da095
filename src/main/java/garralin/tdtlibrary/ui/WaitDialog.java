/*
 * Modal wait dialog that shows a text message. Every constructor chains to the one-argument form,
 * which inflates the layout and stops outside touches from dismissing it. Any key press runs the
 * optional callback with (null, 0, null) and then cancels the dialog.
 */
package garralin.tdtlibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import garralin.tdtlibrary.R;
import garralin.tdtlibrary.util.ICallBack;

public class WaitDialog extends Dialog {

	private TextView txtView;
	private ICallBack callBack;
	private static final String defaultMsg = "请稍后...";

	public WaitDialog(Context context) {
		super(context, R.style.waitDialog);
		setContentView(R.layout.wait_dialog);
		txtView = (TextView) findViewById(R.id.waitMsgView);
		setCanceledOnTouchOutside(false);
	}
	
	public WaitDialog(Context context, ICallBack callBack) {
		this(context);
		this.callBack = callBack;
	}

	public WaitDialog(Context context, String msg) {
		this(context);
		// A null or blank message falls back to the default text, whereas the three-argument
		// constructor keeps the layout's own text.
		if (msg == null || msg.trim().length() == 0) {
			msg = defaultMsg;
		}
		txtView.setText(msg);
	}

	public WaitDialog(Context context, String msg, ICallBack callBack) {
		this(context);
		if (msg != null && msg.trim().length() != 0) {
			txtView.setText(msg);
		}
		this.callBack = callBack;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (callBack != null) {
			callBack.callBack(null, 0, null);
		}
		this.cancel();
		return true;
	}

}
