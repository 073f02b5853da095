/*
 * Shows a dialog with no title that lists the given CloudService entries by their bh value;
 * tapping a row dismisses the dialog and hands that entry to the registered
 * OnChoiceDialogListener. setWH sizes the window as a fraction of the screen, and the context must
 * be an Activity for its cast to work.
 */
package com.garralin.cloudquery_leader.cloud.view;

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
import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.List;

public class CloudClickSelectDialog extends Dialog {

    private Context context;
    private OnChoiceDialogListener onDialogListener;
    private List<CloudService> cloudServices;

    public CloudClickSelectDialog(Context context, List<CloudService> cloudServices) {
        super(context);
        // Window features must be requested before content is set, and setContentView only runs
        // later, in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.cloudServices=cloudServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);
        ListView listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(new CloudServiceAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called without a null check, so setOnChoiceDialogListener must
                // be called before the user can tap a row. The entry is read from the list by
                // position, not through getItem, which always returns null.
                CloudClickSelectDialog.this.dismiss();
                onDialogListener.choice(cloudServices.get(position));
            }
        });
    }

    public void setOnChoiceDialogListener(OnChoiceDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    public interface OnChoiceDialogListener {
        void choice(CloudService cloudService);
    }

    /**
     * Each argument is a fraction of the display size, for example width 0.8 on a display 1080
     * pixels wide gives a window 864 pixels wide.
     */
    public void setWH(Double width, Double height) {
        Window dialogWindow = this.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽高

        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.height = (int) (display.getHeight() * height); // 高度
        lp.width = (int) (display.getWidth() * width); // 宽度
        dialogWindow.setAttributes(lp);
    }

    /***
     * 适配器
     */
    private class CloudServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows an empty dialog rather than throwing.
            return cloudServices==null?0:cloudServices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every position instead of reusing convertView.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_areasel, null);

            TextView itemView = (TextView) convertView
                    .findViewById(R.id.item_areasel_tv);

            itemView.setTextSize(18.0F);
            itemView.setText("编号" + " : " +cloudServices.get(position).bh);
            return convertView;
        }
    }
}
