/*
 * Shows the progress of an export or upload as a bar, the transferred and total sizes, and a
 * percentage, plus a confirm button that turns clickable and blue once the transfer completes.
 * setTitle, setDescription, setShowTitleBar and setUploading mainly store values that onCreate
 * applies when the dialog is first shown. The text, visibility and progress methods act on views
 * found in onCreate, so they need the dialog to have been shown. updateProgress is the per-step
 * call that refreshes every progress view, and both the close icon and the confirm button simply
 * dismiss.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

import java.text.DecimalFormat;

public class DataExportDialog extends Dialog {
    private TextView titleView;
    private TextView typeView;
    private TextView descrView;
    private ProgressBar progressBar;
    private TextView downloadedSizeView;
    private TextView totalSizeView;
    private TextView percentView;
    private LinearLayout sizeLayout;
    private Button confirmButton;
    private TextView cancelView;
    private ImageView closeView;

    private CharSequence title = "";
    private String descr = "";
    private boolean showTitleBar = true;
    private boolean uploading = false;
    
    /**
     * Gives two decimals in formatSize; for example, 1536 bytes becomes 1.50KB.
     */
    private DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");
    /**
     * Upper bound of the bar; updateProgress scales the byte ratio to this range, so the bar
     * position is a fraction of maxProgress, not a percentage.
     */
    private int maxProgress = 100;
	/**
	 * Formats the percentage text without decimals unless replaced through setIntFormat.
	 */
	private DecimalFormat intFormat = new DecimalFormat("#0");

    public DataExportDialog(Context context) {
        super(context);

        // Requested in the constructor because window features must be set before onCreate sets
        // the content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dlg_data_export);

        sizeLayout = (LinearLayout) this.findViewById(R.id.dlg_data_export_size);
        RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.dlg_data_export_title);
        descrView = (TextView) this.findViewById(R.id.dlg_data_export_descr_tv);
        
        // The size row is made visible only here; a later setUploading call does not change its
        // visibility.
        if(uploading) {
        	sizeLayout.setVisibility(View.VISIBLE);
        }
        
        // Checked after the uploading flag, so a hidden title bar also hides the size row while
        // uploading; INVISIBLE keeps the space both occupy.
        if(!showTitleBar) {
        	sizeLayout.setVisibility(View.INVISIBLE);
        	titleLayout.setVisibility(View.INVISIBLE);
        	descrView.setTextSize(17);
        }

        titleView = (TextView) this.findViewById(R.id.dlg_data_export_title_tv);
        typeView = (TextView) this.findViewById(R.id.dlg_data_export_title_type_tv);
        closeView = (ImageView) this.findViewById(R.id.dlg_data_export_iv_close);
        
        progressBar = (ProgressBar) this.findViewById(R.id.dlg_data_export_pb);
        downloadedSizeView = (TextView) this.findViewById(R.id.dlg_data_export_tv_downloadedsize);
        totalSizeView = (TextView) this.findViewById(R.id.dlg_data_export_tv_totalsize);
        percentView = (TextView) this.findViewById(R.id.dlg_data_export_tv_percent);
        confirmButton = (Button) this.findViewById(R.id.dlg_data_export_btn);
        
        cancelView = (TextView) this.findViewById(R.id.cancel_tv);

        // An empty title or description leaves the text the layout already provides.
        if(!TextUtils.isEmpty(title)) {
        	titleView.setText(title);
        }
        
        if(!TextUtils.isEmpty(descr)) {
        	descrView.setText(descr);
        }
        
        // Applies a maximum given to setMaxProgress before creation, when progressBar did not yet
        // exist.
        progressBar.setMax(maxProgress);

        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only stores the text for onCreate, so the shown title does not change once created;
     * setTitleText updates both.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    /**
     * Before onCreate only the flag is kept; afterwards the description gets a fixed uploading
     * message, but the size row stays as it was.
     */
    public void setUploading(boolean uploading) {
        this.uploading = uploading;

        if(uploading && descrView != null) {
        	descrView.setText("数据上传中...");
        }
    }
    
    /**
     * Before onCreate cancelView is null and the listener is silently dropped, so call this after
     * the dialog is shown.
     */
    public void setCancelListener(View.OnClickListener listener) {
    	if(cancelView != null) {
    		cancelView.setVisibility(View.VISIBLE);
    		
    		cancelView.setOnClickListener(listener);
    	}
    }
    
    public void setTitleText(String text) {
        this.title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setConfirmVisible(boolean visible) {
        if (confirmButton != null) {
            confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCancelVisible(boolean visible) {
    	if(cancelView != null) {
    		cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    	}
    }

    public void setDescription(String descr) {
        this.descr = descr;
    }
    
    public void setIntFormat(DecimalFormat intFormat) {
    	this.intFormat = intFormat;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;

        if(progressBar != null) {
        	progressBar.setMax(maxProgress);
        }
    }

    public void setDescriptionText(String descrStr) {
        if(descrView != null) {
            descrView.setText(descrStr);
        }
    }
    
    /**
     * Updates both the stored and the shown text; descrView is used without a null check, so
     * onCreate must have run.
     */
    public void updateDescription(String descr) {
    	this.descr = descr;
    	
    	descrView.setText(descr);
    }

    /**
     * Sizes are byte counts and the views must exist. For 512000 of 1024000 with maxProgress 100,
     * the bar gets (int)(100*512000/1024000f) = 50 and the text reads "50%", "500.00KB" and
     * "1000.00KB".
     */
    public void updateProgress(int downloadedSize,int totalSize) {
        downloadedSizeView.setText(formatSize(downloadedSize));
        totalSizeView.setText(formatSize(totalSize));
        
        if(downloadedSize < totalSize) {
        	confirmButton.setClickable(false);
        	confirmButton.setBackgroundResource(R.drawable.button_gray_bg);
        	
        	Log.i("upload", "updateProgress: " + maxProgress + ", " + (int)(1.0f*maxProgress*downloadedSize/totalSize));
        	
        	progressBar.setProgress((int)(1.0f*maxProgress*downloadedSize/totalSize));
        	percentView.setText(intFormat.format(downloadedSize*100.0f/totalSize)+"%");
        } else {
        	confirmButton.setClickable(true);
        	confirmButton.setBackgroundResource(R.drawable.button_blue_bg);
        	
        	progressBar.setProgress(maxProgress);
        	percentView.setText("100%");
        }
    }
    
    /**
     * Uses 1024-based units: 0 gives "0B", values below 1048576 show in KB and the rest in MB, so
     * 2097152 gives "2.00MB" and 100 gives "0.10KB".
     */
    private String formatSize(int bytes) {
    	String sizeText = "";
    	
    	if(bytes == 0) {
    		sizeText = "0B";
    	} else if(bytes < 1024 * 1024) {
    		sizeText = twoDecimalFormat.format(bytes*1.0/1024) + "KB";
    	} else {
    		sizeText = twoDecimalFormat.format(bytes*1.0/1024/1024) + "MB";
    	}
    	
    	return sizeText;
    }
}
