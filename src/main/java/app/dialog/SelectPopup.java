/*
 * Shows a full-screen popup that lists the options of one task field, titled with the field's
 * alias. The list itself is a ConfigSelectAdapter built with the same mode and the same beans
 * list, and the popup registers itself as its select listener. When the adapter reports a pick,
 * the popup closes and passes the field and option to whichever single-pick listeners are set. In
 * mode 1, a confirm text in the title bar instead collects every bean whose isSelect is true and
 * passes them to the multi-select listener. Listeners are read only when an event fires, so they
 * can be set at any time after construction.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import java.util.ArrayList;
import java.util.List;

/**
 * 单级选项弹框: mode 0 picks one option (the popup closes on the tap), mode 1 ticks several and
 * hands them over on confirm. The sibling of SelectGroupPopup for one-level dictionaries.
 */
public class SelectPopup extends PopupWindow implements ConfigSelectAdapter.OnSelectListener {

    private final Context context;
    private final TaskField taskField;
    private final int mode;
    private final List<SelectBean> beans;

    private OnSelectListener onSelectListener;
    private SingleSelectListener singleSelectListener;
    private MultiSelectListener multiSelectListener;

    public SelectPopup(Context context, TaskField taskField, int mode, List<SelectBean> beans) {
        super(context);
        this.context = context;
        this.taskField = taskField;
        this.mode = mode;
        // A null list becomes an empty one so the adapter and confirm's loop always have a list.
        // The given list is kept by reference, so confirm reads the same bean objects the adapter
        // shows.
        this.beans = beans != null ? beans : new ArrayList<SelectBean>();
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_config_select_layout, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title_tv);
        TextView rightTextView = (TextView) contentView.findViewById(R.id.title_right_tv);
        // Falls back to "请选择" when there is no field or its alias is empty.
        titleView.setText(taskField != null && !TextUtils.isEmpty(taskField.f_alias) ? taskField.f_alias : "请选择");
        contentView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The confirm text shows only in mode 1; any other mode hides it with GONE, so its click
        // listener cannot fire.
        rightTextView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        RecyclerView recycler = (RecyclerView) contentView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the popup's mode, so both decide between single and multiple choice
        // from one value.
        ConfigSelectAdapter adapter = new ConfigSelectAdapter(mode);
        adapter.setDatas(beans);
        adapter.setSelectListener(this);
        recycler.setAdapter(adapter);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The ARGB value 0x80000000 is black at about half opacity, dimming the screen behind the
        // list.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /** Multi-choice confirm: the ticked options in list order; with none ticked the popup stays. */
    private void confirm() {
        List<SelectBean> selected = new ArrayList<>();
        for (SelectBean bean : beans) {
            if (bean.isSelect) {
                selected.add(bean);
            }
        }
        if (selected.isEmpty()) {
            Toast.makeText(context, "请选择选项!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismissing comes first, so the listener's work runs after the popup is closed. For
        // example, with options two and three of four ticked, the listener gets a list of just
        // those two beans, in list order.
        dismiss();
        if (multiSelectListener != null) {
            multiSelectListener.onMultiSelect(taskField, selected);
        }
    }

    @Override
    public void onSelect(SelectBean selectBean, int adapterPosition) {
        // Called by the adapter. Both single-pick listeners are called if set, in this order, with
        // the same field, which may be null.
        dismiss();
        if (onSelectListener != null) {
            onSelectListener.onSelect(taskField, selectBean);
        }
        if (singleSelectListener != null) {
            singleSelectListener.onSingleSelect(taskField, selectBean);
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setSingleSelectListener(SingleSelectListener singleSelectListener) {
        this.singleSelectListener = singleSelectListener;
    }

    public void setMultiSelectListener(MultiSelectListener multiSelectListener) {
        this.multiSelectListener = multiSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(TaskField field, SelectBean bean);
    }

    public interface SingleSelectListener {
        void onSingleSelect(TaskField taskField, SelectBean bean);
    }

    public interface MultiSelectListener {
        void onMultiSelect(TaskField taskField, List<SelectBean> beans);
    }
}
