/*
 * Shows a centered dialog where the user types a location-circle range and confirms it. initView
 * wires the views once the base class has inflated the layout named by getLayoutId. The submit
 * button passes the entered text to the LocationRangeListener given at construction and then
 * closes the dialog, and the close button only closes it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.filter.RangeInputFilter;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 定位圈范围的对话框
 */
@SuppressLint("ValidFragment")
public class LocationRangeDialog extends BaseCenterDialog {
    RelativeLayout closeView;
    LinearLayout submitView;
    EditText inputView;
    private String text = "";
    private Context context;
    private LocationRangeListener listener;

    public LocationRangeDialog() {
        super();
    }

    /**
     * The context is kept for the empty-input toast, and the listener receives the confirmed
     * value. The no-argument constructor leaves both null, so submit then skips the callback.
     */
    public LocationRangeDialog(Context context, LocationRangeListener listener) {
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
        return true;
    }

    private void onCloseClick(View view) {
        getDialog().dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_set_location_range;
    }

    @Override
    protected void initView(View view) {
        // Keeps the screen awake while this dialog's window is showing.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        closeView = view.findViewById(R.id.dialog_close);
        inputView = view.findViewById(R.id.ev_location_range);
        // The filter object is built with the bounds 0 and 1000, and the EditText consults it on
        // every edit.
        inputView.setFilters(new InputFilter[]{new RangeInputFilter(0, 1000)});//设置范围
        submitView = view.findViewById(R.id.ll_submit);
        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input shows a toast and returns without dismissing, so the user can try
                // again. The value is passed on as raw text and is not parsed here.
                if (TextUtils.isEmpty(inputView.getText().toString())) {
                    ToastUtil.showMsg(context, "请输入定位圈范围值!");
                    return;
                }
                if (listener != null) {
                    listener.onConfirm(inputView.getText().toString());
                }
                getDialog().dismiss();
            }
        });
        closeView.setOnClickListener(this::onCloseClick);
    }

    public interface LocationRangeListener {
        void onConfirm(String value);
    }
}
