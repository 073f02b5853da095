/*
 * Bottom-anchored selection dialog that lists items of any type in a vertical RecyclerView and
 * reports the tapped item, together with the TaskField given at construction, to a registered
 * listener. Data passed to setDatas before the dialog is shown is kept in a field and applied in
 * initViews, which runs from onCreate; data passed later goes straight to the adapter. A tap
 * disables the list, marks the row, then after a 200 ms timer on the main thread dismisses the
 * dialog, re-enables the list and fires the callback.
 */
package com.garralin.cloudquery_leader.widget.config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import app.recycler.RecyclerViewHolder;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

/**
 * 点击转到选择属性界面
 *
 */
public class GwBottomChoseDialog<T> extends Dialog {
    public GwBottomChoseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GwBottomChoseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    private TaskField field;
    /**
     * Only this constructor sets field; dialogs built with the other two constructors pass a null
     * TaskField to onChose.
     */
    public GwBottomChoseDialog(Context context,TaskField field) {
        super(context);
        this.field = field;
    }
    private RecyclerView recycler;
    private TextView title;
    private View rootView;
    private Adapter adapter;
    private List<T> datas;
    /**
     * Runs once from onCreate after setContentView, so the view lookups resolve; datas is replayed
     * here because setDatas may have been called before the adapter existed.
     */
    private void initViews() {
        rootView = findViewById(R.id.root);
        title = findViewById(R.id.title_name);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        recycler.addItemDecoration(new DividerItemDecoration(getContext(),RecyclerView.VERTICAL));
        adapter = new Adapter();
        recycler.setAdapter(adapter);
        if (datas != null){
            adapter.setDatas(datas);
        }
        // Tapping the root container, outside any row, closes the dialog without a selection.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gw_bottom_dialog_layout);
        // A transparent background plus MATCH_PARENT width and BOTTOM gravity make the content
        // layout span the screen width at the bottom edge.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        initViews();
    }

    private class Adapter extends CommomAdapter<T>{

        @Override
        public int getLayout(int viewType) {
            return R.layout.item_gw_bottom_chose_dialog_layout;
        }

        @Override
        public void bindData(final T data, RecyclerViewHolder holder, int position) {
            TextView tv = holder.getView(R.id.tv);
            final ImageView select = holder.getView(R.id.select);
            String s = "";
            if (data instanceof String){
                s = (String) data;
            }else if (data instanceof Integer){
                s = ""+data;
            }else if (data instanceof SelectBean){
                s = ((SelectBean) data).name;
            }else {
                s = ""+data;
            }
            tv.setText(s);
            if (data instanceof SelectBean){
                select.setSelected(((SelectBean) data).isSelect);
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is disabled while the 200 ms delay runs, so a second tap in that
                    // window is ignored and only one onChose call is made per selection.
                    if (!recycler.isEnabled()){
                        return;
                    }
                    recycler.setEnabled(false);
                    select.setSelected(true);
                    // 短暂延时后关闭并回调选择结果
                    Observable.timer(200L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            dismiss();
                            recycler.setEnabled(true);
                            if (onGwBottomDgListener != null){
                                onGwBottomDgListener.onChose(field,data);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * 选择的监听
     */
    private OnGwBottomDgListener onGwBottomDgListener;
    public interface OnGwBottomDgListener<T>{
        void onChose(TaskField taskField,T data);
    }
    /**
     * Safe to call before or after show: the list is kept for initViews and, once the adapter
     * exists, pushed to it at once.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        if (adapter != null){
            adapter.setDatas(datas);
        }
    }
    public void setOnGwBottomDgListener(OnGwBottomDgListener onGwBottomDgListener){
        this.onGwBottomDgListener = onGwBottomDgListener;
    }
    /**
     * Has an effect only after onCreate has run, because the title view is looked up there;
     * earlier calls are ignored.
     */
    public void setTitle(String title){
        if (this.title != null){
            this.title.setText(title);
        }
    }

}
