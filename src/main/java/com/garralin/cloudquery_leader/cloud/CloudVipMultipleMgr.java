/*
 * Screen manager for the multi-field description query page, following the BaseLayout lifecycle.
 * The layout is inflated only when it must be added and is null, reused while attached, and
 * dropped on destroy so the next show inflates it again. Its three text fields share one focus
 * listener that clears the hint while a field has focus and restores it afterwards. Back goes
 * through the base class and then destroys the layout.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.util.ViewUtil;

public class CloudVipMultipleMgr extends BaseLayout {
    
    private View backView;
    private TextView tvTittle;
    private EditText etQueryName;
    
    private EditText etQueryLayer;
    private EditText etQueryInfo;
    private Button btnSend;
    /**
     * 描述查询界面
     */
    private ViewGroup queryVipMultipleLayout;
    /**
     * EditText 焦点变化监听器
     */
    private View.OnFocusChangeListener onFocusChangeListener;
    /**
     * Inflation is deferred to addLayout; the constructor only forwards its arguments to
     * BaseLayout.
     */
    public CloudVipMultipleMgr(Context context, ViewGroup container, MgrRegistry mainStackManager) {
        super(context, container, mainStackManager);
    }
  
    /**
     * 初始化点击事件
     */
    private void initClick() {
        /**
         * 返回上一级
         */
        backView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        
        /**
         * 输入框获得焦点时隐藏提示文字，失去焦点时恢复
         */
        onFocusChangeListener = new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    // The hint is parked in the view's tag, and restoring it on blur relies on
                    // this tag having been set at focus gain.
                    editText.setTag(editText.getHint().toString());
                }
                editText.setHint(hasFocus ? "" : editText.getTag().toString());
            }
        };
    }
    
    /**
     * 初始化UI
     */
    private void initUI() {
        queryVipMultipleLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_query_multiple, null);
        backView = queryVipMultipleLayout.findViewById(R.id.title_back);
        // Must run before the fields are looked up, because it creates the shared focus listener
        // they register.
        initClick();
        tvTittle = queryVipMultipleLayout.findViewById(R.id.title_tv);
        tvTittle.setText("描述查询");
        etQueryName = queryVipMultipleLayout.findViewById(R.id.et_multiple_query_name);
        etQueryName.setOnFocusChangeListener(onFocusChangeListener);
        etQueryLayer = queryVipMultipleLayout.findViewById(R.id.et_multiple_query_layer);
        etQueryLayer.setOnFocusChangeListener(onFocusChangeListener);
        etQueryInfo = queryVipMultipleLayout.findViewById(R.id.et_multiple_query_info);
        etQueryInfo.setOnFocusChangeListener(onFocusChangeListener);
        btnSend = queryVipMultipleLayout.findViewById(R.id.btn_query_multiple);
    }
    
    @Override
    protected void addLayout() {
        // 确保ui加载
        if (!ViewUtil.checkViewAdded(mUiContainer, queryVipMultipleLayout)) {
            if (queryVipMultipleLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(queryVipMultipleLayout, lp);
        } else {
            queryVipMultipleLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void backBtnClick() {
        super.backBtnClick();
        // Destroying after the base back handling nulls the layout, so coming back later builds a
        // fresh one.
        destroyLayout();
    }
    @Override
    public void destroyLayout() {
        if (queryVipMultipleLayout != null) {
            mUiContainer.removeView(queryVipMultipleLayout);
            // Clearing the reference is what makes addLayout inflate again next time.
            queryVipMultipleLayout = null;
        }
    }
    @Override
    public void hiddenLayout() {
        if (queryVipMultipleLayout != null) {
            // Hiding keeps the view attached, so addLayout later takes its make-visible branch.
            queryVipMultipleLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean isLayoutInStack() {
        return super.isLayoutInStack();
    }
    
    @Override
    protected boolean isVisible() {
        // False when the layout was never built, was destroyed, or is hidden.
        return queryVipMultipleLayout != null
                && queryVipMultipleLayout.getVisibility() == View.VISIBLE;
    }
    
    @Override
    public void removeLayout() {
        super.removeLayout();
    }
    @Override
    public void showLayout() {
        super.showLayout();
        // After the base show, the page is attached and the host's bottom bar is hidden; mContext
        // must be a MainActivity for the cast.
        addLayout();
        ((MainActivity) mContext).hideBottomBar();
    }
    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, this skips the base show call and the bottom bar change.
        addLayout();
    }
}
