/*
 * Shows a bottom-anchored, full-width list from which the user picks one option of a category
 * numbered 1 to 7, chosen through setSelection along with a preselected value. onCreate builds the
 * list for that category, and it runs only on the first show, so setSelection must come before it.
 * Each category keeps its own option list and SelectAdapter, filled on first use. Tapping a row
 * highlights it, marks it selected in that adapter, reports its index and text to the
 * OnSelectListener and cancels the dialog 200 ms later.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;

import java.util.ArrayList;
import java.util.List;

import com.garralin.cloudquery_leader.view.SelectAdapter;

public class TypeSelectDialog extends Dialog {
    private ListView listView;

    /**
     * Selects which list initViews builds; values outside 1 to 7 leave the title unset and the
     * list without an adapter.
     */
    private int type;// 1:用户
    // 2:设备
    private String value;
    private List<String> userTypes = new ArrayList<String>();
    private List<String> deviceTypes = new ArrayList<String>();
    private List<String> scopeTypes = new ArrayList<String>();
    private List<String> severityTexts = new ArrayList<String>();
    /**
     * Fixed source for the type 4 list, copied into severityTexts.
     */
    private final String severityLevels[] = { "一般", "中等", "严重" };

    public TypeSelectDialog(Context context) {
        super(context);
        // Called from the constructor because requestWindowFeature has to happen before onCreate
        // sets the content view.
        initWindow();
    }

    public TypeSelectDialog(Context context, int style) {
        super(context, style);
        initWindow();
    }

    private LinearLayout operateLayout;
    private TextView titleView;
    private TextView cancelView;

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Anchors the window to the screen bottom; with zero decor padding and MATCH_PARENT width
        // it spans the full width while its height follows the list.
        getWindow().setGravity(Gravity.BOTTOM);
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private void initViews() {
        operateLayout = (LinearLayout) findViewById(R.id.dlg_typesel_operate);
        // The operate row is always hidden; only the title, list and cancel text are used.
        operateLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.dlg_typesel_title);
        listView = (ListView) findViewById(R.id.dlg_typesel_content);
        cancelView = (TextView) findViewById(R.id.dlg_typesel_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so a cancel listener registered on the dialog
                // also fires.
                cancel();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // Highlights the tapped row directly so the choice stays visible during the 200 ms
                // before the dialog closes.
                view.setBackgroundColor(Color.parseColor("#E9E9EB"));
                // Each branch reads the same position from the list backing the current type, so
                // the reported index and text always refer to the tapped row.
                if (listener != null) {
                    if (type == 1) {// 用户类型
                        userTypeAdapter.setSelectedPosition(position);
                        listener.onSelect(position, userTypes.get(position));
                    } else if (type == 2) {// 设备类型
                        deviceTypeAdapter.setSelectedPosition(position);
                        listener.onSelect(position, deviceTypes.get(position));
                    } else if (type == 3) {// 变更范围情况
                        scopeTypeAdapter.setSelectedPosition(position);
                        listener.onSelect(position, scopeTypes.get(position));
                    } else if (type == 4) {// 严重程度
                        severityAdapter.setSelectedPosition(position);
                        listener.onSelect(position, severityTexts.get(position));
                    } else if (type == 5) {// 问题类型
                        problemTypeAdapter.setSelectedPosition(position);
                        listener.onSelect(position, problemTypes.get(position));
                    } else if (type == 6) {// 快拍类型
                        quickTypeAdapter.setSelectedPosition(position);
                        listener.onSelect(position, quickTypes.get(position));
                    } else if (type == 7) {// 错误类型
                        errorTypeAdapter.setSelectedPosition(position);
                        listener.onSelect(position, errorTypes.get(position));
                    }
                }

                // The dialog closes even without a listener; the Handler is bound to the thread
                // handling the click, the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        cancel();
                    }
                }, 200);
            }
        });

        if (type == 1) {// 用户类型
            titleView.setText("用户类型");

            // A list is only filled while its adapter is null, which keeps entries from being
            // added twice.
            if (userTypeAdapter == null) {
                // Two entries converted from codes 1 and 2 by PubDef, so list position p matches
                // code p + 1; types 2 and 3 use the same mapping.
                for (int i = 0; i < 2; i++) {
                	userTypes.add(PubDef.UserTypeDef.UserTypeCodeToStr(i+1));
                }
                userTypeAdapter = new SelectAdapter(userTypes);
            }
            userTypeAdapter.setSelectedValue(value);
            listView.setAdapter(userTypeAdapter);
        } else if (type == 2) {// 设备类型
            titleView.setText("设备类型");

            if (deviceTypeAdapter == null) {
                for (int i = 0; i < 2; i++) {
                	deviceTypes.add(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(i+1));
                }
                deviceTypeAdapter = new SelectAdapter(deviceTypes);
            }
            deviceTypeAdapter.setSelectedValue(value);
            listView.setAdapter(deviceTypeAdapter);
        } else if (type == 3) {// 变更范围情况
            titleView.setText("变更范围情况");

            if (scopeTypeAdapter == null) {
                for (int i = 0; i < 2; i++) {
                	scopeTypes.add(PubDef.Bgfw.BgfwCodeToStr(i+1));
                }
                scopeTypeAdapter = new SelectAdapter(scopeTypes);
            }
            scopeTypeAdapter.setSelectedValue(value);
            listView.setAdapter(scopeTypeAdapter);
        } else if (type == 4) {// 严重程度
            titleView.setText("严重程度");

            if (severityAdapter == null) {
                for (int i = 0; i < severityLevels.length; i++) {
                	severityTexts.add(severityLevels[i]);
                }

                severityAdapter = new SelectAdapter(severityTexts);
            }
            severityAdapter.setSelectedValue(value);
            listView.setAdapter(severityAdapter);
        } else if (type == 5) {// 问题类型
            titleView.setText("问题类型");

            if (problemTypeAdapter == null) {
            	// Cleared before filling so earlier content cannot leave extra items; the texts
            	// come from string resources.
            	problemTypes.clear();
            	problemTypes.add(getContext().getString(R.string.landtype_identify_str));
            	problemTypes.add(getContext().getString(R.string.survey_jz_str));
            	problemTypes.add(getContext().getString(R.string.database_develop_str));
            	problemTypes.add(getContext().getString(R.string.zonghelei_str));
            	
                problemTypeAdapter = new SelectAdapter(problemTypes);
            }
            problemTypeAdapter.setSelectedValue(value);
            listView.setAdapter(problemTypeAdapter);
        } else if (type == 6) {// 快拍类型
            titleView.setText("快拍类型");

            if (quickTypeAdapter == null) {
            	quickTypes.clear();
            	quickTypes.add("违法巡查");
            	quickTypes.add("日常变更");
            	quickTypes.add("调研检查");
            	quickTypes.add("宅基地审批");
            	quickTypes.add("其他");

                quickTypeAdapter = new SelectAdapter(quickTypes);
            }
            quickTypeAdapter.setSelectedValue(value);
            listView.setAdapter(quickTypeAdapter);
        } else if (type == 7) {// 错误类型
            titleView.setText("错误类型");

            if (errorTypeAdapter == null) {
            	errorTypes.clear();
            	errorTypes.add("未返回查询结果");
            	errorTypes.add("查询结果有误");
            	errorTypes.add("其他");

            	errorTypeAdapter = new SelectAdapter(errorTypes);
            }
            errorTypeAdapter.setSelectedValue(value);
            listView.setAdapter(errorTypeAdapter);
        }
    }

    /**
     * One adapter per category, created on first use in initViews; item clicks call
     * setSelectedPosition only on the one for the current type.
     */
    private SelectAdapter userTypeAdapter;
    private SelectAdapter deviceTypeAdapter;
    private SelectAdapter scopeTypeAdapter;private SelectAdapter severityAdapter;
    private SelectAdapter problemTypeAdapter;
    private List<String> problemTypes = new ArrayList<String>();
    private SelectAdapter quickTypeAdapter;
    private List<String> quickTypes = new ArrayList<String>();

    private SelectAdapter errorTypeAdapter;
    private List<String> errorTypes = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_typeselect);

        // Views and the list depend on type and value, so they are read here on first show and not
        // again.
        initViews();
    }

    public OnSelectListener listener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; they take effect in the next onCreate, which runs only on the
     * dialog's first show.
     */
    public void setSelection(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public interface OnSelectListener {

        /**
         * @param index
         *           索引
         * @param value
         *            选中项文本
         */
        void onSelect(int index, String value);
    }
}
