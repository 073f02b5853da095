/*
 * Shows a centered dialog that offers two actions, merge and split, and reports the chosen one to
 * the MergeSplitListener given at construction. initView looks up the views in the layout from
 * getLayoutId and attaches the click handlers. Each action button calls its listener method first
 * and then dismisses the dialog, and the close button dismisses it without any callback.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

@SuppressLint("ValidFragment")
public class MergeSplitDialog extends BaseCenterDialog {
    ImageView closeView;
    TextView titleView;
    TextView splitView;
    TextView mergeView;
    RelativeLayout layout;
    private String message = "";
    private Context context;
    private MergeSplitListener listener;

    public MergeSplitDialog(Context context, MergeSplitListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }


    @Override
    public boolean isBackDismissible() {

        return true;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        // Reports false to the base class for cancelling on an outside touch, while back stays
        // allowed through isBackDismissible.
        return false;
    }

    private void onCloseClick(View view) {
        getDialog().dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_tb_operate;
    }

    @Override
    protected void initView(View view) {
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        closeView = view.findViewById(R.id.dialog_close);
        titleView = view.findViewById(R.id.tv_title);
        mergeView = view.findViewById(R.id.tv_merge);
        splitView = view.findViewById(R.id.tv_spilt);
        layout = (RelativeLayout) view.findViewById(R.id.rl_lay);
        closeView.setOnClickListener(this::onCloseClick);
        mergeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing. With a null listener the click only closes the dialog.
                if (listener != null) {
                    listener.onMerge();
                }
                getDialog().dismiss();
            }
        });
        splitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSplit();
                }
                getDialog().dismiss();
            }
        });
    }

    public interface MergeSplitListener {
        void onSplit();

        void onMerge();
    }
}
