/*
 * A dialog without a title bar that lists channel names. Tapping a row dismisses the dialog and
 * hands that channel's PUID to the ChoiceListener. Rows are read from the list passed to the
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

import com.garroto.vmssdk.Model.ChannelInfo;
import com.garralin.cloudquery_gansu.R;

import java.util.List;

public class ChannelSelectDialog extends Dialog {
    private Context context;
    private List<ChannelInfo> channels;
    private ChoiceListener choiceListener;

    //指定上下文及列表数据
    public ChannelSelectDialog(Context context, List<ChannelInfo> channels) {
        super(context);
        // Called in the constructor so the feature is requested before onCreate sets the content
        // view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.channels =channels;
    }

    /**
     * Must be set before a row is tapped, because the click handler calls it directly.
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
        // Fractions scale the display size and are truncated to int. For example, on a 1080x1920
        // display, widthPer 0.8 and heightPer 0.5 give 864x960.
        dialogWindowAttr.height = (int)(d.getHeight() * heightPer);
        dialogWindowAttr.width = (int)(d.getWidth() * widthPer);
        dialogWindow.setAttributes(dialogWindowAttr);
    }

    /**
     * Same as setDialogSize, but only the width changes; the height keeps its current value.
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
        // The shared overlay layout's cancel text view is used as the prompt header.
        tvCancel.setText("请选择");

        ListView lv = findViewById(R.id.lv);
        lv.setAdapter(new ChannelAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismiss();
                // Row i maps directly to channels.get(i), since the adapter shows the list in
                // order.
                choiceListener.choice(channels.get(i).getSzPUID());
            }
        });
    }

    //回调接口
    public interface ChoiceListener {
        void choice(String channel);
    }

    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives an empty dialog rather than an error.
            return channels == null ? 0 : channels.size();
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
            // Names are kept to one line at 18sp and ellipsized at the end.
            tvName.setMaxLines(1);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            tvName.setTextSize(18);
            tvName.setText(channels.get(i).getSzChnName());
            return v;
        }
    }
}
