/*
 * Shows an untitled dialog with two choices, take a photo or choose one. Each choice forwards the
 * source type given at construction to an optional listener and then closes the dialog.
 */
package help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

public class PicSourceDialog extends Dialog {
    private OnPicSourceListener listener;
    /**
     * Opaque value returned unchanged to the listener, so the caller can tell which request a
     * choice belongs to.
     */
    private int sourceType;

    public PicSourceDialog(Context context, int sourceType) {
        super(context);
        // The window feature is requested in the constructor because it must be set before
        // setContentView, which runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.sourceType = sourceType;
    }

    public void setListener(OnPicSourceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_pic_source_type);
        TextView takePic = (TextView) findViewById(R.id.dlg_pic_take_btn);
        TextView choosePic = (TextView) findViewById(R.id.dlg_pic_choose_btn);
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap only closes the dialog.
                if (listener != null) {
                    listener.onTakePhoto(sourceType);
                }
                dismiss();
            }
        });
        choosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoosePhoto(sourceType);
                }
                dismiss();
            }
        });
    }

    /**
     * Both callbacks receive the sourceType passed to the constructor.
     */
    public interface OnPicSourceListener {
        void onTakePhoto(int sourceType);

        void onChoosePhoto(int sourceType);
    }
}
