/*
 * A full-screen dialog where the user types a coordinate string, which is passed on, trimmed, to a
 * registered listener. The caller sets the starting text with setCoot before the view is created,
 * because initView reads mCoor only once. The listener can be set at any time before confirm is
 * tapped, since it is read when the tap happens. onResume asks for the keyboard after a delay, and
 * dismiss hides it from whichever text view has focus before closing.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.util.SoftInputUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

public class InputJzdzbFragment extends DialogFragment {

    private Context mContext;
    private View backGroup, confirmGroup;
    private EditTextWithScrollView et_group;
    private String mCoor;
    private InputJzdzbFragment.OnDrawClickListener mOnDrawClickListener;

    private void initView(View view) {
        backGroup = view.findViewById(R.id.back_group);
        confirmGroup = view.findViewById(R.id.title_right_group);
        et_group = view.findViewById(R.id.et_group);
        // Focus is requested here so the keyboard shown later in onResume has a target.
        et_group.setFocusable(true);
        et_group.setFocusableInTouchMode(true);
        et_group.requestFocus();
        // Null or empty starting text leaves the field blank. A later setCoot call does not change
        // text already shown.
        if (!TextUtils.isEmpty(mCoor)) {
            et_group.setText(mCoor);
        }

        backGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input, such as "  " trimming to "", shows a centred
                // toast and keeps the dialog open.
                if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                    ToastUtil.showMsgInCenterShort(v.getContext(), "请输入坐标");
                    return;
                }
                // Confirm does not dismiss the dialog; the listener decides whether to. The text
                // is passed trimmed, so " 1,2 " arrives as "1,2".
                if (mOnDrawClickListener != null) {
                    mOnDrawClickListener.onDrawClicked(et_group.getText().toString().trim());
                }
            }
        });
    }


    /**
     * Only stores the value; it takes effect only if set before onCreateView runs initView.
     */
    public void setCoot(String coor) {
        mCoor = coor;
    }

    /**
     * Works only after onCreateView has assigned et_group.
     */
    public void showSoftInput(Context context) {
        SoftInputUtil.showSoftInput(context, et_group);
    }

    public void hideSoftInput(Context context) {
        SoftInputUtil.hideSoftInput(context, et_group);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before the dialog gets its content, so it is called in
        // onCreateView: the dialog is given the view as soon as it is created.
        super.onActivityCreated(savedInstanceState);
        // A transparent background and a layout that matches the parent make the dialog cover the
        // whole window.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_input_coordinate_jzdzb, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 300 ms delay gives the dialog window time to be shown before the keyboard is
        // requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The edit text's own context is used, so mContext is not needed.
                showSoftInput(et_group.getContext());
            }
        }, 300);
    }


    @Override
    public void dismiss() {
        InputMethodManager inputMethodManager;
        // getCurrentFocus may return null; instanceof is false for null, so the keyboard step is
        // then skipped.
        View view = getDialog().getCurrentFocus();
        if (view instanceof TextView) {
            inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        super.dismiss();
    }

    /**
     * Callback that receives the trimmed, non-empty coordinate text when confirm is tapped.
     */
    public interface OnDrawClickListener {
        void onDrawClicked(String coor);
    }

    public void setOnDrawClickListener(InputJzdzbFragment.OnDrawClickListener onDrawClickListener) {
        this.mOnDrawClickListener = onDrawClickListener;
    }

    /**
     * mContext is kept for callers; the dialog reads its context from its own views.
     */
    public void setContext(Context context) {
        mContext = context;
    }
}
