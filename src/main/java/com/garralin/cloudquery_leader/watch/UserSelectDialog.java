/*
 * A dialog without a title bar that lists user names. Tapping a row dismisses the dialog and
 * passes that user's id to the ChoiceListener. Rows are read from the list passed to the
 * constructor. setDialogSize and setDialogWidth size the window as fractions of the display, which
 * needs an Activity context.
 */
package com.garralin.cloudquery_leader.watch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;

import java.util.List;

public class UserSelectDialog extends Dialog {
    private Context context;
    private List<PubDef.UserAccount> users;
    private ChoiceListener choiceListener;

    //指定上下文及列表数据
    public UserSelectDialog(Context context, List<PubDef.UserAccount> users) {
        super(context);
        // Requested in the constructor, before onCreate calls setContentView, so no title bar is
        // shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.users =users;
    }

    /**
     * Must be set before any row is tapped, because the click handler calls it directly.
     */
    public void setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    //自定义弹窗实际宽高
    public void setDialogSize(Double widthPer, Double heightPer) {
        Window dialogWindow = getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams dialogWindowAttr = dialogWindow.getAttributes();
        // For example, on a 720x1280 display, widthPer 0.9 and heightPer 0.6 give a window of
        // 648x768, truncated to int.
        dialogWindowAttr.height = (int)(d.getHeight() * heightPer);
        dialogWindowAttr.width = (int)(d.getWidth() * widthPer);
        dialogWindow.setAttributes(dialogWindowAttr);
    }

    /**
     * Only the width is changed; the height is left as it is.
     */
    public void setDialogWidth(Double widthPer) {
        Window dialogWindow = getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams dialogWindowAttr = dialogWindow.getAttributes();
        dialogWindowAttr.width = (int)(d.getWidth() * widthPer);
        dialogWindow.setAttributes(dialogWindowAttr);
    }

    //页面加载回调
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);

        TextView tvCancel = findViewById(R.id.dlg_logoff_btn_cancel);
        // The cancel text view of the shared overlay layout serves as the prompt header.
        tvCancel.setText("请选择");

        ListView lv = findViewById(R.id.lv);
        lv.setAdapter(new UserAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismiss();
                // Position i maps directly to users.get(i), and that user's id is what the
                // listener receives.
                choiceListener.choice(users.get(i).id);
            }
        });
    }

    //回调接口
    public interface ChoiceListener {
        void choice(String channel);
    }

    private class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows no rows.
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tvName = v.findViewById(R.id.item_areasel_tv);
            // Each name is shown on a single line at 18sp and ellipsized at the end.
            tvName.setMaxLines(1);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            tvName.setTextSize(18);
            tvName.setText(users.get(i).name);
            return v;
        }
    }
}
