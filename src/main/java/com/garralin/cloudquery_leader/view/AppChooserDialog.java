/*
 * Shows a list of package names in a dialog and reports the one the user taps to a listener. The
 * constructor reorders the caller's list, and onCreate inflates the layout and binds an adapter
 * and a click handler that both read that same list. A tap dismisses the dialog and then hands the
 * package name at that position to the listener. A title set before onCreate is stored and applied
 * once the view exists, and the listener and naming mode are read only when rows are drawn or
 * tapped.
 */
package com.garralin.cloudquery_leader.view;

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
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppChooserDialog extends Dialog {
    private OnAppChosenListener choiceListener;
    private Context context;
    private TextView titleView;
    private List<String> packageNames;

    /**
     * When true, each row shows the name PhoneUtil returns for the package, passed through
     * StringUtil.getString with an empty default; when false, the raw package name.
     */
    private boolean showAppNames = true;
    private String title;
    public AppChooserDialog(Context context, List<String> packageNames) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.packageNames = packageNames;

        // The caller's list is sorted in place and must not be null. "com.garralin.autopilot" moves
        // to the top, and the stable sort keeps all other names in their given order.
        Collections.sort(this.packageNames, new Comparator<String>() {
            public int compare(String pkg1, String pkg2) {
                String cmp_pkg = "com.garralin.autopilot";
                if(pkg1.equals(cmp_pkg)) {
                    return -1;
                } else if(pkg2.equals(cmp_pkg)) {
                    return 1;
                }

                return 0;
            }
        });
    }

    // 是否显示应用的名字，不显示包名
    public void setShowAppNames(boolean b) {
        this.showAppNames = b;
    }

    public void setChoiceListener(OnAppChosenListener listener) {
        this.choiceListener = listener;
    }

    /**
     * Stores the title so onCreate can use it, and touches the view only after onCreate has run,
     * because titleView stays null until then.
     */
    public void setTitleText(String title) {
        this.title = title;
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Width is the display width times percent, truncated to int, e.g. 0.8 on a 1080-pixel display
     * gives 864. The context must be an Activity for the cast, and percent must not be null
     * because it is unboxed.
     */
    public void setWidthPercent(Double percent) {
        Window localWindow = getWindow();
        Display d = ((Activity) context).getWindowManager()
                .getDefaultDisplay();// 获取屏幕宽、高度
        WindowManager.LayoutParams p = localWindow.getAttributes();
        p.width = (int) (d.getWidth() * percent); // 宽度设置为屏幕的多少
        localWindow.setAttributes(p);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_overlay);
        titleView = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        // A null or empty title falls back to the default prompt.
        if(TextUtils.isEmpty(title)) {
            titleView.setText("请选择");
        } else {
            titleView.setText(title);
        }

        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new AppListAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener is called without a null check, so setChoiceListener must have been
                // called before any row can be tapped.
                dismiss();
                choiceListener.choice(packageNames.get(position));
            }
        });
    }

    // listview
    private class AppListAdapter extends BaseAdapter {
        public int getCount() {
            // A null list yields zero rows.
            return packageNames==null ? 0 : packageNames.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);

            TextView item_areasel_tv = (TextView) convertView.findViewById(R.id.item_areasel_tv);
            item_areasel_tv.setMaxLines(1);
            item_areasel_tv.setEllipsize(TextUtils.TruncateAt.END);
            item_areasel_tv.setTextSize(18);

            item_areasel_tv.setText(showAppNames ?
                StringUtil.getString(PhoneUtil.getApknameByPkgname2(parent.getContext(),
                        packageNames.get(position)), "") : packageNames.get(position));

            return convertView;
        }
    }

    // 返回选中的包名
    public interface OnAppChosenListener {
        void choice(String packageName);
    }
}
