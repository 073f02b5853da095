/*
 * Shows and edits the base-info fields of one ConfigTaskTuban, whose TaskField list is the shared
 * state every method reads and writes. Four fields get dedicated controls (f_zdwz, f_zdlx,
 * f_sfydjzl, f_jzdzb), while the other base fields are rows in a ConfigTaskJbxxAdapter.
 * onCreateView binds the views, fills them from the tuban and then wires the clicks; edits stay in
 * the after* fields and the adapter's map until save copies them back into the tuban. Choosing a
 * zdlx asks the survey logic on a worker thread for a code, and the result is written through the
 * refreash* methods. Each refreash* method saves first and then rebuilds the rows. checkChange
 * compares the edited state with the values loaded from the tuban.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigZjdJbxxFragment extends BaseJbxxFragment {
    /**
     * Field names that initData, save and checkChange match against f_fieldname to find the
     * dedicated controls' fields in the tuban.
     */
    public static final String F_ZDWZ = "f_zdwz";
    public static final String F_ZDLX = "f_zdlx";
    public static final String F_SFYDJZL = "f_sfydjzl";
    public static final String F_JZDZB = "f_jzdzb";

    public static final String F_TBBH = "f_tbbh";

    public static final String F_ZDMJ = "f_zdmj";
    public static final String F_ISMYCREATE = "f_ismycreate";
    public static final String F_ID = "f_id";
    public static final String F_XZQDM = "f_xzqdm";
    private View tv_need_zdwz;
    private TextView tv_zdwz_field_name;
    private EditText tv_zdwz;
    private View tv_need_zdlx;
    private TextView tv_zdlx_field_name;
    private TextView tv_zdlx;
    private View tv_need_sfydjzl;
    private TextView tv_sfydjzl_field_name;
    private View view_sfydjzl;

    private View view_sfydjzl_no;
    private ImageView iv_sfydjzl_no;

    private View view_zdlx;
    private View view_zdwz;
    private ImageView iv_zdlx_jc;
    private ImageView iv_zdlx_jb;
    private View view_zdlx_jc;
    private View view_zdlx_jb;
    private ImageView iv_sfydjzl_yes;
    private View view_sfydjzl_yes;
    private TextView need_jzdzb;
    private TextView tv_jzdzb;
    private View view_jzdzb;
    /**
     * after* hold the current edited values and origin* the values loaded by initData; checkChange
     * compares each pair after passing both through StringUtil.getString.
     */
    private String afterSfydjzl;
    private String afterZdlx;
    private String afterJzdzb;
    private String afterZdwz;
    private String originZdwz;
    private String originZdlx;
    private String originSfydjzl;
    private String originJzdzb;

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    /**
     * Shared between the worker thread, which appends messages, and the UI thread, which shows
     * them; getBhByZdlx clears it before each request so only that request's messages appear.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Stays 1 when the tuban has no f_ismycreate field or no value in it; it is passed to the
     * adapter in initView.
     */
    private int isMyCreate = 1;

    private RecyclerView configTaskRecycler;
    private ConfigTaskJbxxAdapter jbxxAdapter;
    private View rootView;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;//输入键盘隐藏显示的监听

    /**
     * Filled once in the constructor; the order here is the order of items in the zdlx action
     * sheet.
     */
    private List<SelectBean> zdlxSelectList = new ArrayList<>();
    private ActionSheetDialog2 dialog;

    /**
     * Set by refreashTbbh and not cleared anywhere in this class, so from then on checkChange
     * returns true at once.
     */
    private boolean isChange;
    private changeZsListener changeZsListener;
    /**
     * Read from f_id in initData.
     */
    private String tubanId;

    /**
     * Leaves taskInfo and tuban null; initData checks tuban for null, so the rows stay empty until
     * initDatas supplies one.
     */
    public ConfigZjdJbxxFragment() {
    }

    /**
     * Takes the first f_ismycreate field with a non-null value and unboxes it with an int cast,
     * which needs that value to be an Integer. The three zdlx options are added here, so the
     * select list exists before any view is built.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdJbxxFragment(ConfigTaskInfo task, ConfigTaskTuban tuban) {
        taskInfo = task;
        this.tuban = tuban;
        List<TaskField> fields = tuban.getTaskFields();
        for (TaskField f : fields) {
            if (f.f_fieldname.equals(F_ISMYCREATE) && f.getValue() != null) {
                isMyCreate = (int) f.getValue();
                break;
            }
        }
        // The ids JC, JB and GB are the codes that refreshZdlxView maps to labels and that
        // getBhByZdlx sends with the lookup.
        zdlxSelectList.add(new SelectBean("JC", "宅基地", false));
        zdlxSelectList.add(new SelectBean("JB", "集体建设用地", false));
        zdlxSelectList.add(new SelectBean("GB", "国有建设用地", false));
    }


    /**
     * Must run after initView, because every listener here is set on a view that initView binds.
     */
    private void initClick() {
        // Opens the coordinate input dialog, preloaded with the current afterJzdzb. The returned
        // string goes only into afterJzdzb, and reaches the tuban on the next save. The label
        // shows fixed text when there is a value and is cleared when the value is empty.
        tv_jzdzb.setOnClickListener(v -> {
            FragmentManager ft = getActivity().getSupportFragmentManager();
            InputJzdzbFragment fragment = new InputJzdzbFragment();
            fragment.setContext(getActivity());
            if (!TextUtils.isEmpty(afterJzdzb)) {
                fragment.setCoot(afterJzdzb);
            }
            fragment.show(ft, "");
            fragment.setOnDrawClickListener(new InputJzdzbFragment.OnDrawClickListener() {
                @Override
                public void onDrawClicked(String value) {
                    afterJzdzb = value;
                    if (!TextUtils.isEmpty(afterJzdzb)) {
                        tv_jzdzb.setText("查看坐标");
                    } else {
                        tv_jzdzb.setText("");
                    }
                    fragment.dismiss();
                }
            });
        });
        // These quick picks and the action sheet all go through getBhByZdlx, so a choice only
        // sticks if the login, network and location checks there pass.
        view_zdlx_jc.setOnClickListener(v -> {
            getBhByZdlx("JC");
        });
        view_zdlx_jb.setOnClickListener(v -> {
            getBhByZdlx("JB");

        });
        // A new sheet is built on each click. Each item carries its option's id as its value, and
        // onItemClick hands that id back as sheetItem.value.
        view_zdlx.setOnClickListener(v -> {
            dialog = new ActionSheetDialog2(getActivity())
                    .create()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            dialog.setTitle("选择宗地类型");
            for (int i = 0; i < zdlxSelectList.size(); i++) {
                dialog.addItem(zdlxSelectList.get(i).name, zdlxSelectList.get(i).id, ActionSheetDialog2.SheetItemColor.Blue, new ActionSheetDialog2.ItemClickListener() {
                    @Override
                    public void onItemClick(ActionSheetDialog2.SheetItem sheetItem) {
                        getBhByZdlx(sheetItem.value);
                    }
                });
            }
            dialog.show();
        });

        // "1" marks yes and "2" marks no; refreshDjzlView updates both icons and tells
        // changeZsListener.
        view_sfydjzl_yes.setOnClickListener(v -> {
            afterSfydjzl = "1";
            refreshDjzlView();
        });
        view_sfydjzl_no.setOnClickListener(v -> {
            afterSfydjzl = "2";
            refreshDjzlView();
        });

    }

    /**
     * All four dedicated sections are hidden first, so a field missing from the tuban leaves its
     * section hidden. The method is called again after each refreash*, so it must rebuild the
     * whole view from the tuban alone.
     */
    private void initData() {
        view_zdwz.setVisibility(View.GONE);
        view_zdlx.setVisibility(View.GONE);
        view_sfydjzl.setVisibility(View.GONE);
        view_jzdzb.setVisibility(View.GONE);

        List<TaskField> addFields = new ArrayList<>();
        if (tuban != null) {
            List<TaskField> fields = tuban.getTaskFields();
            if (fields != null) {
                // isMy is true only when an f_tbbh field exists and its text, after
                // StringUtil.getString, is non-empty; a null value first becomes the text "null"
                // through String.valueOf. The loop stops at the first f_tbbh.
                boolean isMy = false;
                for (TaskField f : fields) {
                    if (F_TBBH.equals(f.f_fieldname)) {
                        if (!TextUtils.isEmpty(StringUtil.getString(String.valueOf(f.getValue()), "null", ""))) {
                            isMy = true;
                        }
                        break;
                    }
                }
                // Each dedicated field fills its section. The f_zdwz section is shown only when
                // isMy is true, while the f_zdlx, f_sfydjzl and f_jzdzb sections appear whenever
                // their field exists.
                for (TaskField f : fields) {
                    if (F_ID.equals(f.f_fieldname)) {
                        tubanId = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                    } else if (F_ZDWZ.equals(f.f_fieldname)) {
                        if (isMy) {
                            view_zdwz.setVisibility(View.VISIBLE);
                        } else {
                            view_zdwz.setVisibility(View.GONE);
                        }
                        tv_zdwz_field_name.setText(f.f_alias + ":");
                        originZdwz = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        tv_zdwz.setText(originZdwz);
                    } else if (F_ZDLX.equals(f.f_fieldname)) {
                        view_zdlx.setVisibility(View.VISIBLE);
                        tv_zdlx_field_name.setText(f.f_alias + ":");
                        originZdlx = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        // after starts equal to origin, so checkChange reports no change until the
                        // user picks something.
                        afterZdlx = originZdlx;
                        refreshZdlxView();
                    } else if (F_SFYDJZL.equals(f.f_fieldname)) {
                        view_sfydjzl.setVisibility(View.VISIBLE);
                        tv_sfydjzl_field_name.setText(f.f_alias + ":");
                        originSfydjzl = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        afterSfydjzl = originSfydjzl;
                        refreshDjzlView();
                    } else if (F_JZDZB.equals(f.f_fieldname)) {
                        view_jzdzb.setVisibility(View.VISIBLE);
                        originJzdzb = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        afterJzdzb = originJzdzb;
                        if (!TextUtils.isEmpty(originJzdzb)) {
                            tv_jzdzb.setText("查看坐标");
                        } else {
                            tv_jzdzb.setText("");
                        }
                    } else if (!F_XZQDM.equals(f.f_fieldname) && !"f_dzwdwdm".equals(f.f_fieldname)
                            && !"f_bdcdydm".equals(f.f_fieldname) && f.f_isbase == 1) {
                        // Any other base field (f_isbase == 1), other than f_xzqdm, f_dzwdwdm and
                        // f_bdcdydm, becomes an adapter row. Without a tbbh only f_ywbh is listed;
                        // for example, a tuban with f_ywbh and f_tbmj but an empty f_tbbh shows
                        // only the f_ywbh row.
                        if (isMy || ("f_ywbh".equals(f.f_fieldname)))
                            addFields.add(f);
                    }
                }
            }
        }

        // Empties the map of values typed into the old rows before the new rows are set. The
        // refreash* methods therefore call save before initData, or typed values would be lost.
        if (jbxxAdapter != null) {
            jbxxAdapter.contents.clear();
        }
        jbxxAdapter.setDatas(addFields);
    }

    /**
     * Must run before initData: it binds every view and creates jbxxAdapter, both of which
     * initData uses.
     */
    private void initView() {

        view_zdwz = rootView.findViewById(R.id.view_zdwz);
        tv_need_zdwz = rootView.findViewById(R.id.tv_need_zdwz);
        tv_zdwz_field_name = rootView.findViewById(R.id.tv_zdwz_field_name);
        tv_zdwz = rootView.findViewById(R.id.tv_zdwz);
        //宗地类型
        view_zdlx = rootView.findViewById(R.id.view_zdlx);
        tv_need_zdlx = rootView.findViewById(R.id.tv_need_zdlx);
        tv_zdlx_field_name = rootView.findViewById(R.id.tv_zdlx_field_name);
        tv_zdlx = rootView.findViewById(R.id.tv_zdlx);
        view_zdlx_jc = rootView.findViewById(R.id.view_zdlx_jc);
        iv_zdlx_jc = rootView.findViewById(R.id.iv_zdlx_jc);
        view_zdlx_jb = rootView.findViewById(R.id.view_zdlx_jb);
        iv_zdlx_jb = rootView.findViewById(R.id.iv_zdlx_jb);

        view_sfydjzl = rootView.findViewById(R.id.view_sfydjzl);
        tv_need_sfydjzl = rootView.findViewById(R.id.tv_need_sfydjzl);
        tv_sfydjzl_field_name = rootView.findViewById(R.id.tv_sfydjzl_field_name);
        view_sfydjzl_yes = rootView.findViewById(R.id.view_sfydjzl_yes);
        iv_sfydjzl_yes = rootView.findViewById(R.id.iv_sfydjzl_yes);
        view_sfydjzl_no = rootView.findViewById(R.id.view_sfydjzl_no);
        iv_sfydjzl_no = rootView.findViewById(R.id.iv_sfydjzl_no);
        //界址点坐标
        view_jzdzb = rootView.findViewById(R.id.view_jzdzb);
        need_jzdzb = rootView.findViewById(R.id.need_jzdzb);
        tv_jzdzb = rootView.findViewById(R.id.tv_jzdzb);


        configTaskRecycler = rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        configTaskRecycler.addItemDecoration(new ItemDecorationPowerful(RecyclerView.VERTICAL,
                rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        // isMyCreate comes from the constructor, so it reflects the tuban given there and not one
        // passed later to initDatas.
        jbxxAdapter = new ConfigTaskJbxxAdapter(isMyCreate, true);
        jbxxAdapter.setUnit("平方米");
        configTaskRecycler.setAdapter(jbxxAdapter);
        // The reference is kept so onDestroyView can unregister the listener when the view is torn
        // down.
        configTaskRecycler.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                final int screenHeight = getActivity().getWindow()
                        .getDecorView().getRootView().getHeight();
                // The keyboard counts as open when the hidden part of the window is more than a
                // third of the root height. For example, a height of 1920 with a visible bottom of
                // 1100 hides 820, which is more than 640, so showBaord(true) is called.
                boolean isOpened = (screenHeight - rect.bottom) > screenHeight / 3;
                if (onKeyBoardLister != null)
                    onKeyBoardLister.showBaord(isOpened);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is set to null after removal, so a second onDestroyView does not try to remove
        // the listener again.
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
    }

    /**
     * Swaps in a new tuban and rebuilds the view from it. It needs the views to be created, since
     * initData uses them without checking.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views and adapter first, then data into them, then listeners on the
        // bound views.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_zjd_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    /**
     * For "1" the listener gets onChangeZs(true), for "2" onChangeZs(false), and for anything
     * else, including null or "", both icons are cleared and onChose is called. initData also
     * calls this, so the listener fires on load if it is set before onCreateView.
     */
    private void refreshDjzlView() {
        if ("1".equals(afterSfydjzl)) {
            iv_sfydjzl_yes.setSelected(true);
            iv_sfydjzl_no.setSelected(false);
            if (changeZsListener != null)
                changeZsListener.onChangeZs(true);
        } else if ("2".equals(afterSfydjzl)) {
            iv_sfydjzl_no.setSelected(true);
            iv_sfydjzl_yes.setSelected(false);
            if (changeZsListener != null)
                changeZsListener.onChangeZs(false);
        } else {
            iv_sfydjzl_yes.setSelected(false);
            iv_sfydjzl_no.setSelected(false);
            if (changeZsListener != null)
                changeZsListener.onChose();
        }
    }

    /**
     * Only the three known codes change the label; any other value, such as the "" set after a
     * failed lookup, leaves the label text as it was.
     */
    private void refreshZdlxView() {
        switch (afterZdlx) {
            case "JC":
                tv_zdlx.setText("宅基地");
                break;
            case "JB":
                tv_zdlx.setText("集体建设用地");
                break;
            case "GB":
                tv_zdlx.setText("国有建设用地");
                break;
        }
    }

    /**
     * Both checks return after a toast and leave afterZdlx unchanged. Past them, the new code is
     * shown at once, before the lookup result arrives.
     */
    public void getBhByZdlx(String zdlx) {
        if (!((SurveyApp) getActivity().getApplication()).isOnlineLogin()) {
            ToastUtil.showMsg(getActivity(), "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(getActivity())) {
            ToastUtil.showMsg(getActivity(), "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        afterZdlx = zdlx;
        refreshZdlxView();

        double lon = 0;
        double lat = 0;
        String tbbh = "";
        List<TaskField> validFields = tuban.getTaskFields();
        // Scans all fields and keeps the last f_lon, f_lat and f_tbbh values seen. A missing or
        // unreadable coordinate stays at 0 through the getDouble default.
        for (TaskField f : validFields) {
            int matched = 1;
            if(f.f_fieldname.equals("f_lon")){
                lon = StringUtil.getDouble(String.valueOf(f.getValue()), 0);
            } else if(f.f_fieldname.equals("f_lat")){
                lat = StringUtil.getDouble(String.valueOf(f.getValue()), 0);
            } else {
                matched = 0;
                if (F_TBBH.equals(f.f_fieldname)) {
                    tbbh = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                }
            }
            if(matched == 3){
                break;
            }
        }

        // A zero coordinate means no parcel has been drawn yet, so the request is not sent.
        if (lon == 0 || lat == 0) {
            ToastUtil.showMsgInCenterLong(getActivity(), "勾绘宗地地块后返回宗地代码");
            return;
        }
        // Final copies so the anonymous Runnables can capture them.
        double finalLon = lon;
        double finalLat = lat;
        String finalTbbh = tbbh;
        SurveyApp app = (SurveyApp) getActivity().getApplication();
        strErr.setLength(0);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer bm = new StringBuffer();
                // Runs off the UI thread. An empty bm counts as failure even if the call returned
                // true, and a message is added to strErr.
                boolean isSuc = app.getSurveyLogic().getTbbhByLocation(bm, taskInfo.f_bizid, finalLon, finalLat, zdlx, finalTbbh, strErr);
                if (bm.length() == 0) {
                    strErr.append("没有获取到宗地代码");
                    isSuc = false;
                }
                // Final copy of the result so the UI-thread Runnable can read it.
                final boolean isSuccess;
                if (isSuc) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the full code goes to f_tbbh, and when the code is longer
                        // than 14 characters its tail goes to f_zdsxh. For example, a 19-character
                        // code stores its last 5 characters, from index 14, in f_zdsxh.
                        if (isSuccess) {
                            refreashTbbh(bm.toString());
                            if (bm.toString().length() > 14) {
                                String zdsxh = bm.substring(14);
                                refreashZdsxh(zdsxh);
                            }
                        } else {
                            // On failure the chosen type is cleared, and the message is shown only
                            // while the fragment still has an activity, since the result can
                            // arrive after it is detached.
                            afterZdlx = "";
                            refreshZdlxView();
                            if (getActivity() != null) {
                                ToastUtil.showMsgInCenterLong(getActivity(), strErr.toString());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls save first so pending edits are in the tuban before initData rebuilds the rows and
     * clears the adapter map. A non-empty tbbh makes isMy true on rebuild, which shows the f_zdwz
     * section and all base rows. view_jzdzb being non-null shows that initView has run.
     */
    public void refreashTbbh(String s) {
        save(null);
        // Derives f_bdcdydm and f_dzwdwdm from the new code before f_tbbh itself is set.
        saveDydm(s);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals(F_TBBH)) {
                f.setValue(s);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
        isChange = true;
    }

    /**
     * Same save, set, rebuild order as refreashTbbh, but without touching isChange; only the first
     * f_zdwz field is updated.
     */
    public void refreashZdwz(String s) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals(F_ZDWZ)) {
                f.setValue(s);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    /**
     * Updates f_xzqdm, which has no row in the list, but save first keeps other pending edits
     * through the rebuild.
     */
    public void refreashXzqdm(String s) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals(F_XZQDM)) {
                f.setValue(s);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    /**
     * Same pattern for f_qsdw.
     */
    public void refreashQsdw(String s) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_qsdw")) {
                f.setValue(s);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    /**
     * Stores the area as a double, not as text; checkChange later compares it through toString.
     */
    public void refreashTbmj(double tbmj) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_tbmj")) {
                f.setValue(tbmj);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    /**
     * Same pattern for f_zdsxh, which getBhByZdlx fills from the code's tail.
     */
    public void refreashZdsxh(String s) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_zdsxh")) {
                f.setValue(s);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Copies all edited state into the tuban's fields; the prj argument is not read.
     */
    @Override
    public void save(TaskPrj prj) {
        // A null tv_zdwz means the view was never created, so nothing is written and the tuban
        // keeps its values.
        if (tv_zdwz == null) {
            return;
        }
        // Each typed value is written to the first field with the same name. Unmatched keys are
        // skipped.
        if (jbxxAdapter != null) {
            HashMap<String, String> childs = jbxxAdapter.contents;
            for (String key : childs.keySet()) {
                for (TaskField f : tuban.getTaskFields()) {
                    if (f.f_fieldname.equals(key)) {
                        Object value = childs.get(key);
                        // int and int4 fields become Integers via getInt, and double and decimal
                        // fields become Doubles via getDouble, both with a default of 0; other
                        // types stay strings. For example, "12.5" in a decimal field is stored as
                        // 12.5, and "abc" in an int field is stored as 0.
                        switch (f.f_fieldtype) {
                            case "int":
                            case "int4":
                                value = StringUtil.getInt((String) value, 0);
                                break;
                            case "double":
                            case "decimal":
                                value = StringUtil.getDouble((String) value, 0);
                                break;
                        }
                        f.setValue(value);
                        break;
                    }
                }
            }
        }

        // The dedicated fields are always written from after* and the text box, even when
        // unchanged. Each loop sets every field with that name, not just the first.
        for (TaskField f : tuban.getTaskFields()) {
            if (F_JZDZB.equals(f.f_fieldname)) {
                f.setValue(afterJzdzb);
            }
        }

        for (TaskField f : tuban.getTaskFields()) {
            if (F_ZDWZ.equals(f.f_fieldname)) {
                f.setValue(tv_zdwz.getText() != null ? tv_zdwz.getText().toString() : "");
            }
        }

        for (TaskField f : tuban.getTaskFields()) {
            if (F_ZDLX.equals(f.f_fieldname)) {
                f.setValue(afterZdlx);
            }
        }

        for (TaskField f : tuban.getTaskFields()) {
            if (F_SFYDJZL.equals(f.f_fieldname)) {
                f.setValue(afterSfydjzl);
            }
        }
    }


    /**
     * Returns "1", "2" or whatever value was loaded.
     */
    public String getSfydjzl() {
        return afterSfydjzl;
    }

    /**
     * Reads the text box directly, so it needs onCreateView to have run.
     */
    public String getZdwz() {
        String zdwz = tv_zdwz.getText() != null ? tv_zdwz.getText().toString() : "";
        return zdwz;
    }

    @Override
    public void setOriginPrj(TaskPrj originPrj) {

    }

    /**
     * Returns what is in the adapter's map for key, or null when there is no entry.
     */
    public String getValue(String key) {

        String valueCheckPrj = jbxxAdapter.contents.get(key);
        return valueCheckPrj;
    }

    /**
     * Returns true at the first difference found, checking isChange first, then the adapter rows,
     * then jzdzb, zdwz, zdlx and sfydjzl.
     */
    @Override
    public boolean checkChange() {
        if (isChange)
            return true;

        if (jbxxAdapter != null) {
            //判断字段数值是否有修改
            HashMap<String, String> childs = jbxxAdapter.contents;
            for (String key : childs.keySet()) {
                for (TaskField f : tuban.getTaskFields()) {
                    if (f.f_fieldname.equals(key)) {
                        // Typed text is compared with the stored value's toString. For example,
                        // "12" matches a stored Integer 12, but "12" against a stored Double 12.0
                        // compares with "12.0" and counts as a change.
                        Object o1 = childs.get(key);
                        Object o2 = f.getValue();
                        if (o2 != null) {
                            o2 = o2.toString();
                        }
                        if (!o1.equals(o2)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Both sides go through StringUtil.getString with the same arguments, so they are compared
        // in the same form.
        String after = StringUtil.getString(afterJzdzb, "null", "");
        String origin = StringUtil.getString(originJzdzb, "null", "");
        if (!after.equals(origin)) {
            return true;
        }

        // The loaded f_zdwz value is compared with the current text box content.
        if (tv_zdwz.getText() != null) {
            String after2 = StringUtil.getString(originZdwz, "null", "");
            String origin2 = tv_zdwz.getText().toString();
            if (!after2.equals(origin2)) {
                return true;
            }
        }


        String after3 = StringUtil.getString(afterZdlx, "null", "");
        String origin3 = StringUtil.getString(originZdlx, "null", "");
        if (!after3.equals(origin3)) {
            return true;
        }

        String after4 = StringUtil.getString(afterSfydjzl, "null", "");
        String origin4 = StringUtil.getString(originSfydjzl, "null", "");
        if (!after4.equals(origin4)) {
            return true;
        }
        return false;
    }

    /**
     * Set this before onCreateView to receive the callback that initData triggers through
     * refreshDjzlView.
     */
    public void setChangeZsListener(ConfigZjdJbxxFragment.changeZsListener changeZsListener) {
        this.changeZsListener = changeZsListener;
    }

    /**
     * f_bdcdydm gets tbbh followed by a fixed suffix, and f_dzwdwdm gets the suffix alone. For
     * example, tbbh "X" gives f_bdcdydm "XF99990001".
     */
    private void saveDydm(String tbbh) {
        int count = 0;
        for (TaskField ff : tuban.getTaskFields()) {
            if (ff.f_fieldname.equals("f_bdcdydm")) {
                ff.setValue(tbbh + "F99990001");
                count++;
            } else if (ff.f_fieldname.equals("f_dzwdwdm")) {
                ff.setValue("F99990001");
                count++;
            }
            // Stops once both fields have been set, so later duplicates keep their old values.
            if (count == 2) {
                break;
            }
        }
    }

    public String getZdlx() {
        return afterZdlx;
    }


    /**
     * refreshDjzlView calls onChangeZs with true for "1" and false for "2", and onChose when the
     * value is neither.
     */
    public interface changeZsListener {
        void onChangeZs(boolean isChange);

        void onChose();
    }
}
