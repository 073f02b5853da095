/*
 * Shows one daily-task project's name, number, area and ecological-zone type, and lets the current
 * user edit and save the name and number when the project allows it. showLayout(TaskPrj) first
 * attaches the layout, which initUI builds and wires up, then stores the project and calls
 * initData to fill the fields and switch between editable and read-only views. save checks
 * connectivity, input and uniqueness, then runs saveOrUpdatePrj on a worker thread and reports a
 * failure back on the UI thread. A reusable popup offers multi-selection of zone types and writes
 * the chosen codes into the type field. Going back may ask for confirmation through isChanged;
 * destroyLayout then drops the views, the popup and the project.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import app.db2.TaskDao;
import app.recycler.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 日常任务项目编辑界面
 */
public class DailyTaskPrjAddMgr extends BaseLayout {

    /**
     * Fixed option list filled by initData; the popup adapter, its confirm button and its dismiss
     * listener all read or reset the selected flags of these same objects.
     */
    private List<TypeOption> types = new ArrayList<>();

    private ViewGroup mDailyTaskAddPrjLayout; // 日常任务编辑界面

    private View backView; // 左上角返回按钮
    private TextView tv_title;
    private TextView titleRightTv;

    private View ly_prj_name;
    private EditText et_prj_name;
    private ImageView iv_edit_name;
    private TextView tv_prj_name;

    private View ly_prj_bh;
    private EditText et_prj_bh;
    private TextView tv_prj_bh;
    private ImageView iv_edit_bh;

    private View ly_prj_mj;
    private TextView tv_prj_mj;

    private View ly_prj_type;
    private TextView tv_prj_type;

    private TaskPrj taskPrj;
    /**
     * Error buffer passed to the two DAO checks and to saveOrUpdatePrj; its text is appended to
     * the failure toast after a save.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Created lazily on the first save and reused for later saves.
     */
    private ProgressDialog progressDialog;

    // 生态区类型选择弹窗
    private PopupWindow popupWindow;
    private View popView; // 弹出界面
    private View popBack;
    private TextView popTitle;
    private TextView popRighttv;
    private RecyclerView popRecyclerView;
    /**
     * Created once together with popupWindow and bound to the types list; each row toggles its
     * option's selected flag.
     */
    private com.wenld.multitypeadapter.CommonAdapter<TypeOption> commonAdapter;

    public DailyTaskPrjAddMgr(Context context, ViewGroup uiContainer,
                              MgrRegistry registry) {
        super(context, uiContainer, registry);
    }

    /**
     * 设置按钮事件的监听
     */
    private void initClick() {
        // 返回按钮
        backView.setOnClickListener(new View.OnClickListener() {
            // Hides the soft keyboard first, then asks before leaving only when isChanged reports
            // edited name or number text.
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView()
                        .getWindowToken(), 0);
                if (isChanged()) {
                    HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null, "修改的内容未保存，确定退出吗？", 2);
                    dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog dailog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog dailog) {
                            dialog.dismiss();
                            backBtnClick();
                        }
                    });
                    dialog.setButtonTexts("否", "是");
                    dialog.show();
                    dialog.setSize(0.85, 0.22);
                } else {
                    backBtnClick();
                }
            }
        });

        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The read-only TextViews are shown instead of the EditTexts only for non-editable
        // projects, so tapping them only shows a notice.
        tv_prj_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");
            }
        });
        tv_prj_bh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");
            }
        });
        // The area row is always display-only, whatever the edit mode.
        ly_prj_mj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ToastUtil.showMsgInCenterShort(mContext, "系统自动计算无需填写");
            }
        });

        ly_prj_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type picker opens only for a loaded project that isEditable for the
                // logged-in user ID; otherwise only the notice is shown.
                if(taskPrj != null && taskPrj.isEditable(mApp.getUserID())) {
                    showPopupView(mDailyTaskAddPrjLayout);
                }else{
                    ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");
                }
            }
        });
    }

    /**
     * Needs the views from initUI, so it must run after addLayout; with no project set it returns
     * before touching any view or the type list.
     */
    private void initData() {
        if (taskPrj == null) {
            return;
        }
        // Editable mode shows the EditTexts, the edit icons and the save button and hides the
        // plain TextViews; read-only mode does the reverse and also makes the EditTexts
        // unfocusable.
        if (taskPrj.isEditable(mApp.getUserID())) {
            titleRightTv.setVisibility(View.VISIBLE);
            et_prj_name.setVisibility(View.VISIBLE);
            et_prj_bh.setVisibility(View.VISIBLE);
            
            tv_prj_name.setVisibility(View.GONE);
            tv_prj_bh.setVisibility(View.GONE);
            
            iv_edit_name.setVisibility(View.VISIBLE);
            iv_edit_bh.setVisibility(View.VISIBLE);
        }else{
        	titleRightTv.setVisibility(View.GONE);
            et_prj_name.setVisibility(View.GONE);
            et_prj_bh.setVisibility(View.GONE);
            
            tv_prj_name.setVisibility(View.VISIBLE);
            tv_prj_bh.setVisibility(View.VISIBLE);
            
            // INVISIBLE rather than GONE keeps the icons' space in the row so the layout does not
            // shift.
            iv_edit_name.setVisibility(View.INVISIBLE);
            iv_edit_bh.setVisibility(View.INVISIBLE);
        	
            tv_prj_type.setHint("");
            
            et_prj_name.setFocusable(false);
            et_prj_name.setFocusableInTouchMode(false);
            
            et_prj_bh.setFocusable(false);
            et_prj_bh.setFocusableInTouchMode(false);
        }

        // Empty or null stored values leave the fields with whatever text or hint they already
        // hold.
        if (!TextUtils.isEmpty(taskPrj.getPrjName())) {
        	et_prj_name.setText(taskPrj.getPrjName());
        	tv_prj_name.setText(taskPrj.getPrjName());
        }
        if (!TextUtils.isEmpty(taskPrj.getPrjNum())) {
        	et_prj_bh.setText(taskPrj.getPrjNum());
        	tv_prj_bh.setText(taskPrj.getPrjNum());
        }
        if (!TextUtils.isEmpty(taskPrj.getArea())) {
            tv_prj_mj.setText(taskPrj.getArea());
        }

        // Clearing first keeps repeated calls from duplicating entries; the list always ends with
        // 15 options, codes "1" to "15", none selected.
        types.clear();
        types.add(new TypeOption("1","国家公园", false));
        types.add(new TypeOption("2","自然保护区", false));
        types.add(new TypeOption("3","风景名胜区", false));
        types.add(new TypeOption("4","自然公园", false));
        types.add(new TypeOption("5","河道及湖泊管理范围", false));
        types.add(new TypeOption("6","饮水水源保护区", false));
        types.add(new TypeOption("7","海岸自然岸线", false));
        types.add(new TypeOption("8","无居民海岛区域", false));
        types.add(new TypeOption("9","耕地生态区域", false));
        types.add(new TypeOption("10","林地生态区域", false));
        types.add(new TypeOption("11","园地生态区域", false));
        types.add(new TypeOption("12","草地生态区域", false));
        types.add(new TypeOption("13","湿地生态区域", false));
        types.add(new TypeOption("14","山岭生态区域", false));
        types.add(new TypeOption("15","其他", false));
    }

    /**
     * Inflates the screen without a parent, caches every view reference and title-bar text, then
     * attaches the click handlers, which need those references to be non-null.
     */
    private void initUI() {
        mDailyTaskAddPrjLayout = (ViewGroup)mInflater.inflate(R.layout.daily_task_prj_add_layout, null);

        backView = mDailyTaskAddPrjLayout.findViewById(R.id.title_back);
        tv_title = (TextView)mDailyTaskAddPrjLayout.findViewById(R.id.title_tv);
        tv_title.setText("项目信息");
        titleRightTv = (TextView)mDailyTaskAddPrjLayout.findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setSelected(true);
        titleRightTv.setText("保存");

        ly_prj_name = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_name);
        et_prj_name = (EditText)mDailyTaskAddPrjLayout.findViewById(R.id.et_prj_name);
        iv_edit_name = (ImageView)mDailyTaskAddPrjLayout.findViewById(R.id.iv_edit_name);
        tv_prj_name = (TextView)mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_name);

        ly_prj_bh = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_bh);
        et_prj_bh = (EditText)mDailyTaskAddPrjLayout.findViewById(R.id.et_prj_bh);
        tv_prj_bh = (TextView)mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_bh);
        iv_edit_bh = (ImageView)mDailyTaskAddPrjLayout.findViewById(R.id.iv_edit_bh);
        
        ly_prj_mj = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_mj);
        tv_prj_mj = (TextView)mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_mj);

        ly_prj_type = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_type);
        tv_prj_type = (TextView)mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_type);

        initClick();
    }

    /**
     * One selectable ecological-zone type: the code shown and joined into the type field, its
     * display name, and the checked state toggled by the popup.
     */
    static class TypeOption {
        String code;
        String name;
        boolean selected;

        public TypeOption(String code, String name, boolean selected) {
            this.code = code;
            this.name = name;
            this.selected = selected;
        }
    }

    /**
     * Compares trimmed field text with StringUtil.getString applied to the stored value with
     * "null" and "" as arguments; returns true on the first field that differs, name checked
     * before number.
     */
    private boolean isChanged() {
        //项目名称判断任务名称是否改变
        if (et_prj_name.getText() != null && !et_prj_name.getText().toString().trim().equals(StringUtil.getString(taskPrj.getPrjName(), "null", ""))) {
            return true;
        }
        //项目编号判断任务编号是否改变
        if (et_prj_bh.getText() != null && !et_prj_bh.getText().toString().trim().equals(StringUtil.getString(taskPrj.getPrjNum(), "null", ""))) {
            return true;
        }
        return false;
    }

    /**
     * Stops with a toast at the first failing check, in this order: no network, offline login,
     * empty name, empty number, then the two DAO checks in the comment below.
     */
    private void save() {
        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        String prjName;
        // Text made only of spaces trims to empty and counts as missing, so " " is rejected just
        // like "".
        if(et_prj_name.getText() != null && !TextUtils.isEmpty(et_prj_name.getText().toString().trim())) {
            prjName = et_prj_name.getText().toString().trim();
        }else{
            ToastUtil.showMsgInCenterShort(mContext, "项目名称不可为空");
            return;
        }
        String prjNum;
        if(et_prj_bh.getText() != null && !TextUtils.isEmpty(et_prj_bh.getText().toString().trim())) {
            prjNum = et_prj_bh.getText().toString().trim();
        }else{
            ToastUtil.showMsgInCenterShort(mContext, "项目编号不可为空");
            return;
        }

        // A true result from either DAO check stops the save before any thread starts. The
        // trimmed name and number are written into taskPrj only after both checks pass.
        if (TaskDao.getInstance(mContext.getApplicationContext()).validateTask(taskPrj.getId(), prjName, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "项目名称不可重名");
            return;
        }
        if (TaskDao.getInstance(mContext.getApplicationContext()).resetAndFail(taskPrj.getId(), prjNum, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "项目编号不可重名");
            return;
        }
        taskPrj.setPrjName(prjName);
        taskPrj.setPrjNum(prjNum);
        
        // The dialog stays up until the worker thread's result reaches the UI thread.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();
        // The worker captures its own reference, so setting the taskPrj field to null later does
        // not change the object being saved.
        final TaskPrj prj = taskPrj;

        // saveOrUpdatePrj runs off the UI thread; only the dialog dismissal and toast are posted
        // back to it.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // 保存数据
                final boolean success  = mApp.getSurveyLogic().saveOrUpdatePrj(prj, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checking isShowing avoids dismissing a dialog that is no longer on
                        // screen.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A successful save shows no message; only failure produces a toast with
                        // the strErr text.
                        if (!success) {
                            ToastUtil.showMsgInCenterLong(mContext, "保存失败：savePrjError " + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the popup, adapter and listeners only on the first call, or again after destroyLayout
     * has cleared popupWindow; later calls just show the cached popup full-screen at the top-left
     * of the parent.
     */
    private void showPopupView(View parent) {
    	// 隐藏软键盘
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView()
                .getWindowToken(), 0);
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView)popView.findViewById(R.id.title_tv);
            popTitle.setText("选择生态区类型");
            popRighttv = (TextView)popView.findViewById(R.id.title_right_send_tv);
            popRighttv.setVisibility(View.VISIBLE);
            popRighttv.setSelected(true);
            popRighttv.setText("确定");
            
            popRecyclerView = (RecyclerView)popView.findViewById(R.id.sttype_recycler);

            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<TypeOption>(mContext, TypeOption.class, R.layout.item_st_type_select) {
                @Override
                protected void convert(ItemViewHolder holder, final TypeOption item, int p) {
                	View item_layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView)holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView)holder.getView(R.id.tv_name);
                    ImageView iv_select = (ImageView)holder.getView(R.id.iv_select);

                    tv_num.setText(item.code);
                    tv_name.setText(item.name);
                    iv_select.setSelected(item.selected);
                    item_layout.setOnClickListener(new View.OnClickListener() {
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

            popRighttv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Joins the codes of selected options in list order with commas; for options 2
                	// and 5 the buffer becomes "2,5," and the trailing comma is removed, giving
                	// "2,5".
                	StringBuffer codes = new StringBuffer();
                	for(TypeOption item:types) {
                		if(item.selected) {
                			codes.append(item.code);
                			codes.append(",");
                		}
                	}
                	// With nothing selected the field is set to an empty string.
                	if(codes.length() == 0) {
                		codes.append("");
                	}else {
                		codes.deleteCharAt(codes.length() - 1);
                	}
                    // The text must be written before dismiss, because the dismiss listener clears
                    // every selected flag.
                    tv_prj_type.setText(codes.toString());
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Clears every selection whenever the popup closes, by back, confirm or outside touch,
            // so each opening starts with no option checked.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            	@Override
                public void onDismiss() {
                	for(TypeOption item:types) {
                		item.selected = false;
                	}
                    commonAdapter.notifyDataSetChanged();
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
    }

    @Override
    protected void addLayout() {
        // Adds the layout to the container when it is not already there, building it first if
        // destroyLayout dropped it; a layout still attached but hidden is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskAddPrjLayout)) {
            if (mDailyTaskAddPrjLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams ps = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskAddPrjLayout, ps);
        } else {
            mDailyTaskAddPrjLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Reports visible only while the layout exists and has not been hidden by hiddenLayout.
        return mDailyTaskAddPrjLayout != null
                && mDailyTaskAddPrjLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * The order matters: showLayout builds and attaches the views before initData reads taskPrj
     * and fills them.
     */
    public void showLayout(TaskPrj taskPrj) {
        this.showLayout();
        this.taskPrj = taskPrj;
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    public void backBtnClick() {
        // 清空数据
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // 清空数据
        if (mDailyTaskAddPrjLayout != null) {
            mUiContainer.removeView(mDailyTaskAddPrjLayout);//从容器中删除
            mDailyTaskAddPrjLayout = null;
        }
        // Dropping the popup references makes showPopupView build a fresh popup the next time it
        // is opened.
        if(popupWindow != null) {
        	popupWindow = null;
        	popView = null;
        }
        taskPrj = null;
    }

    @Override
    public void hiddenLayout() {
        // 隐藏布局
        if (mDailyTaskAddPrjLayout != null) {
            // Only hides the layout; its views, the field contents and taskPrj stay in place.
            mDailyTaskAddPrjLayout.setVisibility(View.GONE);
        }
    }
}
