/*
 * Shows and edits the basic details of a TaskWjbsPrj: name, number, zl, an area shown with a 亩
 * suffix, and a multi-select of ecological zone types stored as comma-separated codes.
 * onCreateView inflates the layout, then initView finds the views, initData fills them and records
 * the original values, and initClick wires the taps. checkChange compares the current values with
 * those originals, and save writes them into a TaskPrj. Types are picked in a full-screen popup:
 * StqlxType.selected holds the unconfirmed ticks, and nowStqlx holds the confirmed codes. A global
 * layout listener reports keyboard visibility to onKeyBoardLister.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

public class WjbsJbxxFragment extends BaseJbxxFragment {
    private View rootView;
    private EditText et_wjbs_xmmc;
    private EditText et_wjbs_xmbh;
    private EditText et_wjbs_xmzl;
    private TextView tv_wjbs_xmmj;
    private TextView tv_wjbs_stqlx;
    private ImageView iv_input_xmmc;
    private ImageView iv_input_xmbh;
    private ImageView iv_input_zl;
    private Context mContext;
    private TaskWjbsPrj taskWjbsPrj;
    /**
     * Confirmed type codes, for example "GJGY,SLGY". Only the popup's confirm button, initData and
     * setOriginPrj assign it, and back or cancel restore the ticks from it.
     */
    private String nowStqlx;

    /**
     * Result of the latest checkChange call, recomputed from scratch on every call.
     */
    private boolean isChange;

    /**
     * Baseline values that checkChange compares against. originArea keeps the 亩 suffix so it can
     * be compared directly with the area TextView's text.
     */
    private String originName;
    private String originNum;
    private String originZl;
    private String originArea;
    private String originStqlx;
    /**
     * Used only as the anchor view when the type popup is shown.
     */
    private ScrollLayout scrollLayout;

    public WjbsJbxxFragment() {
    }

    /**
     * scrollLayout, mContext and taskWjbsPrj are only set here. The no-argument constructor leaves
     * them null, which showPopupView dereferences; initData then fills nothing.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public WjbsJbxxFragment(ScrollLayout scrollLayout, Context context, TaskWjbsPrj taskWjbsPrj) {
        this.scrollLayout = scrollLayout;
        this.mContext = context;
        this.taskWjbsPrj = taskWjbsPrj;
    }

    /**
     * Dereferences the views, so it must run after initView. The type text opens the popup, and
     * each icon focuses its matching EditText and asks for the keyboard.
     */
    private void initClick() {
        tv_wjbs_stqlx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupView(scrollLayout);
            }
        });
        iv_input_xmmc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_wjbs_xmmc);
            }
        });
        iv_input_xmbh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_wjbs_xmbh);
            }
        });
        iv_input_zl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_wjbs_xmzl);
            }
        });
    }

    /**
     * Each text field is filled, and its baseline set, only when the project value is non-empty.
     * Otherwise the field and its origin are left unchanged.
     */
    private void initData() {
        if (this.taskWjbsPrj == null)
            return;
        if (this.taskWjbsPrj.getPrjName() != null && !TextUtils.isEmpty(this.taskWjbsPrj.getPrjName())) {
            et_wjbs_xmmc.setText(taskWjbsPrj.getPrjName());
            originName = this.taskWjbsPrj.getPrjName();
        }
        if (this.taskWjbsPrj.getPrjNum() != null && !TextUtils.isEmpty(this.taskWjbsPrj.getPrjNum())) {
            et_wjbs_xmbh.setText(this.taskWjbsPrj.getPrjNum());
            originNum = this.taskWjbsPrj.getPrjNum();
        }
        if (this.taskWjbsPrj.getZl() != null && !TextUtils.isEmpty(this.taskWjbsPrj.getZl())) {
            et_wjbs_xmzl.setText(this.taskWjbsPrj.getZl());
            originZl = this.taskWjbsPrj.getZl();
        }
        if (this.taskWjbsPrj.getArea() != null && !TextUtils.isEmpty(this.taskWjbsPrj.getArea())) {
            tv_wjbs_xmmj.setText(this.taskWjbsPrj.getArea() + "亩");
            originArea = this.taskWjbsPrj.getArea() + "亩";
        }
        // The list is cleared first, so repeated calls do not duplicate rows. It always holds
        // these ten types in this fixed order. A type starts ticked when the stored code string
        // contains its code.
        types.clear();
        types.add(new StqlxType("GJGY", "国家公园", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("GJGY")));
        types.add(new StqlxType("ZRBHQ", "自然保护区", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("ZRBHQ")));
        types.add(new StqlxType("FJMS", "风景名胜区", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("FJMS")));
        types.add(new StqlxType("SLGY", "森林公园", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("SLGY")));
        types.add(new StqlxType("DZGY", "地质公园", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("DZGY")));
        types.add(new StqlxType("SDGY", "湿地公园", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("SDGY")));
        types.add(new StqlxType("HYGY", "海洋公园等各类自然公园", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("HYGY")));
        types.add(new StqlxType("HDHP", "重要河道、湖泊管理范围", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("HDHP")));
        types.add(new StqlxType("YYSY", "饮用水水源保护区", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("YYSY")));
        types.add(new StqlxType("QT", "其他生态功能区", this.taskWjbsPrj.getStqlx() != null && this.taskWjbsPrj.getStqlx().contains("QT")));

        // Both start from the same stored codes, so checkChange reports no type change until a
        // selection is confirmed.
        originStqlx = StringUtil.getString(this.taskWjbsPrj.getStqlx(), "");
        nowStqlx = StringUtil.getString(originStqlx, "");
        if (this.taskWjbsPrj.getStqlx() != null && !TextUtils.isEmpty(this.taskWjbsPrj.getStqlx())) {
            // Maps each stored code to its name in stored order and skips codes that are not in
            // types. For example, "SLGY,GJGY" gives "森林公园,国家公园," before the trailing comma is
            // removed.
            String[] stqlxs = this.taskWjbsPrj.getStqlx().split(",");
            StringBuilder stqlxNames = new StringBuilder();
            for (int i = 0; i < stqlxs.length; i++) {
                for (StqlxType type : types) {
                    if (type.code.equals(stqlxs[i])) {
                        stqlxNames.append(type.name).append(",");
                    }
                }
            }
            if (stqlxNames.length() > 0) {
                stqlxNames.deleteCharAt(stqlxNames.length() - 1);
            }
            tv_wjbs_stqlx.setText(stqlxNames.toString());
        }
    }

    /**
     * Runs only after rootView has been inflated, because every lookup goes through it.
     */
    private void initView() {
        et_wjbs_xmmc = rootView.findViewById(R.id.et_wjbs_xmmc);
        et_wjbs_xmbh = rootView.findViewById(R.id.et_wjbs_xmbh);
        et_wjbs_xmzl = rootView.findViewById(R.id.et_wjbs_xmzl);
        tv_wjbs_xmmj = rootView.findViewById(R.id.tv_wjbs_xmmj);
        tv_wjbs_stqlx = rootView.findViewById(R.id.tv_wjbs_stqlx);
        iv_input_xmmc = rootView.findViewById(R.id.iv_input_xmmc);
        iv_input_xmbh = rootView.findViewById(R.id.iv_input_xmbh);
        iv_input_zl = rootView.findViewById(R.id.iv_input_zl);
        // Treats the keyboard as shown when the area hidden below the visible frame is more than a
        // third of the root height. For example, with a height of 2400 and r.bottom at 1500, the
        // difference is 900, which exceeds 800, so visible is true. It fires on every layout pass,
        // so the listener may receive the same value repeatedly.
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // After the fragment is detached there is no window to measure, so the pass is
                // skipped.
                if (getActivity() == null) {
                    return;
                }
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                boolean visible = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }

            }
        };
        et_wjbs_xmmc.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private PopupWindow popupWindow;
    private View popView;
    private View popBack;
    private View ly_st_type_bottom;
    private View ly_cancel;
    private View ly_confirm;
    private TextView popTitle;
    private TextView popRighttv;
    private RecyclerView popRecyclerView;
    /**
     * Shared by initData, the adapter and the popup handlers. The handlers toggle and reset the
     * selected flags of the same StqlxType objects, and the rows are refreshed with
     * notifyDataSetChanged.
     */
    private CommonAdapter<StqlxType> commonAdapter;
    private List<StqlxType> types = new ArrayList<>();

    /**
     * 弹出界面
     */
    private void showPopupView(View view) {
        // Hides any open keyboard before the popup covers the screen. The cast requires mContext
        // to be an Activity.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
//        原来有的，还是用原来的吧
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
            return;
        }

        // Reached only on the first open, when the popup, its views and its adapter are built.
        popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
        popBack = popView.findViewById(R.id.title_back);
        popTitle = popView.findViewById(R.id.title_tv);
        popTitle.setText("选择生态区类型");
        ly_st_type_bottom = popView.findViewById(R.id.ly_st_type_bottom);
        ly_st_type_bottom.setVisibility(View.VISIBLE);
        ly_cancel = popView.findViewById(R.id.ly_cancel);
        ly_confirm = popView.findViewById(R.id.ly_confirm);
        popRighttv = popView.findViewById(R.id.title_right_send_tv);
        // The title's right-hand action is hidden, and the bottom bar's cancel and confirm buttons
        // are used instead.
        popRighttv.setVisibility(View.GONE);
        popRighttv.setSelected(true);
        popRighttv.setText("确定");

        popRecyclerView = popView.findViewById(R.id.sttype_recycler);
        popBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards unconfirmed ticks by clearing every flag and then re-ticking exactly
                // the codes in nowStqlx. Codes are matched here with equals. For example, if
                // nowStqlx is "FJMS", only 风景名胜区 stays ticked.
                if (nowStqlx != null && !nowStqlx.equals("")) {
                    String[] nowstqlxs = nowStqlx.split(",");
                    for (StqlxType type : types) {
                        type.selected = false;
                    }
                    for (String nowst : nowstqlxs) {
                        for (StqlxType type : types) {
                            if (type.code.equals(nowst)) {
                                type.selected = true;
                            }
                        }
                    }
                } else {
                    for (StqlxType type : types) {
                        type.selected = false;
                    }
                }
                commonAdapter.notifyDataSetChanged();

                popupWindow.dismiss();
            }
        });
        popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        commonAdapter = new CommonAdapter<StqlxType>(mContext, StqlxType.class, R.layout.item_st_type_select) {
            @Override
            protected void convert(ItemViewHolder holder, StqlxType item, int position) {
                // Binds the code, name and tick state of each row. A tap flips only the pending
                // selected flag, and nothing reaches nowStqlx or the summary text until confirm.
                View itemLayout = holder.getView(R.id.item_layout);
                TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);

                tv_num.setText(item.code);
                tv_name.setText(item.name);
                iv_select.setSelected(item.selected);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.selected = !item.selected;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        popRecyclerView.setAdapter(commonAdapter);
        commonAdapter.setItems(types);

        // Cancel behaves exactly like the title's back button.
        ly_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBack.callOnClick();
            }
        });
        ly_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the ticked types in list order, not in the order they were tapped. For
                // example, ticking 森林公园 and then 国家公园 yields "国家公园,森林公园" and the codes
                // "GJGY,SLGY". With nothing ticked, both strings are empty and nowStqlx becomes
                // "".
                StringBuffer stringBuffer = new StringBuffer();
                StringBuffer codeBuffer = new StringBuffer();
                for (StqlxType type : types) {
                    if (type.selected) {
                        stringBuffer.append(type.name).append(",");
                        codeBuffer.append(type.code).append(",");
                    }
                }
                if (stringBuffer.length() == 0) {
                    stringBuffer.append("");
                    codeBuffer.append("");
                } else {
                    // Removes the trailing comma that the loop leaves after the last entry.
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    codeBuffer.deleteCharAt(codeBuffer.length() - 1);
                }
                tv_wjbs_stqlx.setText(stringBuffer.toString());
                nowStqlx = StringUtil.getString(codeBuffer.toString(), "");
                popupWindow.dismiss();
            }
        });
        // Built full-screen and focusable, so it takes all touches until it is dismissed.
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Makes the field focusable in touch mode and focuses it before calling showSoftInput.
     */
    public static void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    /**
     * One selectable zone type: its stored code, its display name and its current tick state.
     */
    static class StqlxType {
        String code;
        String name;
        boolean selected;

        public StqlxType(String code, String name, boolean selected) {
            this.code = code;
            this.name = name;
            this.selected = selected;
        }
    }

    /**
     * isChange is reset on each call, so restoring the original values makes it return false again.
     */
    @Override
    public boolean checkChange() {
        isChange = false;
        // Each text check compares the displayed text with its baseline, using the empty string in
        // place of either side.
        if (et_wjbs_xmmc.getText() != null && !StringUtil.getString(et_wjbs_xmmc.getText().toString(), "").equals(StringUtil.getString(originName, ""))) {
            isChange = true;
        }
        if (et_wjbs_xmbh.getText() != null && !StringUtil.getString(et_wjbs_xmbh.getText().toString(), "").equals(StringUtil.getString(originNum, ""))) {
            isChange = true;
        }
        if (et_wjbs_xmzl.getText() != null && !StringUtil.getString(et_wjbs_xmzl.getText().toString(), "").equals(StringUtil.getString(originZl, ""))) {
            isChange = true;
        }
        if (tv_wjbs_xmmj.getText() != null && !StringUtil.getString(tv_wjbs_xmmj.getText().toString(), "").equals(StringUtil.getString(originArea, ""))) {
            isChange = true;
        }
        // Compares the confirmed codes rather than the displayed names, so reordering the names
        // alone does not count as a change.
        if (tv_wjbs_stqlx.getText() != null && !StringUtil.getString(nowStqlx, "").equals(StringUtil.getString(originStqlx, ""))) {
            isChange = true;
        }
        return isChange;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must exist before initData fills them and before initClick
        // wires listeners on them.
        rootView = inflater.inflate(R.layout.fragment_wjbs_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The view has already left the window here, so the listener is taken off the window's
        // own observer.
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void save(TaskPrj prj) {
        // Projects of any other type are left untouched.
        if (prj instanceof TaskWjbsPrj) {
            TaskWjbsPrj prj2 = (TaskWjbsPrj) prj;
            if (et_wjbs_xmmc.getText() != null) {
                prj2.setPrjName(et_wjbs_xmmc.getText().toString());
            }
            if (et_wjbs_xmbh.getText() != null) {
                prj2.setPrjNum(et_wjbs_xmbh.getText().toString());
            }
            if (et_wjbs_xmzl.getText() != null) {
                prj2.setZl(et_wjbs_xmzl.getText().toString());
            }
            // Strips the unit before storing. For example, "12.5亩" becomes "12.5", and text
            // without 亩 is stored as it is.
            prj2.setArea(tv_wjbs_xmmj.getText().toString().contains("亩") ? tv_wjbs_xmmj.getText().toString().replace("亩", "") : tv_wjbs_xmmj.getText().toString());

            // The stored type codes come from the last confirmed selection, not from unconfirmed
            // ticks.
            if (nowStqlx != null) {
                prj2.setStqlx(nowStqlx);
            }
        }
    }

    /**
     * May stay null. The layout listener checks for that before reporting.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOriginPrj(TaskPrj taskPrj) {
        // Resets the baselines and the confirmed codes from another project. It does not rewrite
        // the three EditTexts, and it changes the area text and its baseline only when the area is
        // non-null. Because it touches tv_wjbs_xmmj, it has to be called after onCreateView.
        if (taskPrj instanceof TaskWjbsPrj) {
            TaskWjbsPrj prj = (TaskWjbsPrj) taskPrj;
            originName = prj.getPrjName();
            originNum = prj.getPrjNum();
            originZl = prj.getZl();
            if (prj.getArea() != null) {
                // A non-empty area gets the 亩 suffix in both the text and the baseline, matching
                // initData, so checkChange compares like with like.
                if (!TextUtils.isEmpty(prj.getArea())) {
                    tv_wjbs_xmmj.setText(prj.getArea() + "亩");
                    originArea = prj.getArea() + "亩";
                } else {
                    tv_wjbs_xmmj.setText("");
                    originArea = prj.getArea();
                }
            }

            // Giving both the same value means checkChange sees no type change right after this
            // call.
            originStqlx = StringUtil.getString(prj.getStqlx(), "");
            nowStqlx = StringUtil.getString(prj.getStqlx(), "");
        }
    }
}
