/*
 * Shows a full-screen panel listing favourite groups, with each row labelled by the 添加至 prefix
 * followed by the group name. initUI builds the view tree and adapter when addLayout finds no
 * rootView. destroyLayout removes and drops them, so the next show rebuilds both. Tapping the
 * background closes the panel through backBtnClick, while the rows and the empty-state layout
 * carry click listeners with empty bodies.
 */
package app.interestpoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.List;

/**
 * 选择收藏点分组的面板
 */
public class ChooseGroupView extends BaseLayout {
    private ViewGroup rootView;
    private RecyclerView groupRecycler;
    private LinearLayout noGroupLayout;
    private com.wenld.multitypeadapter.CommonAdapter<InterestBean> groupAdapter;
    /**
     * Items handed to the adapter each time initUI builds it.
     */
    private List groups;


    public ChooseGroupView(Context context, ViewGroup container, MgrRegistry mgrs) {
        super(context, container, mgrs);
    }

    private void initUI() {
        // addLayout calls initUI only when rootView is null, so the layout is inflated anew on
        // each rebuild.
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.chose_group_dialog_layout, null);
        }
        groupRecycler = rootView.findViewById(R.id.group_recycler);
        noGroupLayout = rootView.findViewById(R.id.no_group_layout);
        groupRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        groupAdapter = new com.wenld.multitypeadapter.CommonAdapter<InterestBean>(mContext, InterestBean.class, R.layout.item_chose_group_dialog_layout) {
            @Override
            protected void convert(app.recycler.ItemViewHolder holder, final InterestBean item, int position) {
                TextView nameText = (TextView) holder.getView(R.id.name);
                nameText.setText("添加至" + item.getGroupName());
                // Attaching a listener makes the row clickable, so the row consumes a tap and it
                // never reaches the close handler on rootView.
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击不做处理
                    }
                });
            }

        };
        groupAdapter.setItems(groups);
        groupRecycler.setAdapter(groupAdapter);
        // For the same reason, taps on the empty-state layout are consumed instead of closing the
        // panel.
        noGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击不做处理
            }
        });
        // Taps on the background outside the rows and the empty-state layout close the panel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams linlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, linlp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            // Dropping rootView makes the next addLayout rebuild it with a fresh adapter.
            rootView = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            // The view stays attached, so a later addLayout only makes it visible.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }


    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }


    public interface GroupChooser {
    }
}
