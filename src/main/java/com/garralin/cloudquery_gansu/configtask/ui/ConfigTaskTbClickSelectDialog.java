/*
 * Shows a titleless dialog whose list has one row per id in idList, each row displaying the f_tbmc
 * field value of the matching ConfigTaskTuban from tubanMap. Tapping a row closes the dialog and
 * passes that row's id to the listener set through setOnChoiceDialogListener, which has to be set
 * before any row is tapped. setWH can resize the window to fractions of the screen size.
 */
package com.garralin.cloudquery_gansu.configtask.ui;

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
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 列出图斑名称供选择的对话框
 */
public class ConfigTaskTbClickSelectDialog extends Dialog {
    /**
     * Used to inflate the list rows and, in setWH, cast to Activity to read the display size.
     */
    private Context context;

    /**
     * Looked up with each id from idList to find the tuban whose name a row shows.
     */
    private Map<String, ConfigTaskTuban> tubanMap;
    /**
     * Row order follows this list, so the click position indexes it directly.
     */
    private List<String> idList;

    public ConfigTaskTbClickSelectDialog(Context context, List<String> idList, Map<String, ConfigTaskTuban> tubanMap) {
        super(context);

        // Android requires window features to be requested before content is set, so this runs in
        // the constructor, ahead of setContentView in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;

        this.idList = idList;
        this.tubanMap = tubanMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);
        TextView tv_cancel = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        // The layout's cancel text view is reused as a prompt label.
        tv_cancel.setText("请选择");
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new TubanNameAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Closes the dialog first, then reports the id at the tapped position.
                dismiss();
                onDialogListener.choice(idList.get(i));
            }
        });
    }

    public interface OnChoiceDialogListener {
        void choice(String id);
    }

    private OnChoiceDialogListener onDialogListener;

    public void setOnChoiceDialogListener(OnChoiceDialogListener listener) {
        this.onDialogListener = listener;
    }

    /**
     * Each factor is a fraction of the display size; for example, a 1080-pixel-wide display with w
     * = 0.8 gives a width of (int)(1080 * 0.8) = 864.
     */
    public void setWH(Double w, Double h) {
        Window window = this.getWindow();
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        Activity activity = (Activity) context;
        Display d = activity.getWindowManager().getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        // 设置高度
        p.height = (int) (d.getHeight() * h);
        // 设置宽度
        p.width = (int) (d.getWidth() * w);
        window.setAttributes(p);
    }

    private class TubanNameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null idList shows an empty list.
            return idList == null ? 0 : idList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tv_item_areasel_tv = (TextView) v.findViewById(R.id.item_areasel_tv);
            tv_item_areasel_tv.setMaxLines(1);
            tv_item_areasel_tv.setEllipsize(TextUtils.TruncateAt.END);
            tv_item_areasel_tv.setTextSize(18);
            tv_item_areasel_tv.setText("");
            String id=idList.get(position);
            String tbmc=null;
            // Every field is scanned without stopping, so if f_tbmc appears more than once, the
            // last one wins; its value must be a String for the cast.
            for (TaskField task : tubanMap.get(id).getTaskFields()) {
                if(task.f_fieldname.equals("f_tbmc")){
                    tbmc=task.getValue()==null?null:(String)task.getValue();
                }
            }
            // A missing or null name is passed with an empty-string default.
            tv_item_areasel_tv.setText(StringUtil.getString(tbmc,""));
            return v;
        }
    }
}
