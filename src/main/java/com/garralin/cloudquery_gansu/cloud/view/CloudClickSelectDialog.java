/*
 * Shows a titleless dialog listing the given cloud services by their bh value, one row per
 * service, and hands the tapped service to a listener. The list is supplied at construction and
 * read by the inner adapter. onCreate builds the list view, and setWH can resize the window as a
 * fraction of the screen. A tap dismisses the dialog first, then calls the listener.
 */
package com.garralin.cloudquery_gansu.cloud.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;

import java.util.List;

/**
 * 功    能：点击选择弹框，列出服务编号供单选
 */
public class CloudClickSelectDialog extends Dialog {
    private Context context;
    private List<CloudService> cloudServices;
    private OnChoiceDialogListener onDialogListener;

    public CloudClickSelectDialog(Context context, List<CloudService> cloudServices) {
        super(context);
        // Used for inflating rows, and cast to Activity in setWH to read the display size.
        this.context = context;
        // dialog无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.cloudServices = cloudServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_overlay);
        ListView listView = (ListView) this.findViewById(R.id.lv);
        listView.setAdapter(new CloudServiceAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The listener is used without a null check, so setOnChoiceDialogListener must be
                // called before the user can tap a row. The position indexes straight into the
                // constructor's list.
                onDialogListener.choice(cloudServices.get(position));
            }
        });
    }

    private class CloudServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return cloudServices == null ? 0 : cloudServices.size();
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

            // Inflates a new row on every call and ignores the recycled view passed in.
            View result = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tv = (TextView) result.findViewById(R.id.item_areasel_tv);
            tv.setTextSize(18);
            tv.setText("编号 : " + cloudServices.get(i).bh);
            return result;
        }
    }

    public interface OnChoiceDialogListener {
        void choice(CloudService cloudService);
    }

    public void setOnChoiceDialogListener(OnChoiceDialogListener onChoiceDialogListener) {
        this.onDialogListener = onChoiceDialogListener;
    }

    /**
     * w and h are fractions of the screen size; for example, w 0.8 on a 1080-pixel-wide display
     * gives an 864-pixel-wide dialog. The context must be an Activity for the cast to succeed.
     */
    public void setWH(Double w, Double h) {
        Window dialogWindow = this.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // 高度按屏幕高度的比例h设置
        lp.height = (int) (d.getHeight() * h);
        // 宽度按屏幕宽度的比例w设置
        lp.width = (int) (d.getWidth() * w);
        dialogWindow.setAttributes(lp);
    }
}
