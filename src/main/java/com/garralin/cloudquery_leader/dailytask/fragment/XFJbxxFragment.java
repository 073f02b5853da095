/*
 * Shows and edits the basic fields of a TaskXfjbPrj: name, code, region code, address and
 * description. onCreateView binds the views, fills them from the project while recording the
 * original values, then wires the edit handlers. Handlers are wired only when the project is the
 * user's own; otherwise address and description are locked. A region is chosen in
 * RegionSelectActivity and comes back through onActivityResult into regionBeanSelect, which
 * checkChange compares with the originals and save writes back. A global-layout listener estimates
 * whether the soft keyboard is open and reports it to the registered OnKeyBoardLister.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.activity.RegionSelectActivity;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;


import app.db2.RegionDb;

public class XFJbxxFragment extends BaseJbxxFragment {

    private View rootView;
    private Context mContext;
    /**
     * Supplied only by the one-argument constructor; it stays null after the no-arg constructor,
     * so initData fills nothing and initClick takes the read-only branch.
     */
    private TaskXfjbPrj prj;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private EditText etName;
    private ImageView iv_input_name;
    private TextView tvCode;
    private EditText etAddress;
    private ImageView iv_input_address;
    private EditText etDesc;
    private ImageView iv_input_desc;
    private TextView tvXzqdm;
    private ImageView iv_xzqdm;

    //checkchanged相关
    private String originCode;
    /**
     * Baseline for checkChange, normalised through StringUtil.getString; set in initData and
     * replaced by setOriginPrj.
     */
    private String originName;
    private String originXzqdm;
    private String originAddress;
    private String originDesc;

    /**
     * Current region selection, seeded with the original code so checkChange reports no region
     * change until another region is picked; when null, checkChange skips the region and save
     * leaves xzqdm alone.
     */
    private RegionBean regionBeanSelect;
    /**
     * Passed as the error buffer to every RegionDb name lookup in this class.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Request code that onActivityResult matches to recognise the region picker's result.
     */
    private final static int REQUEST_REGION = 0x03a;
    private boolean isChange;


    /**
     * Fragments need a public no-arg constructor for re-creation by the framework.
     */
    public XFJbxxFragment() {

    }

    /**
     * prj is held only in a field, not in the fragment arguments, so an instance re-created
     * through the no-arg constructor has no project.
     */
    @SuppressLint({"ValidFragment", "NewApi"})
    public XFJbxxFragment(TaskXfjbPrj prj) {
        this.prj = prj;
    }

    private void initClick() {
        // Only projects created by the current user get edit handlers.
        if (prj != null && prj.isMyCreate()) {
            iv_input_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etName);
                }
            });
            iv_input_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etAddress);
                }
            });
            iv_input_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etDesc);
                }
            });
            tvXzqdm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks connectivity before opening the region picker and stops with a toast
                    // when there is no network.
                    if(!ConnectUtil.isNetworkConnected(mContext)){
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    Intent intent = new Intent(mContext, RegionSelectActivity.class);
                    intent.putExtra("maxLevel", 3);
                    startActivityForResult(intent, REQUEST_REGION);
                }
            });
            iv_xzqdm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delegates to tvXzqdm's listener, so the icon and the text share the same
                    // network check and request code.
                    tvXzqdm.callOnClick();
                }
            });
        }else{
            // Read-only branch: address and description can no longer take focus and their input
            // icons are hidden.
            etAddress.setFocusable(false);
            etAddress.setFocusableInTouchMode(false);
            iv_input_address.setVisibility(View.GONE);
            etDesc.setFocusable(false);
            etDesc.setFocusableInTouchMode(false);
            iv_input_desc.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if (prj != null) {
            // Originals are captured before setText so the fields start equal to the baseline and
            // checkChange returns false.
            originName = StringUtil.getString(prj.getPrjName(), "null", "");
            originCode = StringUtil.getString(prj.getCode(), "null", "");
            originXzqdm = StringUtil.getString(prj.getXzqdm(), "null", "");
            originAddress = StringUtil.getString(prj.getAddress(), "null", "");
            originDesc = StringUtil.getString(prj.getDesc(), "null", "");

            etName.setText(originName);
            tvCode.setText(originCode);
            etAddress.setText(originAddress);
            etDesc.setText(originDesc);

            // Only the code is stored on the project, so the display name is looked up in
            // RegionDb.
            String xzqdm = RegionDb.getInstance(mContext.getApplicationContext()).getRegionNameByCode(originXzqdm, strErr);
            regionBeanSelect = new RegionBean();
            regionBeanSelect.setId(originXzqdm);
            regionBeanSelect.setName(xzqdm);
            tvXzqdm.setText(xzqdm);
        }
    }

    private void initView() {
        etName = rootView.findViewById(R.id.etName);
        iv_input_name = rootView.findViewById(R.id.iv_input_name);
        tvCode = rootView.findViewById(R.id.tvCode);
        tvXzqdm = rootView.findViewById(R.id.tvXzqdm);
        iv_xzqdm = rootView.findViewById(R.id.iv_xzqdm);
        etAddress = rootView.findViewById(R.id.etAddress);
        iv_input_address = rootView.findViewById(R.id.iv_input_address);
        etDesc = rootView.findViewById(R.id.etDesc);
        iv_input_desc = rootView.findViewById(R.id.iv_input_desc);

        // Treats the keyboard as open when the hidden part of the window exceeds a third of the
        // root height, e.g. height 1920 with visible bottom 1000 gives 920 > 640, so open; bottom
        // 1800 gives 120, so closed.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean isOpen = false;
                //判断窗口可见区域大小
                Rect r = new Rect();
                //获取屏幕的显示区大小
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度大小
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //判断键盘是否打开屏幕的三分之一大小
                int keyboardHeight = screenHeight - r.bottom;
                if (keyboardHeight > screenHeight / 3) {
                    isOpen = true;
                }
                //注意这个接口，很关键，用来传递信息，判断键盘是否打开
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isOpen);
                }

            }
        };
        // Registered through etAddress's observer; onDestroyView removes it from the decor view's
        // observer.
        etAddress.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public boolean checkChange() {
        // Each editable field is tested in turn, and any difference from its original makes the
        // result true; tvCode is not compared because it is never edited here.
        boolean isChange = false;
        if (etName.getText() != null && !StringUtil.getString(etName.getText().toString(), "").equals(StringUtil.getString(originName, ""))) {
            isChange = true;
        }

        if (etAddress.getText() != null && !StringUtil.getString(etAddress.getText().toString(), "").equals(StringUtil.getString(originAddress, ""))) {
            isChange = true;
        }

        if (etDesc.getText() != null && !StringUtil.getString(etDesc.getText().toString(), "").equals(StringUtil.getString(originDesc, ""))) {
            isChange = true;
        }
        if (regionBeanSelect != null && !StringUtil.getString(regionBeanSelect.getId(), "").equals(StringUtil.getString(originXzqdm, ""))) {
            isChange = true;
        }
        return isChange;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_REGION) {
                // regionBeanSelect takes the result even when it is null, which turns off the
                // region comparison in checkChange and the region write in save.
                RegionBean region = (RegionBean) data.getExtras().getSerializable("region");
                regionBeanSelect = region;
                if (region != null) {
                    tvXzqdm.setText(region.getName());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set here, so setOriginPrj, which uses it, works only after the view has been
        // created.
        mContext = getActivity();
        // initView must run first because initData and initClick use the view references it binds.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_xfjb, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The view has already left the window here, so the listener is taken off the window's
        // own observer.
        if (globalLayoutListener != null) {
            // Removed before super.onDestroyView so the listener stops calling getActivity() once
            // the view is gone.
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void save(TaskPrj prj) {
        // Other TaskPrj types are ignored; the code is not written back because tvCode is
        // display-only.
        if (prj instanceof TaskXfjbPrj) {
            TaskXfjbPrj prjXFBJ = (TaskXfjbPrj) prj;
            // Region, name, address and description are each written only when their source is
            // non-null.
            if (regionBeanSelect != null) {
                prjXFBJ.setXzqdm(regionBeanSelect.getId());
            }
            if (etName.getText() != null) {
                prjXFBJ.setPrjName(etName.getText().toString());
            }
            if (etAddress.getText() != null) {
                prjXFBJ.setAddress(etAddress.getText().toString());
            }
            if (etDesc.getText() != null) {
                prjXFBJ.setDesc(etDesc.getText().toString());
            }
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOriginPrj(TaskPrj prjOrigin) {
        // Resets the baseline and the region selection to the given project without changing the
        // visible fields, so later checkChange calls compare the current edits with this project.
        if (prjOrigin instanceof TaskXfjbPrj) {
            TaskXfjbPrj prj = (TaskXfjbPrj) prjOrigin;
            originName = StringUtil.getString(prj.getPrjName(), "null", "");
            originCode = StringUtil.getString(prj.getCode(), "null", "");
            originXzqdm = StringUtil.getString(prj.getXzqdm(), "null", "");
            originAddress = StringUtil.getString(prj.getAddress(), "null", "");
            originDesc = StringUtil.getString(prj.getDesc(), "null", "");

            String xzqdm = RegionDb.getInstance(mContext.getApplicationContext()).getRegionNameByCode(originXzqdm, strErr);
            regionBeanSelect = new RegionBean();
            regionBeanSelect.setId(originXzqdm);
            regionBeanSelect.setName(xzqdm);
        }
    }

}
