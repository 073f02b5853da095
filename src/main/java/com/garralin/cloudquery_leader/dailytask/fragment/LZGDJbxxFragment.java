/*
 * Shows and edits the basic details of one survey task project: read-only fields such as patch
 * number, region, location and area, plus three choices the user can change (survey result,
 * whether and how to split into buildings, and a result category). The project comes in through
 * the constructor or setOriginPrj, and initData copies its stored codes into m_Sffz and mMpjg and
 * builds the option lists. The click handlers show those lists in action sheets and update the
 * local codes, informing changeFzListener of each switch. The host then calls checkChange to
 * compare local codes with the stored project and save to write them into a project object.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.view.ConfirmDialog;

import app.db2.TaskDao;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The views are only usable after onCreateView has run, so setOriginPrj must not be called before
 * that.
 */
public class LZGDJbxxFragment extends BaseJbxxFragment {

    private View rootView;
    /**
     * Remains null when the constructor gets a TaskPrj of another type; initData then fills
     * nothing.
     */
    private TaskLzgdPrj taskLzgdPrj;
    private Context mContext;
    private TextView tvTbbh;
    private TextView tvXzqmc;
    private TextView tvFwzl;
    private TextView tvTbmj;

    private View view_fz_no;
    private ImageView ivFzNo;
    private View view_fz_yes;
    private ImageView ivFzYes;

    private TextView tvMpjg;//摸排结果

    private View viewMpjg;
    private TextView tvSffz;
    private View viewSffz;

    private TextView tvResult;
    private View viewResult;

    /**
     * 0 means no choice; 1 and 2 match the yes and no icons; 1 to 3 are the ids in sffzSelectList.
     */
    private int m_Sffz;//是否分幢
    /**
     * Survey result code: 1 is in survey scope, 2 is not in scope, and 0 follows a reset.
     */
    private int mMpjg;
    /**
     * Set by the result sheet but not written by save, which copies only m_Sffz and mMpjg.
     */
    private String mResult;

    private ActionSheetDialog dialog;

    private List<SelectBean> mpjgSelectList = new ArrayList<>();
    private List<SelectBean> sffzSelectList = new ArrayList<>();
    private List<SelectBean> resultSelectList = new ArrayList<>();

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private ChangeFzListener changeFzListener;
    /**
     * Reused as the error buffer for every DAO count query made from the sheets.
     */
    private StringBuffer strErr=new StringBuffer();
    @SuppressLint({"NewApi", "ValidFragment"})
    public LZGDJbxxFragment(TaskPrj taskPrj) {
        super();
        if (taskPrj instanceof TaskLzgdPrj) {
            taskLzgdPrj = (TaskLzgdPrj) taskPrj;
        }
    }


    public LZGDJbxxFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The order below matters: initData needs the views that initView binds, and the handlers
        // from initClick read the lists that initData fills.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_lzgd_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    private void initView() {
        tvTbbh = rootView.findViewById(R.id.tvTbbh);
        tvXzqmc = rootView.findViewById(R.id.tvXzqmc);
        tvFwzl = rootView.findViewById(R.id.tvFwzl);
        tvTbmj = rootView.findViewById(R.id.tvTbmj);

        view_fz_no = rootView.findViewById(R.id.view_fz_no);
        view_fz_yes = rootView.findViewById(R.id.view_fz_yes);

        ivFzNo = rootView.findViewById(R.id.iv_fz_no);
        ivFzYes = rootView.findViewById(R.id.iv_fz_yes);

        viewMpjg = rootView.findViewById(R.id.viewMpjg);
        viewSffz = rootView.findViewById(R.id.viewSffz);
        viewResult = rootView.findViewById(R.id.viewResult);

        tvMpjg = rootView.findViewById(R.id.tvMpjg);
        tvSffz = rootView.findViewById(R.id.tvSffz);
        tvResult = rootView.findViewById(R.id.tvResult);
    }

    private void initData() {
        if (taskLzgdPrj != null) {
            tvTbbh.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getTbbh(), "null", ""));
            tvXzqmc.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getXzqmc(), "null", ""));
            tvFwzl.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getFwzl(), "null", ""));

            // The area is formatted with two decimals and no grouping, so "1234.5" shows as
            // "1234.50m²"; when the area is empty, tvTbmj keeps its previous text.
            if (!TextUtils.isEmpty(taskLzgdPrj.getArea())) {
                NumberFormat nf = new DecimalFormat("##0.00");
                double mj = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdPrj.getArea(), "null", ""), 0);
                tvTbmj.setText(nf.format(mj) + "m²");
            }

            m_Sffz = taskLzgdPrj.getSffz();
            // Only codes 0 to 2 change the icons; a stored 3 leaves both icons as they already
            // were.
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
            // The split row is hidden first and shown again only when the stored survey result is
            // 1; a code other than 1 or 2 matches no item and leaves tvMpjg's text unchanged.
            viewSffz.setVisibility(View.GONE);
            mpjgSelectList.clear();
            mpjgSelectList.add(new SelectBean(1, "属于摸排范围", mMpjg == 1));
            mpjgSelectList.add(new SelectBean(2, "不属于摸排范围", mMpjg == 2));
            for (SelectBean selectBean : mpjgSelectList) {
                if (selectBean.isSelect) {
                    tvMpjg.setText(selectBean.name);
                    if (selectBean.id == 1) {
                        viewSffz.setVisibility(View.VISIBLE);
                    } else {
                        viewSffz.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            sffzSelectList.clear();
            // For type "FW", code 1 (分割为多个房屋) is not offered. A stored value of 1 then matches no
            // item and tvSffz is left empty.
            if ("FW".equals(taskLzgdPrj.getType())) {
                sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", m_Sffz == 2));
                sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", m_Sffz == 3));
            } else {
                sffzSelectList.add(new SelectBean(1, "分割为多个房屋，分别勾绘边界", m_Sffz == 1));
                sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", m_Sffz == 2));
                sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", m_Sffz == 3));
            }
            // The text is cleared first so that a code matching no item shows empty rather than
            // stale text; the loop has no break, but the ids are distinct, so at most one item
            // matches.
            tvSffz.setText("");
            for (SelectBean selectBean : sffzSelectList) {
                if (selectBean.isSelect) {
                    tvSffz.setText(selectBean.name);
                }
            }

            // No result item is preselected, because no stored value is read for it.
            resultSelectList.clear();
            resultSelectList.add(new SelectBean(1, "设施农用地", false));
            resultSelectList.add(new SelectBean(2, "临时用地", false));
            resultSelectList.add(new SelectBean(3, "已拆除", false));
            resultSelectList.add(new SelectBean(4, "伪变化", false));
            resultSelectList.add(new SelectBean(5, "其他", false));


            // This runs after the survey-result loop, so for type "FW" both rows are hidden even
            // when the survey result is 1.
            if ("FW".equals(taskLzgdPrj.getType())) {
                viewMpjg.setVisibility(View.GONE);
                viewSffz.setVisibility(View.GONE);
            }

        }
    }


    private void initClick() {
        view_fz_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codes set here (2 for no, 1 for yes) follow the same mapping initData uses
                // to choose the icons.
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
                // A new sheet is built on each click and replaces the one held in dialog.
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择摸排结果");
                for (int i = 0; i < mpjgSelectList.size(); i++) {
                    dialog.addItem(mpjgSelectList.get(i).name, mpjgSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            //先查是否已经生成
                            if(TaskDao.getInstance(mContext).getLzgdTbsNotMainSizeByPrjId(taskLzgdPrj.getId(),strErr)>0&&item.code!=1){
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "是否确认删除", "切换后，已新增的房屋将会被删除？", 1);
                                confirmDialog.setButtonTexts("取消 ","切换并删除");
                                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onNegativeClick(ConfirmDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onPositiveClick(ConfirmDialog dialog) {
                                        dialog.dismiss();
                                        // Confirming only calls swithMpjg, which updates the
                                        // fields and informs changeFzListener.
                                        swithMpjg(item);
                                    }
                                });
                                confirmDialog.show();
                                confirmDialog.setSize(0.95, 0.28);
                            }else {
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
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < sffzSelectList.size(); i++) {
                    dialog.addItem(sffzSelectList.get(i).name, sffzSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            //先查是否已经生成
                            if(TaskDao.getInstance(mContext).getLzgdTbsNotMainSizeByPrjId(taskLzgdPrj.getId(),strErr)>0&&item.code!=1){
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "是否确认删除", "切换后，已新增的房屋将会被删除？", 1);
                                confirmDialog.setButtonTexts("取消 ","切换并删除");
                                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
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
                                confirmDialog.show();
                                confirmDialog.setSize(0.95, 0.28);
                            }else {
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
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < resultSelectList.size(); i++) {
                    dialog.addItem(resultSelectList.get(i).name, resultSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            // Only the label is kept; the item's code is not stored.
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
     * 切换摸排结果
     *
     * @param item
     */
    private void swithMpjg(ActionSheetDialog.SheetItem item) {
        // The split choice and result are tied to the survey result, so their labels are cleared
        // and m_Sffz is reset to 0. As a result, checkChange reports a change whenever the stored
        // split code is not 0.
        tvMpjg.setText(item.text);
        tvSffz.setText("");
        tvResult.setText("");
        m_Sffz = 0;
        mMpjg = item.code;
        if (item.code == 1) {
            // The split row is shown only for code 1, matching how initData decides it.
            viewSffz.setVisibility(View.VISIBLE);
        } else {
            viewSffz.setVisibility(View.GONE);
        }
        if (changeFzListener != null) {
            // The listener receives true only for code 1 (in survey scope).
            changeFzListener.onChangeMpjg(mMpjg == 1);
        }
    }

    /**
     * 是否分幢
     *
     * @param item
     */
    private void swithSffz(ActionSheetDialog.SheetItem item) {
        // item.code is compared against the ids given to addItem, so it is one of the ids in
        // sffzSelectList.
        m_Sffz = item.code;
        tvSffz.setText(item.text);
        if (changeFzListener != null) {
            // Uses the int overload, unlike the icon handlers, which send a boolean.
            changeFzListener.onChangeFz(item.code);
        }
    }

    /**
     * 刷新外部传入的prj信息
     *
     * @param iPrj
     */
    @Override
    public void setOriginPrj(TaskPrj iPrj) {
        // A project of another type keeps the previous one. initData still runs, so m_Sffz and
        // mMpjg are reloaded from the stored project and any unsaved choices are dropped.
        if (iPrj instanceof TaskLzgdPrj) {
            taskLzgdPrj = (TaskLzgdPrj) iPrj;
        }
        initData();
    }

    /**
     * 是否做了变更
     *
     * @return
     */
    @Override
    public boolean checkChange() {
        // A change counts only when the split code or the survey result differs from the held
        // project; with no project, the answer is false.
        if (taskLzgdPrj != null) {
            if (taskLzgdPrj.getSffz() != m_Sffz) {
                return true;
            }
            if(taskLzgdPrj.getMpjg()!=mMpjg){
                return true;
            }
        }
        return false;
    }

    /**
     * 保存更改过后的信息
     */
    @Override
    public void save(TaskPrj prj) {
        // Writes into the project that is passed in, not into taskLzgdPrj, so checkChange keeps
        // comparing against the held project until setOriginPrj supplies a new one.
        if (prj instanceof TaskLzgdPrj) {
            TaskLzgdPrj taskLzgdPrj1 = (TaskLzgdPrj) prj;
            taskLzgdPrj1.setSffz(m_Sffz);
            taskLzgdPrj1.setMpjg(mMpjg);
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // The listener is only stored; no code in this class calls it.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * The two onChangeFz overloads carry different data: the boolean comes from the yes/no icons,
     * and the int is the code picked in the split sheet.
     */
    public interface ChangeFzListener {
        void onChangeFz(boolean isFz);

        void onChangeFz(int value);

        void onChangeMpjg(boolean isJg1);
    }

    public void setChangeFzListener(ChangeFzListener changeFzListener) {
        this.changeFzListener = changeFzListener;
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to the fragment; id is
     * the code handed to the sheets, and isSelect marks the stored choice.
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

}
