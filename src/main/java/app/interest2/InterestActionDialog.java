/*
 * Bottom-anchored, full-width dialog that lists actions for an item, with a cancel button. The
 * constructor sets up the window, and onCreate builds the content and list. setAction must be
 * called before the first show, because initViews reads actionType only during onCreate. For type
 * 1 the list holds three fixed labels. Tapping one reports its index and label to the listener and
 * closes the dialog shortly after.
 */
package app.interest2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

public class InterestActionDialog extends Dialog {


    private RecyclerView actionRecycler;
    private TextView cancelView;
    private com.wenld.multitypeadapter.CommonAdapter<String> actionAdapter;

    private int actionType;
    private String title;

    public InterestActionDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupWindow();
    }

    private void setupWindow() {
        // This has to happen before setContentView, which onCreate calls later, because Android
        // rejects window feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM); // 可根据需要设置dialog的显示位置

        View decorView = getWindow().getDecorView();
        // Clearing the decor padding, together with the MATCH_PARENT width below, lets the content
        // reach the screen edges.
        decorView.setPadding(0, 0, 0, 0);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void initViews(){
        actionRecycler = (RecyclerView) findViewById(R.id.type_recycler);
        cancelView = (TextView) findViewById(R.id.cancel_tv);

        // Taps on the frame view and on the cancel text both go through cancel(), so any cancel
        // listener the caller sets fires in both cases.
        findViewById(R.id.frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        actionRecycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        actionAdapter = new com.wenld.multitypeadapter.CommonAdapter<String>(getContext(),String.class,R.layout.item_interest_action_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final String item,final int pos) {
                TextView textView = (TextView) holder.getView(R.id.text_tv);
                textView.setText(item);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only type 1 reports a selection, but the dialog closes either way.
                        if(listener!=null && actionType == 1) {
                            listener.onActionSelected(pos,item);
                        }
                        // Cancelling is posted 200 ms later through a Handler built on the click's
                        // thread, which is the main thread, instead of running inside the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InterestActionDialog.this.cancel();
                            }
                        },200);
                    }
                });
            }
        };
        // For any other action type the adapter gets no items, so the list stays empty.
        if(actionType == 1) {
            List<String> data = new ArrayList<>();
            // The order matters: the listener receives 0, 1 or 2 for these three labels in this
            // order.
            data.add("重命名");
            data.add("删除");
            data.add("移动分组");
            actionAdapter.setItems(data);
        }
        actionRecycler.setAdapter(actionAdapter);
    }

    public OnActionSelectListener listener;

    public void setListener(
            OnActionSelectListener listener) {
        this.listener = listener;
    }

    public void setAction(int actionType,String title) {
        this.actionType = actionType;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interest_action_dialog_layout);
        initViews();
    }

    public interface OnActionSelectListener{
        void onActionSelected(int index, String name);
    }
}
