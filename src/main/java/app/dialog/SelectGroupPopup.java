/*
 * Shows a full-screen popup with a two-level expandable list of options grouped under headers, for
 * a single choice or several. The constructor inflates the layout, then builds a
 * SelectGroupAdapter over the same groups list, so the isSelect flags on its SelectBean items are
 * what the confirm button later reads. The popup registers itself as the adapter's
 * OnSelectListener, and its onSelect closes the popup and forwards the item to the single-select
 * listener. Listeners can be set after construction because they are read only when a click
 * happens.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.SelectGroupAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级选项弹框
 */
public class SelectGroupPopup extends PopupWindow implements SelectGroupAdapter.OnSelectListener {
    private Context context;

    private ViewGroup contentView;
    //标题关闭
    private View titleBackView;
    //标题文本
    private TextView titleView;
    //确认---（多选）
    private TextView rightTextView;
    //两级列表
    private ExpandableListView listView;
    private SelectGroupAdapter adapter;
    //为1时显示确认按钮
    private int mode;
    private List<SelectGroupBean> groups;
    //单选
    private SingleSelectListener singleSelectListener;
    //多选
    private MultiSelectListener multiSelectListener;

    /**
     * mode is also handed to the adapter. The groups list is kept by reference, not copied, so the
     * caller's beans are the ones read at confirm time.
     */
    public SelectGroupPopup(Context context, int mode, List<SelectGroupBean> groups) {
        this.context = context;
        this.mode = mode;
        this.groups = groups;
        initViews();
        initAdapter();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (ViewGroup) inflater.inflate(R.layout.config_two_level_layout, null);
        titleBackView = contentView.findViewById(R.id.title_back);
        titleView = (TextView) contentView.findViewById(R.id.title_tv);
        rightTextView = (TextView) contentView.findViewById(R.id.title_right_tv);
        titleView.setVisibility(View.GONE);
        listView = (ExpandableListView) contentView.findViewById(R.id.expand_list);

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Only mode 1 shows the confirm text; any other mode hides it.
        rightTextView.setVisibility((mode == 1) ? View.VISIBLE : View.GONE);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no listener is set or when there are no groups.
                if (multiSelectListener == null || CollectionUtil.isEmpty(groups)) {
                    return;
                }

                // Walks every group and keeps each bean whose isSelect is true, in group order and
                // then item order. For example, two groups with one ticked bean each give a list
                // of two.
                List<SelectBean> beans = new ArrayList<>();
                for (SelectGroupBean group : groups) {
                    List<SelectBean> selectBeanList = group.getSelectBeen();
                    if (CollectionUtil.isNotEmpty(selectBeanList)) {
                        for (SelectBean bean : selectBeanList) {
                            if (bean.isSelect) {
                                beans.add(bean);
                            }
                        }
                    }
                }

                // With nothing ticked, a toast asks for a choice and the popup stays open. On
                // success the popup is not dismissed here either, and null is passed for the
                // TaskField argument.
                if (CollectionUtil.isEmpty(beans)) {
                    Toast.makeText(context, "请选择选项!", Toast.LENGTH_SHORT).show();
                    return;
                }

                multiSelectListener.onMultiSelect(null, beans);
            }
        });

        setContentView(contentView);
        // Full-screen size with a half-transparent black backdrop dims what lies underneath.
        // Focusable lets the popup receive key input, such as back, while it is shown.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }


    private void initAdapter() {
        // With a null or empty groups list no adapter is created, so the list stays blank and
        // onSelect is never registered.
        if (listView != null) {
            if (CollectionUtil.isNotEmpty(groups)) {
                adapter = new SelectGroupAdapter(context, mode, groups);
                listView.setAdapter(adapter);
            }
        }
        if (adapter != null) {
            adapter.setOnSelectListener(this);
        }
    }


    public void setMultiSelectListener(MultiSelectListener multiSelectListener) {
        this.multiSelectListener = multiSelectListener;
    }

    public void setSingleSelectListener(SingleSelectListener singleSelectListener) {
        this.singleSelectListener = singleSelectListener;
    }

    @Override
    public void onSelect(SelectBean bean, int mode) {
        // Dismisses before notifying, then forwards the bean with a null TaskField. The mode
        // argument is not used.
        dismiss();
        if (singleSelectListener != null) {
            singleSelectListener.onSingleSelect(null, bean);
        }
    }

    public interface SingleSelectListener {
        void onSingleSelect(TaskField taskField, SelectBean bean);
    }

    public interface MultiSelectListener {
        void onMultiSelect(TaskField taskField, List<SelectBean> beans);
    }
}
