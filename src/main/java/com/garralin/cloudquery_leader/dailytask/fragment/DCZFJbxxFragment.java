/*
 * Shows and edits the basic information of a TaskDczfPrj: code, name, address with the tb address
 * as its hint, area in 亩, inner result shown by its display name, and description. onCreateView
 * binds the views in initView, fills them and records an origin snapshot in initData, then enables
 * or locks editing in initClick. The origin* fields are that snapshot: checkChange compares the
 * views against it, save writes the views into a project, and setOriginPrj replaces the snapshot
 * after a save. The host receives keyboard visibility through the listener set with
 * setOnKeyBoardLister.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.DczfInnerResultDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.StringUtil;

public class DCZFJbxxFragment extends BaseJbxxFragment {
    private Context mContext;
    private View rootView;
    private TextView tvCode;
    private EditText etName; //项目名称
    private EditText etAddress; //实地地址，提示为天地图地址
    private TextView tvArea; //填报面积

    private TextView etNyjg; //核查结果
    private EditText etDesc; //描述

    private ImageView iv_input_name; //输入图标
    private ImageView iv_input_address; //输入图标
    private ImageView iv_input_nyjg; //输入图标
    private ImageView iv_input_desc;//输入图标

    /**
     * Set only by the one-argument constructor; when it is null, initData fills nothing and
     * initClick takes the read-only branch.
     */
    private TaskDczfPrj prj;
    private StringBuffer strErr = new StringBuffer();

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Snapshot fields hold "" in place of null or the string "null", so checkChange can compare
     * them directly with view text.
     */
    private String originName; //原始属性中的项目名称
    private String originAddress; //原始属性中的实地地址
    private String originTbAddress; //原始属性中的天地图地址
    /**
     * Holds the inner result code, not the display name shown in etNyjg.
     */
    private String originNyjg; //原始属性中的核查结果
    private String originDesc; //原始属性中的描述
    /**
     * Stored in display form with the 亩 suffix, for example "12.5亩", so it matches tvArea's text
     * exactly.
     */
    private String originArea;

    public DCZFJbxxFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public DCZFJbxxFragment(TaskDczfPrj prj) {
        this.prj = prj;
    }

    /**
     * Editing is allowed only when sourceType is 1. Otherwise every text field loses focus and
     * every input icon is hidden, so the values stay visible but cannot be typed into.
     */
    private void initClick() {
        //sourceType 为 1 时可编辑，否则只读
        if (prj != null && prj.getSourceType() == 1) {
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
        } else {
            // Both flags are cleared so the field cannot gain focus by touch or by key navigation.
            etName.setFocusable(false);
            etName.setFocusableInTouchMode(false);
            etAddress.setFocusable(false);
            etAddress.setFocusableInTouchMode(false);
            iv_input_name.setVisibility(View.GONE);
            iv_input_address.setVisibility(View.GONE);

            etNyjg.setFocusable(false);
            etNyjg.setFocusableInTouchMode(false);
            iv_input_nyjg.setVisibility(View.GONE);

            etDesc.setFocusable(false);
            etDesc.setFocusableInTouchMode(false);
            iv_input_desc.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The origin values are assigned before setText is called. The address watcher registered
        // in initView fires on setText, and it then sees the new text equal to originAddress and
        // does not flag an edit.
        if (prj != null) {
            // 如果传过来的值为 null 或者 "null", 则处理成 ""
            originName = StringUtil.getStringIgnoreCase(prj.getPrjName(), "null", "");
            originAddress = StringUtil.getStringIgnoreCase(prj.getAddress(), "null", "");
            originTbAddress = StringUtil.getStringIgnoreCase(prj.getTbAddress(), "null", "");
            originNyjg = StringUtil.getStringIgnoreCase(prj.getInnerresult(), "null", "");
            originDesc = StringUtil.getStringIgnoreCase(prj.getDesc(), "null", "");

            // If the code is empty, tvCode keeps whatever text the layout gives it.
            if (!TextUtils.isEmpty(prj.getCode())) {
                tvCode.setText(prj.getCode());
            }
            etName.setText(originName);
            etAddress.setText(originAddress);
            // The tb address appears only as the hint, so it shows only while the address field is
            // empty.
            etAddress.setHint(originTbAddress);
            // An area of "0" is treated like a missing area and shown blank. "12.5" is shown as
            // "12.5亩".
            if (!TextUtils.isEmpty(prj.getArea()) && !"0".equals(prj.getArea())) {
                tvArea.setText(StringUtil.getStringIgnoreCase(prj.getArea(), "null", "") + "亩");
                originArea = StringUtil.getStringIgnoreCase(prj.getArea(), "null", "") + "亩";
            } else {
                tvArea.setText("");
                originArea = "";
            }
            // Converts the stored result code to its display name, with "" when there is none.
            etNyjg.setText(StringUtil.getString(DczfInnerResultDef.getInnderResultValue(originNyjg), ""));
            etDesc.setText(originDesc);
        }
    }


    /**
     * view初始化
     */
    private void initView() {
        // Views must be bound here before initData and initClick use them, which is why
        // onCreateView calls this first.
        tvCode = rootView.findViewById(R.id.tvCode);
        etName = rootView.findViewById(R.id.etName);
        etAddress = rootView.findViewById(R.id.etAddress);
        tvArea = rootView.findViewById(R.id.tvArea);
        etNyjg = rootView.findViewById(R.id.etNyjg);
        etDesc = rootView.findViewById(R.id.etDesc);

        iv_input_name = rootView.findViewById(R.id.iv_input_name);
        iv_input_address = rootView.findViewById(R.id.iv_input_address);
        iv_input_nyjg = rootView.findViewById(R.id.iv_input_nyjg);
        iv_input_desc = rootView.findViewById(R.id.iv_input_desc);
        // Treats the keyboard as shown when the visible frame ends more than a third of the root
        // height above the bottom. Example: a root height of 1920 and a visible bottom of 1100
        // give a difference of 820, which is above 640, so the keyboard counts as shown. The
        // result is reported on every layout pass, even when it has not changed.
        etAddress.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int height = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = height - r.bottom;
                boolean isKeyboardShown = heightDifference > height / 3;
                if (onKeyBoardLister != null)
                    onKeyBoardLister.showBaord(isKeyboardShown);
            }
        });
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This also fires on programmatic setText, so text equal to the loaded original
                // address is not counted as an edit.
                if (!StringUtil.getString(originAddress, "").equals(editable.toString()))
                    prj.setAddrEdit(true);
            }
        });
    }

    /**
     * Returns true at the first field that differs from the snapshot, checking in this order:
     * name, address, address hint, area, result, description.
     */
    @Override
    public boolean checkChange() {
        // 字段值跟当前编辑中做对比  有不同的值就返回true
        // 获取字段值的时候，将 null 值和 "null" 字符串 处理成 ""

        // 1.比较项目名称
        if (etName.getText() != null) {
            if (!StringUtil.getString(originName, "").equals
                    (StringUtil.getString(etName.getText().toString(), "")))
                return true;
        }
        // 2.比较地址
        if (etAddress.getText() != null) {
            if (!StringUtil.getString(originAddress, "").equals
                    (StringUtil.getString(etAddress.getText().toString(), "")))
                return true;
            // The hint changes only through initData or setOriginPrj, so this detects a hint that
            // no longer matches the current snapshot.
            if (!StringUtil.getString(originTbAddress, "").equals
                    (StringUtil.getString(etAddress.getHint().toString(), "")))
                return true;
        }
        // 3.比较填报面积
        if (tvArea.getText() != null) {
            // Both values include the 亩 suffix, so "12.5亩" matches the snapshot without any
            // parsing.
            if(!StringUtil.getString(originArea,"").equals
                    (StringUtil.getString(tvArea.getText().toString(),"")))
                return true;
        }
        // 4.比较核查结果
        if (etNyjg.getText() != null) {
            // 原始核查结果为代码，转成对应名称后再比较
            if (!StringUtil.getString(DczfInnerResultDef.getInnderResultValue(originNyjg), "").equals
                    (StringUtil.getString(etNyjg.getText().toString(), "")))
                return true;
        }
        // 5.比较描述
        if (etDesc.getText() != null) {
            if (!StringUtil.getString(originDesc, "").equals
                    (StringUtil.getString(etDesc.getText().toString(), "")))
                return true;
        }

        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The inflated view is not attached to the container here; the fragment system adds the
        // returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_dczf, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the keyboard listener registered in initView so it stops running layout
        // callbacks once this view is destroyed.
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }


    /**
     * Does nothing unless the target is a TaskDczfPrj. The values are read from the views, not
     * from the snapshot.
     */
    @Override
    public void save(TaskPrj newPrj) {
        if (newPrj instanceof TaskDczfPrj) {
            TaskDczfPrj curPrj = (TaskDczfPrj) newPrj;
            curPrj.setPrjName(etName.getText().toString());
            // An empty address falls back to the original tb address, which is written to both
            // address and tb address.
            if (TextUtils.isEmpty(etAddress.getText().toString())) {
                curPrj.setAddress(originTbAddress);
                curPrj.setTbAddress(originTbAddress);
            } else {
                curPrj.setAddress(etAddress.getText().toString());
            }
            // Removes the display suffix, so "12.5亩" is saved as "12.5" and an empty area is saved
            // as "".
            curPrj.setArea(tvArea.getText().toString().contains("亩") ? tvArea.getText().toString().replace("亩","") : tvArea.getText().toString());
            // The display name is trimmed and mapped back to its code, the reverse of the
            // conversion in initData. "" is stored when no code matches.
            curPrj.setInnerresult(StringUtil.getString(DczfInnerResultDef.getInnderResultCode(etNyjg.getText().toString().trim()), ""));
            curPrj.setDesc(etDesc.getText().toString());
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Resets the snapshot after a save, so that checkChange afterwards compares against the saved
     * values. Only the address, hint and area views are refreshed; name, result and description
     * keep their current text.
     */
    @Override
    public void setOriginPrj(TaskPrj newPrj) {
        if (newPrj instanceof TaskDczfPrj) {
            TaskDczfPrj curPrj = (TaskDczfPrj) newPrj;

            originName = StringUtil.getStringIgnoreCase(curPrj.getPrjName(), "null", "");
            originAddress = StringUtil.getStringIgnoreCase(curPrj.getAddress(), "null", "");
            originTbAddress = StringUtil.getStringIgnoreCase(curPrj.getTbAddress(), "null", "");
            originNyjg = StringUtil.getStringIgnoreCase(curPrj.getInnerresult(), "null", "");
            originDesc = StringUtil.getStringIgnoreCase(curPrj.getDesc(), "null", "");

            // Uses the same rule as initData: an empty area or "0" becomes "", and any other value
            // gets the 亩 suffix.
            if (TextUtils.isEmpty(curPrj.getArea()) || "0".equals(curPrj.getArea())) {
                originArea = "";
                tvArea.setText("");
            } else {
                originArea = StringUtil.getStringIgnoreCase(curPrj.getArea(), "null", "") + "亩";
                tvArea.setText(originArea);
            }

            // originAddress is already updated at this point, so the text watcher sees no
            // difference and does not set addrEdit.
            etAddress.setText(originAddress);
            etAddress.setHint(originTbAddress);
        }
    }

}
