/*
 * Shows a full-size overlay inside a parent view supplied by the caller, lists groups in it and
 * reports the user's choice. showGroups stores the list and listener, then calls showView. On
 * first use showView inflates and wires the overlay, then adds it to the parent. dismissView
 * removes the overlay and drops the inflated view, so the next show rebuilds it with the current
 * list. Only a tap on the overlay's background dismisses it; group and no-group clicks just call
 * the listener.
 */
package app.interest2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.List;

import app.recycler.ItemViewHolder;

/**
 * 兴趣小组选择
 */
public class GroupPickerPopup {

    private Context context;



    private ViewGroup parentView;
    private ViewGroup dialogView;

    /**
     * Raw list handed to the adapter. Its elements must be InterestBean, because each row's
     * convert method receives them as that type.
     */
    private List groups;


    private RecyclerView groupRecycler;
    private LinearLayout noGroupLayout;
    private com.wenld.multitypeadapter.CommonAdapter<InterestBean> groupAdapter;


    private OnGroupSelectListener listener;

    public GroupPickerPopup(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
    }


    private void initViews(){
        if (dialogView == null) {
            // Inflated with a null root, so its size comes from the MATCH_PARENT params that
            // showView passes to addView.
            dialogView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.chose_group_dialog_layout,null);
        }
        groupRecycler = (RecyclerView) dialogView.findViewById(R.id.group_recycler);
        noGroupLayout = (LinearLayout) dialogView.findViewById(R.id.no_group_layout);
        groupRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        groupAdapter = new com.wenld.multitypeadapter.CommonAdapter<InterestBean>(context,InterestBean.class,R.layout.item_chose_group_dialog_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final InterestBean item, final int position) {
                TextView name = (TextView) holder.getView(R.id.name);
                name.setText("添加至" + item.getGroupName());
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            // The listener field is read at click time, so a listener set by a
                            // later showGroups call receives clicks on rows that were bound
                            // earlier.
                            listener.onGroupClick(item,position);
                        }
                    }
                });
            }
        };
        groupAdapter.setItems(groups);
        groupRecycler.setAdapter(groupAdapter);

        noGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoGroupClick();
                }
            }
        });
        // Taps that land on the overlay itself, outside children that handle their own clicks,
        // dismiss it.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissView();
            }
        });

    }

    protected void showView(){
        if(!ViewUtil.checkViewAdded(parentView,dialogView)) {
            if(dialogView == null) {
                initViews();
            }
            ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            parentView.addView(dialogView, contentParams);
        }else{
            // If the overlay is already added, this branch only restores its visibility and does
            // not pass the newly stored groups list to the adapter.
            dialogView.setVisibility(View.VISIBLE);
        }

    }

    public void dismissView() {
        if(dialogView!=null) {
            parentView.removeView(dialogView);
            // Nulling the view makes showView run initViews again on the next show.
            dialogView = null;
        }
    }

    public void showGroups(List groups, OnGroupSelectListener onGroupSelectListener) {
        this.groups = groups;
        this.listener = onGroupSelectListener;
        showView();
    }

    public interface OnGroupSelectListener{
        void onNoGroupClick();
        void onGroupClick(InterestBean groupBean, int position);
    }
}
