/*
 * Runs a full-screen editor for the field-situation description. showLayout(fragment, desc)
 * remembers the target fragment, attaches the layout to the container, and pre-fills the text
 * field when desc is non-empty. Tapping the right title text passes the edited text to
 * fragment.setDesc. Both that tap and the back area then call backBtnClick, which removes the
 * layout and nulls it, so the next show inflates a new view. hiddenLayout only changes visibility,
 * and isVisible is true only while the layout exists and is VISIBLE.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.util.ViewUtil;

/**
 * <p>
 * 外业情况描述编辑管理器
 */
public class DescEditMgr extends BaseLayout implements View.OnClickListener {

    private ViewGroup                   descEditLayout;
    private LinearLayout                titleBack;
    private TextView                    titleTv;
    private TextView                    titleRightTv;
    private EditText                    edit;
    private ExternalSituationFragment   fragment;

    public DescEditMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
    }

    /**
     * 初始化ui
     */
    private void initUI() {
        // Inflation happens only when no layout exists; otherwise the existing one is reused and
        // only its child views are looked up and wired again.
        if (null == descEditLayout) {
            descEditLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wy_desc_edit_layout, null);
        }
        titleBack = descEditLayout.findViewById(R.id.title_back);
        titleTv = descEditLayout.findViewById(R.id.title_tv);
        titleRightTv = descEditLayout.findViewById(R.id.title_right_tv);
        edit = descEditLayout.findViewById(R.id.edit);
        titleTv.setText("外业情况描述");
        titleBack.setOnClickListener(this);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("完成");
        titleRightTv.setOnClickListener(this);
    }

    @Override
    protected void addLayout() {
        // If the layout is already in the container, it is just made visible again. Otherwise it
        // is built when null and then added with match-parent size.
        if (ViewUtil.checkViewAdded(mUiContainer, descEditLayout)) {
            descEditLayout.setVisibility(View.VISIBLE);
        } else {
            if (null == descEditLayout) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(descEditLayout, lp);
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        // Calling destroyLayout after super detaches the view and drops it, so the next addLayout
        // inflates afresh.
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        if (descEditLayout != null) {
            mUiContainer.removeView(descEditLayout);
            // Nulling the field discards the old view and anything typed in it; text comes back
            // only through the desc argument of showLayout.
            descEditLayout = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (null != descEditLayout) {
            descEditLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 判断当前视图是否展示
     */
    @Override
    protected boolean isVisible() {
        return null != descEditLayout && descEditLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // The default case returns so clicks from other views do not close the editor. title_back
        // falls through to backBtnClick without passing any text back.
        switch (view.getId()) {
            case R.id.title_back:
                break;
            case R.id.title_right_tv:
                // fragment is assigned only in showLayout(fragment, desc), so that overload must
                // have run before this click.
                fragment.setDesc(edit.getText().toString());
                break;
            default:
                return;
        }
        backBtnClick();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    public void showLayout(ExternalSituationFragment fragment, String desc) {
        this.fragment = fragment;
        showLayout();
        // A null or empty desc leaves the freshly inflated field as it is.
        if (null != desc && !desc.equals("")) {
            edit.setText(desc);
        }
    }

    /**
     * Restoring from the stack re-attaches the layout without calling super.showLayout.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
