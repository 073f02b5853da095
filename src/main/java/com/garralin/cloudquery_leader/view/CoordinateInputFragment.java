/*
 * Shows a full-screen dialog fragment with one text field for coordinates and passes the trimmed
 * text to a DrawClickListener when the title-right area is tapped. onCreate picks a theme with no
 * action bar. onCreateView inflates the layout and wires the back and submit areas through
 * initView, and onActivityCreated then stretches the window to fill the parent. The context field
 * is shared by dismiss, which hides the keyboard, and by the delayed keyboard request in onResume.
 * A successful submit does not dismiss the fragment, so closing is left to the listener or the
 * back area.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.util.SoftInputUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * Full-screen coordinate entry. setContext may be called before showing; otherwise the host
 * context from onAttach is used by dismiss and the soft-input call.
 */
public class CoordinateInputFragment extends DialogFragment {

    /**
     * 画点点击监听
     */
    public interface DrawClickListener {
        /**
         * Receives the trimmed text of the input field; it is never called with blank or
         * space-only input.
         */
        void onDrawClicked(String coords);
    }

    /**
     * Optional; while null, a tap on the submit area with non-blank text does nothing.
     */
    private DrawClickListener listener;


    /**
     * 外层设置监听器
     *
     * @param listener
     */
    public void setListener(DrawClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read by dismiss for the input-method service and by the keyboard request in onResume; a
     * value from setContext wins, because onAttach only fills the field when it is still null.
     */
    private Context context;
    private EditTextWithScrollView inputView;
    private View backGroup, titleRightGroup;

    private void initView(View root) {
        backGroup = root.findViewById(R.id.back_group);
        titleRightGroup = root.findViewById(R.id.title_right_group);
        inputView = (EditTextWithScrollView) root.findViewById(R.id.et_group);
        // Focus is taken while the view is built, so the delayed keyboard request in onResume
        // opens on this field.
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();

        backGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleRightGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means text of only spaces, such as "   ", counts as empty and
                // shows the prompt toast instead of calling the listener.
                if (inputView.getText() != null && !inputView.getText().toString().trim().equals("")) {
                    if (listener != null)
                        listener.onDrawClicked(inputView.getText().toString().trim());
                } else {
                    ToastUtil.showMsgInCenterShort(v.getContext(), "请输入坐标");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss, while the dialog and its focused view are still attached; a
        // focused view that is not a TextView leaves the keyboard as it is.
        View focusView = getDialog().getCurrentFocus();
        if (focusView instanceof TextView) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        super.dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // requestFeature must run before the dialog gets its content, so it is called in
        // onCreateView: the dialog is given the view as soon as it is created.
        super.onActivityCreated(savedInstanceState);
        // Together with the no-action-bar theme from onCreate, this makes the dialog cover the
        // full width and height with no visible window frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created in onCreateDialog, which is why it sits
        // in onCreate rather than in a later callback.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params of the file are not used; the
        // window size is set in onActivityCreated instead.
        View view = inflater.inflate(R.layout.layout_input_coordinate_group, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // The keyboard is requested 300 ms after resume, once the window can take focus. It uses
        // the context given through setContext, or the host context when none was given.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(context);
            }
        }, 300);

    }
    /**
     * A call before attach overrides the host context; a call after attach also replaces it, since
     * the field is simply overwritten.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null)
            this.context = context;
    }

    /**
     * inputView must already exist, so this works only after onCreateView has run, as it has by
     * the time the onResume callback fires.
     */
    public void showSoftInput(Context context) {
        SoftInputUtil.showSoftInput(context, inputView);
    }

}
