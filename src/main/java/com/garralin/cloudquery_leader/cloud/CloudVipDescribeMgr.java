/*
 * Full-screen description query form with four text fields and a send button, managed through
 * BaseLayout's stack. The first addLayout inflates the form, looks up its fields and wires the
 * back button. backBtnClick runs the base handling and then removes the view and drops its
 * reference. The next showLayout therefore inflates a new form with empty fields.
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

public class CloudVipDescribeMgr extends BaseLayout {
    private ViewGroup queryVipDescribeLayout;
    private View backView;
    private TextView tvTittle;

    private Button btnSend;

    private EditText etQueryName;
    private EditText etQueryImage;
    private EditText etQueryYearInfo;
    private EditText etQueryDescribeInfo;


    public CloudVipDescribeMgr(Context context, ViewGroup uiContainer, MgrRegistry layerStackManager) {
        super(context, uiContainer, layerStackManager);

    }

    private void initUI() {
        // Inflated without a parent; addLayout attaches it with match-parent params.
        queryVipDescribeLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_query_describe, null);

        backView = queryVipDescribeLayout.findViewById(R.id.title_back);

        tvTittle = queryVipDescribeLayout.findViewById(R.id.title_tv);
        tvTittle.setText("描述查询");

        etQueryName = queryVipDescribeLayout.findViewById(R.id.et_query_name);
        etQueryImage = queryVipDescribeLayout.findViewById(R.id.et_query_image);
        etQueryYearInfo = queryVipDescribeLayout.findViewById(R.id.et_query_year_info);
        etQueryDescribeInfo = queryVipDescribeLayout.findViewById(R.id.et_query_describe_info);



        // The send button is looked up here, but this class sets no listener on it.
        btnSend = queryVipDescribeLayout.findViewById(R.id.btn_query_describe);

        initClick();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    @Override
    protected void addLayout() {
        // A null view, either the first time or after destroyLayout, is inflated anew. A view that
        // is still attached is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, queryVipDescribeLayout)) {
            if (queryVipDescribeLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(queryVipDescribeLayout, l);
        } else {
            queryVipDescribeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The base class handles the back step before the view is removed, so its stack work runs
        // while the form is still attached.
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        // Removing and then nulling the view makes the next addLayout build a new form, which
        // loses any text typed so far.
        if (queryVipDescribeLayout != null) {
            mUiContainer.removeView(queryVipDescribeLayout);
            queryVipDescribeLayout = null;
        }
    }

    /**
     * The form is only hidden. The next addLayout finds it still attached and makes it visible
     * again.
     */
    @Override
    public void hiddenLayout() {
        if (queryVipDescribeLayout != null) {
            queryVipDescribeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return queryVipDescribeLayout != null && queryVipDescribeLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isLayoutInStack() {
        return super.isLayoutInStack();
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
    }

    @Override
    public void showLayout() {
        // The bottom bar is hidden after addLayout has attached the form, and this happens only on
        // this path, not on showLayoutFromStack.
        super.showLayout();

        addLayout();

        ((MainActivity) mContext).hideBottomBar();
    }

    @Override
    public void showLayoutFromStack() {
        // Coming back from the stack, the form is shown again with the text it held when it was
        // hidden.
        addLayout();
    }
}
