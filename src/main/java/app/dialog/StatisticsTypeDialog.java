/*
 * Shows a centered dialog that lists statistics types in a vertical RecyclerView under a title
 * from the caller, and reports the position that was tapped. The constructor copies the incoming
 * items into its own list. initView then sizes the list area, sets the title and calls
 * setupRecycler, which builds the adapter once and feeds it the list. A tap forwards the position
 * to the OnStatisticsTypeClickListener and closes the dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsWorkBean;

import app.widget.StatisticsTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计类型选择对话框
 */
@SuppressLint("ValidFragment")
public class StatisticsTypeDialog extends BaseCenterDialog {
    ImageView closeView;
    RecyclerView recyclerView;
    TextView titleView;
    RelativeLayout layout;
    private StatisticsTypeAdapter adapter;
    private List<LeaderStatisticsWorkBean> items = new ArrayList<>();
    private Context context;
    private OnStatisticsTypeClickListener listener;
    private String title;

    /**
     * A null items argument leaves the list empty rather than failing. Because the items are
     * copied, later additions or removals in the caller's list do not reach this dialog.
     */
    public StatisticsTypeDialog(Context context, String title, OnStatisticsTypeClickListener listener, List<LeaderStatisticsWorkBean> items) {
        super();
        this.context = context;
        this.listener = listener;
        this.title = title;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * 设置类型
     */
    private void setupRecycler() {
        // The adapter, its click handler and the layout manager are set up only on the first call.
        // Later calls just push the current items to the existing adapter.
        if (adapter == null) {
            adapter = new StatisticsTypeAdapter(context, new StatisticsTypeAdapter.OnItemClickListener2() {

                @Override
                public void onItemClick(int position) {
                    // Without a listener the tap neither reports nor dismisses. With one, the
                    // position is reported first and the dialog then closes.
                    if (listener != null) {
                        listener.onItemClick(position);
                        getDialog().dismiss();
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        adapter.setDatas(items);
    }

    @Override
    public boolean isBackDismissible() {
        return true;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    private void onCloseClick(View view) {
        getDialog().dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_statistics_type_layout;
    }

    @Override
    protected void initView(View view) {
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        closeView = view.findViewById(R.id.dialog_close);
        recyclerView = view.findViewById(R.id.rv_datas);
        titleView = view.findViewById(R.id.tv_title);
        layout = (RelativeLayout) view.findViewById(R.id.rl_lay);
        // From seven items up, the list container's height is fixed at 900 pixels so that a long
        // list scrolls inside it. Six or fewer items keep the layout's own height.
        if (items.size() >= 7) {//子项较多时固定列表区域高度
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.height = 900;
            layout.setLayoutParams(params);
        }
        titleView.setText(title);
        setupRecycler();
        closeView.setOnClickListener(this::onCloseClick);
    }

    public interface OnStatisticsTypeClickListener {
        public void onItemClick(int position);
    }

}
