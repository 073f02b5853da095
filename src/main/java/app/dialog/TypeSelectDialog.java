/*
 * Bottom-anchored dialog that lists AnalyzeTypeTemporal items sorted by their time, in either
 * single-select mode (-1) or multi-select mode (1). setData must be called before the dialog is
 * first shown, because onCreate runs initViews, which reads the mode and both lists. The selection
 * list is the caller's own list and is changed in place, and sorting reorders the caller's items
 * list in place. In single mode a tap reports the item through onItemSelected and closes the
 * dialog after 200 ms. In multi mode taps toggle items, and the finish button reports the whole
 * selection through onItemsConfirmed once at least minSelect items are chosen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TypeSelectDialog extends Dialog {

    private TextView titleText; //对话框标题
    private TextView finishButton; //完成按钮
    private ListView listView; //列表视图
    private View operateDivider; //按钮分隔线
    private TextView cancelButton; //取消按钮

    private ImageView sortIcon;

    /**
     * Only -1 and 1 have behavior; any other value shows the finish button, but both taps and
     * finish then do nothing.
     */
    private int selectMode;//选择模式：-1 单选，1 多选
    /**
     * The caller's list, not a copy, so selection changes are visible to the caller even before a
     * listener fires.
     */
    private List<AnalyzeTypeTemporal> selectedItems; //已选中的列表项
    private List<AnalyzeTypeTemporal> items; //数据列表项

    /**
     * Checked only when finish is pressed in multi mode.
     */
    private int minSelect = 0; //最少选择个数
    /**
     * Starts as newest-first; the sort icon toggles it.
     */
    private SortType sortType = SortType.Desc;

    private TypeSelectAdapter adapter;
    /**
     * Only the day is parsed: DateFormat.parse reads from the start of the string, so text after
     * the date part is ignored and items on the same day compare equal.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public TypeSelectDialog(Context context, int theme) {
        super(context, theme);
        initWindow();
    }

    /**
     * Returns epoch milliseconds as a string; a null or unparseable time is caught and yields "0",
     * so such items sort last in descending order and first in ascending order.
     */
    private String toTimestamp(String time) {
        try {
            Date date = dateFormat.parse(time);
            if (date != null)
                return "" + date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0";
    }

    private void initWindow() {
        // Requested in the constructor because a window feature must be set before setContentView
        // runs in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);

        Window window = getWindow();
        // Zero decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.dlg_typesel_title);
        finishButton = (TextView) findViewById(R.id.dlg_typesel_finish);
        listView = (ListView) findViewById(R.id.dlg_typesel_content);
        operateDivider = (View) findViewById(R.id.dlg_typesel_operate_divider);
        sortIcon = findViewById(R.id.type_sort_img);

        cancelButton = (TextView) findViewById(R.id.dlg_typesel_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // 单选时隐藏完成按钮和分隔线
        if (selectMode == -1) {
            finishButton.setVisibility(View.GONE);
            operateDivider.setVisibility(View.GONE);
        } else {
            finishButton.setVisibility(View.VISIBLE);
        }

        // 显示列表
        adapter = new TypeSelectAdapter();
        adapter.updateData(items, selectedItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabled items ignore taps entirely: no highlight, no selection change and no
                // callback.
                if (!items.get(position).isEnabled)
                    return;
                // 点击项高亮
                view.setBackgroundColor(Color.parseColor("#E9E9EB"));
                if (selectMode == -1) {
                    // Without a listener, single mode leaves the selection unchanged but still
                    // closes the dialog after the delay.
                    if (listener != null) {
                        if (selectedItems.size() != 0) {
                            // Clearing before adding keeps exactly one item selected in single
                            // mode.
                            selectedItems.clear();
                        }
                        selectedItems.add(items.get(position));
                        adapter.notifyDataSetChanged();
                        listener.onItemSelected(position, items.get(position));
                    }
                    // The 200 ms delay leaves the highlight and the updated check icon visible
                    // before cancel() closes the dialog.
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            cancel();
                        }
                    };
                    handler.postDelayed(runnable, 200);

                } else if (selectMode == 1) {
                    // Toggles the item's membership in the shared selection list; contains and
                    // remove go by the item's equals.
                    if (selectedItems.contains(items.get(position)))
                        selectedItems.remove(items.get(position));
                    else
                        selectedItems.add(items.get(position));
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 点击完成
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish is hidden in single mode, and this check keeps it inert for any mode
                // other than 1.
                if (selectMode == 1) {
                    // For example, with minSelect 2 and one item selected, only the toast appears
                    // and the dialog stays open.
                    if (selectedItems.size() < minSelect) {
                        ToastUtil.showMsg(getContext(), "至少选择" + minSelect + "项");
                    } else if (listener != null) {
                        listener.onItemsConfirmed(selectedItems);
                        dismiss();
                    }
                }
            }
        });

        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the order and shows the icon for the new order; the list is then
                // re-sorted.
                if (sortType == SortType.Desc) {
                    sortType = SortType.Asc;
                    sortIcon.setImageResource(R.drawable.select_time_rise);
                }
                else {
                    sortType = SortType.Desc;
                    sortIcon.setImageResource(R.drawable.select_time_drop);
                }

                adapter.updateData(items, selectedItems);
            }
        });
    }

    /**
     * Public, so it can be assigned directly as well as through setListener.
     */
    public OnTypeSelectListener listener;

    public interface OnTypeSelectListener {
        void onItemSelected(int position, AnalyzeTypeTemporal item);

        void onItemsConfirmed(List<AnalyzeTypeTemporal> selectedItems);
    }

    public void setListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Works only after onCreate has run, since sortIcon is null until initViews assigns it.
     */
    public void setSortVisible (boolean visible) {
        sortIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String text) {
        // Before onCreate the title view does not exist yet, so text set earlier is dropped.
        if (titleText != null)
            titleText.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set first because initViews looks up every view with
        // findViewById.
        setContentView(R.layout.dlg_typeselect);
        initViews();
    }

    /**
     * Stores references only; nothing is redrawn here, so these values take effect when onCreate
     * runs initViews.
     */
    public void setData(int selectMode,
                        List<AnalyzeTypeTemporal> selectedItems,
                        List<AnalyzeTypeTemporal> items,
                        int minSelect) {
        this.selectMode = selectMode;
        this.selectedItems = selectedItems;
        this.items = items;
        this.minSelect = minSelect;
    }

    class TypeSelectAdapter extends BaseAdapter {

        /**
         * Replaced by the caller's list in updateData, so after the first call it is the same list
         * as the dialog's items.
         */
        private List<AnalyzeTypeTemporal> data = new ArrayList<AnalyzeTypeTemporal>();
        private List<AnalyzeTypeTemporal> selected;

        public void updateData (List<AnalyzeTypeTemporal> typeList, List<AnalyzeTypeTemporal> selectedItems) {
            data = typeList;
            selected = selectedItems;

            // Sorts the dialog's items field rather than the typeList argument; in every call
            // shown both are the same list. Timestamps are parsed again on each comparison. In
            // descending order, items at 100 and 200 give a diff of -100, the comparator returns
            // 1, and the 200 item comes first. Returning only the sign avoids casting a long
            // difference to int.
            Collections.sort(items, sortType == SortType.Desc ? new Comparator<AnalyzeTypeTemporal>() {
                @Override
                public int compare(AnalyzeTypeTemporal o1, AnalyzeTypeTemporal o2) {
                    long n1 = Long.parseLong(toTimestamp(o1.time));
                    long n2 = Long.parseLong(toTimestamp(o2.time));
                    long diff = n1 - n2;
                    if (diff > 0)
                        return -1;
                    else if (diff < 0)
                        return 1;
                    else
                        return 0;
                }
            } : new Comparator<AnalyzeTypeTemporal>() {
                @Override
                public int compare(AnalyzeTypeTemporal o1, AnalyzeTypeTemporal o2) {
                    long n1 = Long.parseLong(toTimestamp(o1.time));
                    long n2 = Long.parseLong(toTimestamp(o2.time));
                    long diff = n1 - n2;
                    if (diff < 0)
                        return -1;
                    else if (diff > 0)
                        return 1;
                    else
                        return 0;
                }
            });

            // Refreshes the rows so that the new order and selection are drawn.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_temporal, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            // Resets the background so a recycled row does not keep the gray tap highlight from
            // onItemClick.
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));

            String time = CloudUtil.getFormatTemporal(data.get(position).time, data.get(position).displayFormat);
            holder.timeText.setText(StringUtil.getString(time, "null", ""));
            // Selected rows get blue text and a checked icon; this also runs before the adapter
            // has a selection list, hence the null check.
            if (selected != null && selected.contains(data.get(position))) {
                holder.timeText.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
                holder.checkIcon.setImageResource(R.drawable.icon_check_rec_sel);
            } else {
                holder.timeText.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
                holder.checkIcon.setImageResource(R.drawable.icon_check_rec_normal);
            }
            // Every row except the last shows a divider.
            if (position != data.size() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            // Runs after the selection colors, so a disabled row always shows gray text on the
            // system background, even when it is selected.
            if(data.get(position).isEnabled){
                convertView.setBackgroundColor(parent.getContext().getResources().getColor(com.garroto.vmssdk.R.color.white));
            }else{
                convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.system_bg));
                holder.timeText.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_999999));
            }

            return convertView;
        }

        /**
         * Holds the row's looked-up views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView timeText;
            private ImageView checkIcon;
            private View divider;

            public ViewHolder(View convertView) {
                timeText = (TextView) convertView.findViewById(R.id.item_temporal_tv);
                checkIcon = (ImageView) convertView.findViewById(R.id.item_temporal_tick);
                divider = (View) convertView.findViewById(R.id.item_temporal_divider);
            }
        }

    }
}
