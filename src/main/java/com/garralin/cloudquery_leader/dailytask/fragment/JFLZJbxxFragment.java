/*
 * Shows and edits the basic details of one task project in a fragment: read-only codes, region
 * name, location and area, two free-text fields, and coded choices for the survey result (mMpjg)
 * and the boundary handling (m_Sffz) picked from action sheets. onCreateView finds the views,
 * fills them from the held project and then wires the handlers, in that order, because initData
 * and initClick both use the views found by initView. Edits stay in the fragment's fields until
 * save copies them into a project, and checkChange compares them with the held project.
 * Survey-result and boundary switches can first ask for confirmation, and they are reported to the
 * registered ChangeFzListener.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.view.ActionSheetDialog.ItemClickListener;
import com.garralin.cloudquery_leader.view.ActionSheetDialog.SheetItem;
import com.garralin.cloudquery_leader.view.ActionSheetDialog.SheetItemColor;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.ConfirmDialog.ConfirmDialogListener;

import app.db2.TaskDao;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class JFLZJbxxFragment extends BaseJbxxFragment {
    /**
     * Project being shown, set by the constructor or setOriginPrj. It stays null when the argument
     * is not a TaskJflzPrj, and then initData and checkChange do nothing.
     */
    private TaskJflzPrj taskLzgdPrj;
    private View rootView;
    private ChangeFzListener changeFzListener;
    private ImageView ivFzNo, ivFzYes;
    private View view_fz_no, view_fz_yes;
    private View viewMpjg, viewSffz, viewResult;
    private TextView tvMpjg, tvSffz, tvResult;

    private TextView tvTbbh, tvSjbh, tvXzqmc, tvFwzl, tvTbmj;

    private EditText etZu, etMph;
    /**
     * Boundary-handling code: 0 means nothing chosen, which also follows any survey-result switch.
     * 1 and 2 come from the yes/no toggles or the sheet, and 3 comes only from the sheet.
     */
    private int m_Sffz;
    private String mResult;
    /**
     * Survey-result code: 1 is inside the survey scope and 2 is outside it. Any other value, such
     * as 0, matches no sheet entry, so the label stays as it was.
     */
    private int mMpjg;
    private ActionSheetDialog dialog;
    private Context mContext;
    /**
     * The three option lists are cleared and refilled on every initData call, so calling
     * setOriginPrj again does not duplicate entries.
     */
    private List<SelectBean> mpjgSelectList = new ArrayList<>();
    private List<SelectBean> sffzSelectList = new ArrayList<>();
    private List<SelectBean> resultSelectList = new ArrayList<>();
    /**
     * Passed to every count query made from the confirmation checks.
     */
    private StringBuffer strErr = new StringBuffer();
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    public JFLZJbxxFragment() {
    }

    /**
     * With the no-arg constructor, which the system uses when it recreates a fragment, the project
     * stays null until setOriginPrj supplies one.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZJbxxFragment(TaskPrj prj) {
        if (prj instanceof TaskJflzPrj)
            taskLzgdPrj = (TaskJflzPrj) prj;
    }

    /**
     * Writes the edits into the given project, not into the held one. Any other TaskPrj subtype is
     * ignored. The text fields are trimmed, and an empty string is stored when the text is null.
     */
    @Override
    public void save(TaskPrj prj) {
        if (prj instanceof TaskJflzPrj) {
            TaskJflzPrj taskJflzPrj = (TaskJflzPrj) prj;
            taskJflzPrj.setZu(etZu.getText() != null ? etZu.getText().toString().trim() : "");
            taskJflzPrj.setMph(etMph.getText() != null ? etMph.getText().toString().trim() : "");
            taskJflzPrj.setSffz(m_Sffz);
            taskJflzPrj.setMpjg(mMpjg);
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setChangeFzListener(ChangeFzListener changeFzListener) {
        this.changeFzListener = changeFzListener;
    }

    /**
     * Replaces the held project and refills the screen. initData reads the views, so they must
     * already exist when this is called.
     */
    @Override
    public void setOriginPrj(TaskPrj prj) {
        if (prj instanceof TaskJflzPrj)
            taskLzgdPrj = (TaskJflzPrj) prj;
        initData();
    }

    private void initClick() {
        // The two toggle rows behave as a radio pair: "no" stores 2 and "yes" stores 1. Each
        // selects its own icon, clears the other, and reports the change as a boolean.
        view_fz_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Sffz = 2;
                ivFzNo.setSelected(true);
                ivFzYes.setSelected(false);
                if (changeFzListener != null) {
                    changeFzListener.onChangeFz(false);
                }

            }
        });
        view_fz_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Sffz = 1;
                ivFzNo.setSelected(false);
                ivFzYes.setSelected(true);
                if (changeFzListener != null) {
                    changeFzListener.onChangeFz(true);
                }
            }
        });
        viewMpjg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new sheet is built on each click and kept in the shared dialog field, which
                // each of the three pickers overwrites.
                dialog = new ActionSheetDialog(getActivity())
                        .create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择摸排结果");
                for (int i = 0; i < mpjgSelectList.size(); i++) {
                    // The option id is handed over as the item's code, and the handler reads it
                    // back as item.code.
                    dialog.addItem(mpjgSelectList.get(i).name, mpjgSelectList.get(i).id, SheetItemColor.Blue,
                            new ItemClickListener() {
                                @Override
                                public void onItemClick(SheetItem item) {
                                    // Confirmation is needed only when the project already has
                                    // non-main houses (b2) and the chosen code is not 1 (b3). For
                                    // example, with 3 such houses, choosing 2 asks first, while
                                    // choosing 1 switches at once.
                                    boolean b2 = TaskDao.getInstance(mContext).countJflzFwsNotMain(taskLzgdPrj.getId(), strErr) > 0 ? true : false;
                                    boolean b3 = item.code != 1 ? true : false;

                                    // Houses already added would be removed by the switch, so ask first
                                    if (b2 && b3) {
                                        String strMsg = "切换后，已新增的房屋将会被删除？";
                                        ConfirmDialog mConfirmDialog = new ConfirmDialog(mContext, "是否确认删除", strMsg, 1);
                                        mConfirmDialog.setButtonTexts("取消 ", "切换并删除");
                                        mConfirmDialog.setListener(new ConfirmDialogListener() {

                                            @Override
                                            public void onNegativeClick(ConfirmDialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onPositiveClick(ConfirmDialog dialog) {
                                                dialog.dismiss();
                                                swithMpjg(item);
                                            }
                                        });
                                        mConfirmDialog.show();
                                        mConfirmDialog.setSize(0.95, 0.28);
                                    } else {
                                        swithMpjg(item);
                                    }
                                }
                            });
                }
                dialog.show();
            }
        });
        viewSffz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < sffzSelectList.size(); i++) {
                    dialog.addItem(sffzSelectList.get(i).name, sffzSelectList.get(i).id, SheetItemColor.Blue,
                            new ItemClickListener() {
                                @Override
                                public void onItemClick(SheetItem item) {
                                    // Same guard as the survey-result picker. Here code 1 is the
                                    // "split into several houses" option, so only moving to 2 or 3
                                    // with existing non-main houses asks first.
                                    boolean b2 = TaskDao.getInstance(mContext).countJflzFwsNotMain(taskLzgdPrj.getId(), strErr) > 0 ? true : false;
                                    boolean b3 = item.code != 1 ? true : false;

                                    if (b2 && b3) {
                                        String strMsg = "切换后，已新增的房屋将会被删除？";
                                        ConfirmDialog mConfirmDialog = new ConfirmDialog(mContext, "是否确认删除", strMsg, 1);
                                        mConfirmDialog.setButtonTexts("取消 ", "切换并删除");
                                        mConfirmDialog.setListener(new ConfirmDialogListener() {

                                            @Override
                                            public void onNegativeClick(ConfirmDialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onPositiveClick(ConfirmDialog dialog) {
                                                dialog.dismiss();
                                                swithSffz(item);
                                            }
                                        });
                                        mConfirmDialog.show();
                                        mConfirmDialog.setSize(0.95, 0.28);
                                    } else {
                                        swithSffz(item);
                                    }
                                }
                            });
                }
                dialog.show();
            }
        });
        viewResult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < resultSelectList.size(); i++) {
                    dialog.addItem(resultSelectList.get(i).name, resultSelectList.get(i).id, SheetItemColor.Blue,
                            new ItemClickListener() {
                                @Override
                                public void onItemClick(SheetItem item) {
                                    // The result choice only updates the label and mResult. It
                                    // runs no house check and sends no listener callback.
                                    mResult = item.text;
                                    tvResult.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
    }

    /**
     * Fills every view from the held project. Each text goes through the same
     * getStringIgnoreCase(…, "null", "") call that checkChange uses, so an untouched field
     * compares as unchanged.
     */
    private void initData() {
        if (taskLzgdPrj != null) {
            tvTbbh.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getTbbh(), "null", ""));
            tvSjbh.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getSjbh(), "null", ""));
            tvXzqmc.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getXzqmc(), "null", ""));
            tvFwzl.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getFwzl(), "null", ""));

            etZu.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getZu(), "null", ""));
            etMph.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getMph(), "null", ""));


            // Area is shown only when non-empty, with two decimals and a unit suffix: "12.5"
            // becomes "12.50m²". 0.0 is the default passed to the parse.
            if (!TextUtils.isEmpty(taskLzgdPrj.getArea())) {
                NumberFormat nFormat = new DecimalFormat("##0.00");
                double area = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdPrj.getArea(), "null", ""), 0.0);

                tvTbmj.setText(nFormat.format(area) + "m²");
            }
            m_Sffz = taskLzgdPrj.getSffz();
            // Sets the toggle icons from the stored code: 0 clears both, 1 selects yes and 2
            // selects no. Code 3 leaves the icons as they were.
            if (taskLzgdPrj.getSffz() == 0) {
                ivFzNo.setSelected(false);
                ivFzYes.setSelected(false);
            } else if (taskLzgdPrj.getSffz() == 1) {
                ivFzNo.setSelected(false);
                ivFzYes.setSelected(true);
            } else if (taskLzgdPrj.getSffz() == 2) {
                ivFzNo.setSelected(true);
                ivFzYes.setSelected(false);
            }
            mMpjg = taskLzgdPrj.getMpjg();

            // Hidden by default, and shown below only when the stored survey result is 1.
            viewSffz.setVisibility(View.GONE);
            mpjgSelectList.clear();
            // isSelect marks the option that matches the stored code. The loop copies its name to
            // the label and shows the boundary row only for id 1.
            mpjgSelectList.add(new SelectBean(1, "属于摸排范围", 1 == mMpjg ? true : false));
            mpjgSelectList.add(new SelectBean(2, "不属于摸排范围", 2 == mMpjg ? true : false));
            for (SelectBean selectBean : mpjgSelectList) {
                if (selectBean.isSelect) {
                    tvMpjg.setText(selectBean.name);
                    if (1 == selectBean.id) {
                        viewSffz.setVisibility(View.VISIBLE);
                    } else {
                        viewSffz.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            sffzSelectList.clear();
            // Projects of type "FW" are offered only codes 2 and 3. Other types also get code 1,
            // the split option.
            if ("FW".equals(taskLzgdPrj.getType()))
            {
                sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", 2 == m_Sffz ? true : false));
                sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", 3 == m_Sffz ? true : false));
            }
            else
            {
                sffzSelectList.add(new SelectBean(1, "分割为多个房屋，分别勾绘边界", 1 == m_Sffz ? true : false));
                sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", 2 == m_Sffz ? true : false));
                sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", 3 == m_Sffz ? true : false));
            }
            // Option ids are unique, so at most one entry matches even without a break. No match
            // leaves the label as it was.
            for (SelectBean selectBean : sffzSelectList) {
                if (selectBean.isSelect) {
                    tvSffz.setText(selectBean.name);
                }
            }
            // None of the result options starts selected, and the label is not filled here.
            resultSelectList.clear();
            resultSelectList.add(new SelectBean(1, "设施农用地", false));
            resultSelectList.add(new SelectBean(2, "临时用地", false));
            resultSelectList.add(new SelectBean(3, "已拆除", false));
            resultSelectList.add(new SelectBean(4, "伪变化", false));
            resultSelectList.add(new SelectBean(5, "其他", false));

            // For "FW" projects both the survey-result row and the boundary row are hidden,
            // overriding the visibility set above.
            if ("FW".equals(taskLzgdPrj.getType())) {
                viewMpjg.setVisibility(View.GONE);
                viewSffz.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        tvTbbh = (TextView) rootView.findViewById(R.id.tvTbbh);
        tvSjbh = (TextView) rootView.findViewById(R.id.tvSjbh);
        tvXzqmc = (TextView) rootView.findViewById(R.id.tvXzqmc);
        tvFwzl = (TextView) rootView.findViewById(R.id.tvFwzl);
        etZu = (EditText) rootView.findViewById(R.id.etZu);
        etMph = (EditText) rootView.findViewById(R.id.etMph);
        tvTbmj = (TextView) rootView.findViewById(R.id.tvTbmj);

        view_fz_no = rootView.findViewById(R.id.view_fz_no);
        view_fz_yes = rootView.findViewById(R.id.view_fz_yes);
        ivFzNo = (ImageView) rootView.findViewById(R.id.iv_fz_no);
        ivFzYes = (ImageView) rootView.findViewById(R.id.iv_fz_yes);

        viewMpjg = rootView.findViewById(R.id.viewMpjg);
        viewSffz = rootView.findViewById(R.id.viewSffz);
        viewResult = rootView.findViewById(R.id.viewResult);
        tvMpjg = (TextView) rootView.findViewById(R.id.tvMpjg);
        tvSffz = (TextView) rootView.findViewById(R.id.tvSffz);
        tvResult = (TextView) rootView.findViewById(R.id.tvResult);

        etZu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The notice appears only when the length is exactly 255.
                if (s.length() == 255)
                    ToastUtil.showMsgInCenterLong(getActivity(), "最多输入255字");
            }
        });
        etMph.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 255)
                    ToastUtil.showMsgInCenterLong(getActivity(), "最多输入255字");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Kept for the DAO lookups and confirmation dialogs built later inside the click handlers.
        mContext = getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_jflz_jbxx,
                container, false);
        // Order matters: the views must be found before initData fills them and before initClick
        // attaches handlers to them.
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public boolean checkChange() {
        if (taskLzgdPrj != null) {

            if (etZu != null && etZu.getText() != null
                    && !etZu.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdPrj.getZu(), "null", "")))
                return true;
            else if (etMph != null && etMph.getText() != null
                    && !etMph.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdPrj.getMph(), "null", ""))) {
                return true;
            } else if (taskLzgdPrj.getSffz() != this.m_Sffz) {
                return true;
            } else if (taskLzgdPrj.getMpjg() != this.mMpjg) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callbacks fired from the choices: the boolean onChangeFz comes from the yes/no toggles, the
     * int onChangeFz from the boundary sheet, and onChangeMpjg from the survey-result sheet.
     */
    public interface ChangeFzListener {
        void onChangeFz(boolean fz);

        void onChangeFz(int sffz);

        void onChangeMpjg(boolean inMpRange);
    }

    /**
     * One option in a sheet. Its id is handed to addItem next to the name, and isSelect marks the
     * option that matches the stored code.
     */
    public class SelectBean {

        public int id;
        public String name;
        public boolean isSelect;

        public SelectBean(int id, String name, boolean isSelect) {
            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }

    }

    /**
     * Applies a survey-result choice. It stores the code and clears both dependent labels, and the
     * boundary row is shown only for code 1. For example, picking code 2 hides the row and reports
     * false to the listener.
     */
    private void swithMpjg(SheetItem item) {
        tvMpjg.setText(item.text);
        tvSffz.setText("");
        tvResult.setText("");
        mMpjg = item.code;
        // Clearing the boundary code means checkChange reports a change whenever the project had a
        // non-zero boundary code, even if the same survey result is picked again.
        m_Sffz = 0;
        if (item.code == 1) {
            viewSffz.setVisibility(View.VISIBLE);
        } else {
            viewSffz.setVisibility(View.GONE);
        }
        if (changeFzListener != null) {
            changeFzListener.onChangeMpjg(mMpjg == 1 ? true : false);
        }
    }

    /**
     * Stores the boundary code, shows its text, and forwards the numeric code to the listener.
     */
    private void swithSffz(SheetItem item) {
        m_Sffz = item.code;
        tvSffz.setText(item.text);
        if (changeFzListener != null) {
            changeFzListener.onChangeFz(item.code);
        }
    }

}
