/*
 * Base DialogFragment that subclasses fill in with a layout id and a view setup step, and that
 * shows centered over a dimmed background. onCreateView configures the dialog's title,
 * outside-touch and back-key behavior and then inflates the layout; onStart sizes and places the
 * window. Subclasses change size and cancel behavior by overriding the four hook methods.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseCenterDialog extends DialogFragment {

    private String tag = "Base_Center_Dialog";
    protected abstract int getLayoutId();//获取布局ID

    protected abstract void initView(View view);//初始化View

    /**
     * 设置fragment宽度
     */
    public int getWidth() {
        // A value of zero or less makes onStart use MATCH_PARENT for the width.
        return -1;
    }

    /**
     * 设置fragment高度
     */
    public int getHeight() {
        // A value of zero or less means WRAP_CONTENT; positive values are capped at 500 in
        // onStart.
        return -1;
    }

    /**
     * 设置返回键 是否可取消
     */
    public boolean isBackDismissible() {
        return true;
    }

    /**
     * 设置界面外 是否可取消
     */

    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    /**
     * 显示对话框
     */

    public void showDialog(FragmentManager manager) {
        // Any exception from show, for example when it is called after the activity has saved its
        // state, is swallowed, so the dialog simply does not appear.
        try {
            show(manager, tag);
        }catch (Exception e){

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is added, which is why
        // it is set here before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key and keeps the dialog open; returning
                    // false lets the default back handling cancel it.
                    return !isBackDismissible();
                }
                return false;
            }
        });
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A fully transparent window background lets the layout's own background and corners show,
        // while dimAmount still darkens the screen behind it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.6f;
        lp.width = getWidth()>0?getWidth():WindowManager.LayoutParams.MATCH_PARENT;
        // Worked values: getHeight 800 gives 500, 300 gives 300, and 0 or -1 gives WRAP_CONTENT.
        if (getHeight()>0){
            if (getHeight()>500){
                lp.height = 500;
            }else {
                lp.height = getHeight();
            }

        }else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
