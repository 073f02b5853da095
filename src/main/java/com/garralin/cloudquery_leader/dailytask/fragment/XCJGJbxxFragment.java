/*
 * Shows and edits the basic information of one TaskXcJgPrj record. onCreateView finds the views,
 * then initData relabels them by the record's bizId, fills them from the record and keeps each
 * loaded value as an "origin" string. A full-screen popup list lets the user pick one of three
 * types, held by name in xmlxValueTv. checkChange compares the current texts with the origins, and
 * save writes them into a record, turning the type name back into its code and stripping the 亩
 * unit from the area. A layout listener estimates whether the soft keyboard is open and reports
 * this to the host through onKeyBoardLister.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.Type;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

public class XCJGJbxxFragment extends BaseJbxxFragment {

    private Context mContext;
    private ViewGroup rootView;

    /**
     * initData and setOriginPrj set the key labels according to bizId; tvSzqyXcjg, xmlxValueTv and
     * tvXmmjValueXcjg hold display values, and the area always carries a 亩 suffix.
     */
    private TextView tvXmmcXcjg,tvXmbhXcjg,tvSzqyXcjg,xmlxKeyTv,xmlxValueTv,tvXmmjKeyXcjg,tvXmmjValueXcjg,tvBzXcjg;
    private EditText etXmmcXcjg,etXmbhXcjg,etBzXcjg;
    /**
     * Record given to the constructor; it stays null after the no-arg constructor, and then
     * initData fills nothing and both code/name lookups return their input unchanged.
     */
    private TaskXcJgPrj xcJgPrj;
    private PopupWindow popupWindow;
    private View popView,popBack;
    private TextView popTitle;
    private RecyclerView popRecyclerView;
    private CommonAdapter<Type> commonAdapter;
    /**
     * The three type choices for the current bizId; the popup adapter is given this same list, so
     * its isSelect flags are the selection state.
     */
    private List<Type> types = new ArrayList<>();
    private ImageView iv_input_name,iv_input_bh,iv_input_bz;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept between checkChange calls, so a call that finds every field empty returns the previous
     * result.
     */
    private boolean isChange;
    /**
     * Values as loaded and formatted for display; each stays null when its field was empty in the
     * record, and checkChange compares the live texts with them.
     */
    private String originXmmc,originXmbh,originSzqy,originArea,originXmlx,originBz;
    /**
     * Held in a field so onDestroyView can unregister it and clear it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;

    /**
     * Leaves xcJgPrj null.
     */
    public XCJGJbxxFragment(){
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public XCJGJbxxFragment(TaskXcJgPrj xcJgPrj){
        this.xcJgPrj = xcJgPrj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_xcjg, container, false);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
        return rootView;
    }

    private void initData(){
        if(xcJgPrj != null){
            types.clear();
            // Only bizId "3" or "4" relabels the keys and fills types; any other bizId keeps the
            // layout's labels and leaves types empty, so the popup shows no rows.
            if(xcJgPrj.getBizId().equals("3")){
                tvXmmcXcjg.setText("巡查名称：");
                tvXmbhXcjg.setText("巡查编号：");
                xmlxKeyTv.setText("巡查类型：");
                tvXmmjKeyXcjg.setText("地块面积：");

                // Only the entry whose code equals xclx starts selected; with xclx "2" under bizId
                // "3", just 土地违法巡查 is marked, and a null xclx marks none.
                types.add(new Type("1","矿山违法巡查",xcJgPrj.getXclx()==null?false:xcJgPrj.getXclx().equals("1")));
                types.add(new Type("2","土地违法巡查",xcJgPrj.getXclx()==null?false:xcJgPrj.getXclx().equals("2")));
                types.add(new Type("3","测量标志点巡查",xcJgPrj.getXclx()==null?false:xcJgPrj.getXclx().equals("3")));
            }else if(xcJgPrj.getBizId().equals("4")){
                tvXmmcXcjg.setText("项目名称：");
                tvXmbhXcjg.setText("项目编号：");
                xmlxKeyTv.setText("项目类型：");
                tvXmmjKeyXcjg.setText("项目面积：");

                types.add(new Type("1","土地整治项目",xcJgPrj.getXclx()==null?false:xcJgPrj.getXclx().equals("1")));
                types.add(new Type("2","批后监管项目",xcJgPrj.getXclx()==null?false:xcJgPrj.getXclx().equals("2")));
                types.add(new Type("3","农民建房项目",xcJgPrj.getXclx()==null?false:xcJgPrj.getXclx().equals("3")));
            }

            // Empty or null fields are skipped, so the view keeps its layout text and the matching
            // origin stays null.
            if(xcJgPrj.getPrjName() != null && !TextUtils.isEmpty(xcJgPrj.getPrjName())){
                etXmmcXcjg.setText(xcJgPrj.getPrjName());
                originXmmc = xcJgPrj.getPrjName();
            }
            if(xcJgPrj.getPrjNum() != null && !TextUtils.isEmpty(xcJgPrj.getPrjNum())){
                etXmbhXcjg.setText(xcJgPrj.getPrjNum());
                originXmbh = xcJgPrj.getPrjNum();
            }
            if(xcJgPrj.getZone() != null && !TextUtils.isEmpty(xcJgPrj.getZone())){
                tvSzqyXcjg.setText(xcJgPrj.getZone());
                originSzqy = xcJgPrj.getZone();
            }
            if(xcJgPrj.getArea() != null && !TextUtils.isEmpty(xcJgPrj.getArea())){
                // The origin stores the same suffixed text the view shows, e.g. "12.5亩", so
                // checkChange compares like with like; save removes the suffix again.
                tvXmmjValueXcjg.setText(xcJgPrj.getArea()+"亩");
                originArea = xcJgPrj.getArea()+"亩";
            }
            if(xcJgPrj.getXclx() != null && !TextUtils.isEmpty(xcJgPrj.getXclx())){
                // The view and the origin both hold the type name rather than the code, because
                // checkChange compares the displayed text.
                xmlxValueTv.setText(getXmlxByCode(xcJgPrj.getXclx()));
                originXmlx = getXmlxByCode(xcJgPrj.getXclx());
            }
            if(xcJgPrj.getBz() != null && !TextUtils.isEmpty(xcJgPrj.getBz())){
                etBzXcjg.setText(xcJgPrj.getBz());
                originBz = xcJgPrj.getBz();
            }
        }
        // Tapping the type value opens the selection popup instead of accepting typed input.
        xmlxValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBslxPopupView(v);
            }
        });

        iv_input_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pencil icon hands its own EditText to the static helper in
                // WjbsJbxxFragment.
                WjbsJbxxFragment.showSoftInputFromWindow(etXmmcXcjg);
            }
        });
        iv_input_bh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(etXmbhXcjg);
            }
        });
        iv_input_bz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WjbsJbxxFragment.showSoftInputFromWindow(etBzXcjg);
            }
        });

    }


    private void initView(){
        tvXmmcXcjg = rootView.findViewById(R.id.tv_xmmc_xcjg);
        etXmmcXcjg = rootView.findViewById(R.id.et_xmmc_xcjg);
        tvXmbhXcjg = rootView.findViewById(R.id.tv_xmbh_xcjg);
        etXmbhXcjg = rootView.findViewById(R.id.et_xmbh_xcjg);
        tvSzqyXcjg = rootView.findViewById(R.id.tv_szqy_xcjg);
        xmlxKeyTv = rootView.findViewById(R.id.xmlx_key_tv);
        xmlxValueTv = rootView.findViewById(R.id.xmlx_value_tv);
        tvXmmjKeyXcjg = rootView.findViewById(R.id.tv_xmmj_key_xcjg);
        tvXmmjValueXcjg = rootView.findViewById(R.id.tv_xmmj_value_xcjg);
        tvBzXcjg = rootView.findViewById(R.id.tv_bz_xcjg);
        etBzXcjg = rootView.findViewById(R.id.et_bz_xcjg);
        iv_input_name = rootView.findViewById(R.id.iv_input_name);
        iv_input_bh = rootView.findViewById(R.id.iv_input_bh);
        iv_input_bz = rootView.findViewById(R.id.iv_input_bz);

        //监听软键盘的弹出
        final View activityRootView = etXmmcXcjg;
        // Estimates keyboard visibility from how far the visible frame falls short of the root
        // height, e.g. height 2000 and r.bottom 1200 give 800, which is more than 2000 / 3 = 666,
        // so the keyboard counts as shown.
        keyBoardLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener can fire after the fragment is detached, when getActivity
                        // returns null, so it does nothing then.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        Rect r = new Rect();
                        //r保存窗口的可视区域
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        //获取屏幕的高度
                        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
                        //估算键盘的高度
                        int keypadHeight = screenHeight - r.bottom;
                        boolean keyBoardIsShowing = (keypadHeight > screenHeight / 3);
                        if (onKeyBoardLister != null) {
                            // This runs on every global layout pass, so the host may get the same
                            // state many times in a row.
                            onKeyBoardLister.showBaord(keyBoardIsShowing);
                        }
                    }
                };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);
    }

    @Override
    public void onDestroyView() {
        // The view has already left the window here, so the listener is taken off the window's
        // own observer.
        if (keyBoardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardLayoutListener);
            keyBoardLayoutListener = null;
        }
        super.onDestroyView();
    }

    //根据类型名称获取编码
    private String getCodeByXmlx(String name){
        if(xcJgPrj == null)
            return name;
        if(xcJgPrj.getBizId().equals("3")){
            if(name.equals("矿山违法巡查")){
                return "1";
            }else if(name.equals("土地违法巡查")){
                return "2";
            }else if(name.equals("测量标志点巡查")){
                return "3";
            }else
                return name;
        }else if(xcJgPrj.getBizId().equals("4")){
            if(name.equals("土地整治项目")){
                return "1";
            }else if(name.equals("批后监管项目")){
                return "2";
            }else if(name.equals("农民建房项目")){
                return "3";
            }else
                return name;
        }
        return name;
    }

    //根据编码获取类型名称
    private String getXmlxByCode(String code){
        if(xcJgPrj == null)
            return code;
        if(xcJgPrj.getBizId().equals("3")){
            if(code.equals("1")){
                return "矿山违法巡查";
            }else if(code.equals("2")){
                return "土地违法巡查";
            }else if(code.equals("3")){
                return "测量标志点巡查";
            }else
                return code;
        }else if(xcJgPrj.getBizId().equals("4")){
            if(code.equals("1")){
                return "土地整治项目";
            }else if(code.equals("2")){
                return "批后监管项目";
            }else if(code.equals("3")){
                return "农民建房项目";
            }else
                return code;
        }
        return code;
    }
    /**
     * Hides the keyboard, then shows the type list. The popup and its adapter are built on first
     * use and reused afterwards, so the title is fixed by the bizId that xcJgPrj had at that first
     * call.
     */
    private void showBslxPopupView(View view) {
        //先隐藏软件盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast works because mContext is the hosting activity, taken from getActivity in
        // onCreateView.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView()
                .getWindowToken(), 0);
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = popView.findViewById(R.id.title_tv);
            if(xcJgPrj != null && xcJgPrj.getBizId().equals("3")){
                popTitle.setText("选择巡查类型");
            }else {
                popTitle.setText("选择项目类型");
            }
            popRecyclerView = popView.findViewById(R.id.sttype_recycler);

            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the popup without changing the selection.
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
            // Binds each Type row: number, name and a selected-state check mark taken from
            // isSelect.
            commonAdapter = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(ItemViewHolder holder, final Type item, final int position) {
                    View item_layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);

                    tv_num.setText(item.num);
                    tv_name.setText(item.name);

                    iv_select.setSelected(item.isSelect);

                    item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // All flags are cleared first, so the toggle below always sets the
                            // tapped item to true, which gives single selection.
                            for (Type projectType : types) {
                                projectType.isSelect = false;
                            }
                            item.isSelect = !item.isSelect;
                            notifyDataSetChanged();

                            // Only the name is shown; save later converts it back to a code
                            // through getCodeByXmlx.
                            xmlxValueTv.setText(item.name);
                            popupWindow.dismiss();
                        }
                    });
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            // The adapter gets the types list itself, so rebuilding it in initData changes the
            // rows shown next time.
            commonAdapter.setItems(types);

            // MATCH_PARENT in both directions makes the list cover the whole window, and the
            // focusable flag lets it take focus from the fragment's fields.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Anchored at offset (0,0) from the top-start of the window that holds the tapped view.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // When no listener has been set, keyboard state changes are computed and then dropped.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOriginPrj(TaskPrj taskPrj) {
        if(taskPrj instanceof TaskXcJgPrj){
            TaskXcJgPrj xcJgPrjOld = (TaskXcJgPrj) taskPrj;
            if(xcJgPrjOld == null)
                return;

            if(xcJgPrjOld.getBizId().equals("3")){
                tvXmmcXcjg.setText("巡查名称：");
                tvXmbhXcjg.setText("巡查编号：");
                xmlxKeyTv.setText("巡查类型：");
                tvXmmjKeyXcjg.setText("地块面积：");
            }else if(xcJgPrjOld.getBizId().equals("4")){
                tvXmmcXcjg.setText("项目名称：");
                tvXmbhXcjg.setText("项目编号：");
                xmlxKeyTv.setText("项目类型：");
                tvXmmjKeyXcjg.setText("项目面积：");
            }

            if(xcJgPrjOld.getPrjName() != null && !TextUtils.isEmpty(xcJgPrjOld.getPrjName())){
                etXmmcXcjg.setText(xcJgPrjOld.getPrjName());
                originXmmc = xcJgPrjOld.getPrjName();
            }
            if(xcJgPrjOld.getPrjNum() != null && !TextUtils.isEmpty(xcJgPrjOld.getPrjNum())){
                etXmbhXcjg.setText(xcJgPrjOld.getPrjNum());
                originXmbh = xcJgPrjOld.getPrjNum();
            }
            if(xcJgPrjOld.getZone() != null && !TextUtils.isEmpty(xcJgPrjOld.getZone())){
                tvSzqyXcjg.setText(xcJgPrjOld.getZone());
                originSzqy = xcJgPrjOld.getZone();
            }
            if(xcJgPrjOld.getArea() != null && !TextUtils.isEmpty(xcJgPrjOld.getArea())){
                tvXmmjValueXcjg.setText(xcJgPrjOld.getArea()+"亩");
                originArea = xcJgPrjOld.getArea()+"亩";
            }
            if(xcJgPrjOld.getXclx() != null && !TextUtils.isEmpty(xcJgPrjOld.getXclx())){
                xmlxValueTv.setText(getXmlxByCode(xcJgPrjOld.getXclx()));
                originXmlx = getXmlxByCode(xcJgPrjOld.getXclx());
            }
            if(xcJgPrjOld.getBz() != null && !TextUtils.isEmpty(xcJgPrjOld.getBz())){
                etBzXcjg.setText(xcJgPrjOld.getBz());
                originBz = xcJgPrjOld.getBz();
            }
        }
    }

    @Override
    public boolean checkChange() {
        if(etXmmcXcjg.getText() != null && !etXmmcXcjg.getText().toString().equals("")){
            isChange = !etXmmcXcjg.getText().toString().equals(originXmmc);
            if(isChange)
                return isChange;
        }
        if(etXmbhXcjg.getText() != null && !etXmbhXcjg.getText().toString().equals("")){
            isChange = !etXmbhXcjg.getText().toString().equals(originXmbh);
            if(isChange)
                return isChange;
        }
        if(tvSzqyXcjg.getText() != null && !tvSzqyXcjg.getText().toString().equals("")){
            isChange = !tvSzqyXcjg.getText().toString().equals(originSzqy);
            if(isChange)
                return isChange;
        }
        if(xmlxValueTv.getText() != null && !xmlxValueTv.getText().toString().equals("")){
            isChange = !xmlxValueTv.getText().toString().equals(originXmlx);
            if(isChange)
                return isChange;
        }
        if(tvXmmjValueXcjg.getText() != null && !tvXmmjValueXcjg.getText().toString().equals("")){
            isChange = !tvXmmjValueXcjg.getText().toString().equals(originArea);
            if(isChange)
                return isChange;
        }
        if(etBzXcjg.getText() != null && !etBzXcjg.getText().toString().equals("")){
            isChange = !etBzXcjg.getText().toString().equals(originBz);
            if(isChange)
                return isChange;
        }
        // Reached only when no field returned early: false if the last non-empty field matched,
        // otherwise the value left by an earlier call.
        return isChange;
    }

    @Override
    public void save(TaskPrj taskPrj) {
        // Every field is written, empty ones as empty strings, into the record passed in rather
        // than into xcJgPrj.
        if(taskPrj != null && taskPrj instanceof TaskXcJgPrj){
            TaskXcJgPrj xcJgPrjNew = (TaskXcJgPrj) taskPrj;

            xcJgPrjNew.setPrjName(etXmmcXcjg.getText().toString());
            xcJgPrjNew.setPrjNum(etXmbhXcjg.getText().toString());
            xcJgPrjNew.setZone(tvSzqyXcjg.getText().toString());
            // Every 亩 is removed, so "12.5亩" is stored as "12.5"; text without the unit is stored
            // as it is.
            xcJgPrjNew.setArea(tvXmmjValueXcjg.getText().toString().contains("亩")?tvXmmjValueXcjg.getText().toString().replace("亩",""):tvXmmjValueXcjg.getText().toString());
            xcJgPrjNew.setXclx(getCodeByXmlx(xmlxValueTv.getText().toString()));
            xcJgPrjNew.setBz(etBzXcjg.getText().toString());
        }
    }
}
