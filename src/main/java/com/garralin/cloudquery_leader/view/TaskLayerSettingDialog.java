/*
 * Bottom-sheet dialog that edits a TaskLayerConfig through three single-choice groups: yes or no,
 * one of three effect options, and one of five colors. The first two groups record the choice in
 * each layout's selected state. The color group records it by which check-sign image is VISIBLE.
 * bindConfig preselects each group from the config's codes, which start at 1001. It must follow
 * onCreate, because it uses the views found there. OK checks the groups in order, writes the
 * chosen codes back into that same config object, and passes it to the listener.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;

public class TaskLayerSettingDialog extends Dialog {

    public interface OnTaskLayerConfirmListener {
        void onConfirm(TaskLayerConfig config);
    }

    private OnTaskLayerConfirmListener listener;

    private TextView taskNameView;
    private LinearLayout markYesLayout;
    private LinearLayout markNoLayout;
    private LinearLayout effectOption1Layout;
    private LinearLayout effectOption2Layout;
    private LinearLayout effectOption3Layout;
    private LinearLayout colorLayout1;
    private ImageView colorSign1;
    private LinearLayout colorLayout2;
    private ImageView colorSign2;
    private LinearLayout colorLayout3;
    private ImageView colorSign3;
    private LinearLayout colorLayout4;
    private ImageView colorSign4;
    private LinearLayout colorLayout5;
    private ImageView colorSign5;
    private TextView okButton;
    private StringBuffer textBuffer = new StringBuffer();

    /**
     * This field is set by bindConfig. OK writes into this object, so the caller's instance is the
     * one that changes.
     */
    private TaskLayerConfig config;

    public TaskLayerSettingDialog(Context context) {
        // Without an explicit theme, the dialog uses R.style.ActionSheetDialogStyle.
        this(context, R.style.ActionSheetDialogStyle);
    }

    public TaskLayerSettingDialog(Context context, int theme) {
        super(context, theme);
        // Running setupWindow in the constructor makes requestWindowFeature come before
        // setContentView in onCreate, as Android requires.
        setupWindow();
    }

    private void bindClickListeners() {
        // Selecting one of the two options clears the other, so at most one is selected when OK
        // reads them after clicks.
        markYesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markYesLayout.setSelected(true);
                markNoLayout.setSelected(false);
            }
        });
        markNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markNoLayout.setSelected(true);
                markYesLayout.setSelected(false);
            }
        });
        // The three effect options follow the same rule: a click selects one and clears the other
        // two.
        effectOption1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectOption1Layout.setSelected(true);
                effectOption2Layout.setSelected(false);
                effectOption3Layout.setSelected(false);
            }
        });
        effectOption2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectOption2Layout.setSelected(true);
                effectOption1Layout.setSelected(false);
                effectOption3Layout.setSelected(false);
            }
        });
        effectOption3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectOption3Layout.setSelected(true);
                effectOption1Layout.setSelected(false);
                effectOption2Layout.setSelected(false);
            }
        });
        // A color is chosen by showing its sign and hiding the other four. INVISIBLE keeps their
        // layout space, so the row does not shift.
        colorLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSign1.setVisibility(View.VISIBLE);
                colorSign2.setVisibility(View.INVISIBLE);
                colorSign3.setVisibility(View.INVISIBLE);
                colorSign4.setVisibility(View.INVISIBLE);
                colorSign5.setVisibility(View.INVISIBLE);
            }
        });
        colorLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSign1.setVisibility(View.INVISIBLE);
                colorSign2.setVisibility(View.VISIBLE);
                colorSign3.setVisibility(View.INVISIBLE);
                colorSign4.setVisibility(View.INVISIBLE);
                colorSign5.setVisibility(View.INVISIBLE);
            }
        });
        colorLayout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSign1.setVisibility(View.INVISIBLE);
                colorSign2.setVisibility(View.INVISIBLE);
                colorSign3.setVisibility(View.VISIBLE);
                colorSign4.setVisibility(View.INVISIBLE);
                colorSign5.setVisibility(View.INVISIBLE);
            }
        });
        colorLayout4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSign1.setVisibility(View.INVISIBLE);
                colorSign2.setVisibility(View.INVISIBLE);
                colorSign3.setVisibility(View.INVISIBLE);
                colorSign4.setVisibility(View.VISIBLE);
                colorSign5.setVisibility(View.INVISIBLE);
            }
        });
        colorLayout5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSign1.setVisibility(View.INVISIBLE);
                colorSign2.setVisibility(View.INVISIBLE);
                colorSign3.setVisibility(View.INVISIBLE);
                colorSign4.setVisibility(View.INVISIBLE);
                colorSign5.setVisibility(View.VISIBLE);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Yes maps to 1001 and no to 1002. If neither is selected, a toast is shown and
                // the method returns before touching the effect or color groups.
                if (markYesLayout.isSelected() || markNoLayout.isSelected()) {
                    if (markYesLayout.isSelected()) {
                        config.setIsBz(1001);
                    } else if (markNoLayout.isSelected()) {
                        config.setIsBz(1002);
                    }
                } else {
                    Toast.makeText(getContext(), "请选择是否标注！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Options 1 to 3 map to the codes 1001 to 1003. This check runs only after the
                // mark group has passed.
                if (effectOption1Layout.isSelected()
                        || effectOption2Layout.isSelected()
                        || effectOption3Layout.isSelected()) {
                    if (effectOption1Layout.isSelected()) {
                        config.setXsxg(1001);
                    } else if (effectOption2Layout.isSelected()) {
                        config.setXsxg(1002);
                    } else if (effectOption3Layout.isSelected()) {
                        config.setXsxg(1003);
                    }
                } else {
                    Toast.makeText(getContext(), "请选择显示效果！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Signs 1 to 5 map to the codes 1001 to 1005. For example, a visible sign 3 gives
                // setColor(1003).
                if (colorSign1.getVisibility() == View.VISIBLE
                        || colorSign2.getVisibility() == View.VISIBLE
                        || colorSign3.getVisibility() == View.VISIBLE
                        || colorSign4.getVisibility() == View.VISIBLE
                        || colorSign5.getVisibility() == View.VISIBLE) {
                    if (colorSign1.getVisibility() == View.VISIBLE) {
                        config.setColor(1001);
                    } else if (colorSign2.getVisibility() == View.VISIBLE) {
                        config.setColor(1002);
                    } else if (colorSign3.getVisibility() == View.VISIBLE) {
                        config.setColor(1003);
                    } else if (colorSign4.getVisibility() == View.VISIBLE) {
                        config.setColor(1004);
                    } else if (colorSign5.getVisibility() == View.VISIBLE) {
                        config.setColor(1005);
                    }
                } else {
                    Toast.makeText(getContext(), "请选择颜色！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The listener receives the same config instance that was passed to bindConfig.
                // The dialog is not dismissed here.
                if (listener != null) {
                    listener.onConfirm(config);
                }
            }
        });
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and the height of the content. With bottom gravity and no decor padding, the
        // sheet sits flush on the bottom edge of the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void findViews() {
        taskNameView = (TextView) findViewById(R.id.task_layer_name);
        markYesLayout = (LinearLayout) findViewById(R.id.bx);
        markNoLayout = (LinearLayout) findViewById(R.id.bxz);
        effectOption1Layout = (LinearLayout) findViewById(R.id.ts);
        effectOption2Layout = (LinearLayout) findViewById(R.id.bts);
        effectOption3Layout = (LinearLayout) findViewById(R.id.btm);
        colorLayout1 = (LinearLayout) findViewById(R.id.color_1);
        colorSign1 = (ImageView) findViewById(R.id.color_1_sgin);
        colorLayout2 = (LinearLayout) findViewById(R.id.color_2);
        colorSign2 = (ImageView) findViewById(R.id.color_2_sgin);
        colorLayout3 = (LinearLayout) findViewById(R.id.color_3);
        colorSign3 = (ImageView) findViewById(R.id.color_3_sgin);
        colorLayout4 = (LinearLayout) findViewById(R.id.color_4);
        colorSign4 = (ImageView) findViewById(R.id.color_4_sgin);
        colorLayout5 = (LinearLayout) findViewById(R.id.color_5);
        colorSign5 = (ImageView) findViewById(R.id.color_5_sgin);
        okButton = (TextView) findViewById(R.id.ok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_layer_setting_layout);
        findViews();
        bindClickListeners();
        // Every color sign starts hidden, so no color counts as chosen until bindConfig or a click
        // shows one. This needs findViews to have run first.
        colorSign1.setVisibility(View.INVISIBLE);
        colorSign2.setVisibility(View.INVISIBLE);
        colorSign3.setVisibility(View.INVISIBLE);
        colorSign4.setVisibility(View.INVISIBLE);
        colorSign5.setVisibility(View.INVISIBLE);
    }

    public void setListener(OnTaskLayerConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * A null config is stored, but nothing is preselected. Apart from taskNameView, the views are
     * used without a null check, so this must be called after onCreate.
     */
    public void bindConfig(TaskLayerConfig config) {
        this.config = config;
        if (config != null) {
            if (taskNameView != null) {
                taskNameView.setText(config.getTaskName());
            }
            // A code outside the known values leaves its group unselected, so the user has to pick
            // one before OK accepts.
            if (config.getIsBz() == 1001) {
                markYesLayout.setSelected(true);
            } else if (config.getIsBz() == 1002) {
                markNoLayout.setSelected(true);
            }

            if (config.getXsxg() == 1001) {
                effectOption1Layout.setSelected(true);
            } else if (config.getXsxg() == 1002) {
                effectOption2Layout.setSelected(true);
            } else if (config.getXsxg() == 1003) {
                effectOption3Layout.setSelected(true);
            }

            if (config.getColor() == 1001) {
                colorSign1.setVisibility(View.VISIBLE);
            } else if (config.getColor() == 1002) {
                colorSign2.setVisibility(View.VISIBLE);
            } else if (config.getColor() == 1003) {
                colorSign3.setVisibility(View.VISIBLE);
            } else if (config.getColor() == 1004) {
                colorSign4.setVisibility(View.VISIBLE);
            } else if (config.getColor() == 1005) {
                colorSign5.setVisibility(View.VISIBLE);
            }
        }
    }
}
