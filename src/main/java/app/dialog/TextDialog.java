/*
 * Shows a title-less dialog with a title, a scrollable message and a close button. Callers fill
 * the texts through setTitle and setInfo after construction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

/**
 * 信息显示的对话框
 */
public class TextDialog extends Dialog {

	private TextView titleView;
	private TextView infoView;
	private ImageView closeView;

	public TextDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.show_text_dialog_layout);
		initViews();
	}
	private void initViews(){
		titleView=(TextView) findViewById(R.id.dialog_title);
		infoView=(TextView) findViewById(R.id.dialog_info);
		// Lets a long message scroll inside its TextView instead of being cut off.
		infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
		closeView=(ImageView)findViewById(R.id.dialog_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel rather than dismiss, so a cancel listener set on the dialog also
				// fires.
				TextDialog.this.cancel();
			}
		});
	}

	public void setInfo(String info){
		if(infoView!=null)
			infoView.setText(info);
	}
	/**
	 * Takes a String, so calls made with a String pick this overload over Dialog's setTitle and
	 * write into the layout's own title view.
	 */
	public void setTitle(String title){
		if(titleView!=null){
			titleView.setText(title);
		}
	}

}
