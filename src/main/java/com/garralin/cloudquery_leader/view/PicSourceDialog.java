/*
 * Offers the choice between taking a photo and picking one from the album. The three integers
 * given to the constructor are returned unchanged to whichever PicSourceListener method matches
 * the tap, so the caller can tell which request the choice belongs to. Either button calls the
 * listener, if one is set, and then dismisses the dialog.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

public class PicSourceDialog extends Dialog {

	private Context context;

	private int extra1;

	private int extra2;

	private int extra3;

	private PicSourceListener listener;

	public PicSourceDialog(Context context, int extra1, int extra2, int extra3) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extra3 = extra3;
	}

	public void setListener(PicSourceListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_pic_source_type);
		TextView takePic = (TextView) this.findViewById(R.id.dlg_pic_take_btn);
		TextView choosePic = (TextView) this.findViewById(R.id.dlg_pic_choose_btn);
		// The listener runs before dismiss, so a missing listener still closes the dialog with no
		// action.
		takePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTakePhoto(extra1, extra2, extra3);
				}
				PicSourceDialog.this.dismiss();
			}
		});
		choosePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChooseFromAlbum(extra1, extra2, extra3);
				}
				PicSourceDialog.this.dismiss();
			}
		});
	}


	/**
	 * 照片源选择监听器
	 */
	public interface PicSourceListener {
		public void onTakePhoto(int extra1, int extra2, int extra3);

		public void onChooseFromAlbum(int extra1, int extra2, int extra3);
	}
}
