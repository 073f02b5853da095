package com.garralin.cloudquery_leader.dailytask;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import app.recycler.ItemViewHolder;
import app.db2.TaskDao;
import com.garralin.cloudquery_leader.util.ClickCallback;
import app.util.FileUtil2;
import app.recycler.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {
    private LoadMoreAdapter loadMoreAdapter;
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;
    private TextView tv_dczf_num_xf;

    StringBuffer strErr = new StringBuffer();

    /**
     * Binds one list row from a bean whose project is always read, while its tb is read only for
     * type 2 rows.
     */
    private void adapterConvert(ItemViewHolder holder, TaskLzgdBean taskLzgdBean, int position) {
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        View listViewItem = holder.getView(R.id.list_item_layout);

        listViewItem.findViewById(R.id.ly_prj_info);
        ImageView prjImageView = listViewItem.findViewById(R.id.item_task_prj_iv);
        TextView prjTextView = listViewItem.findViewById(R.id.item_task_prj_tv);
        prjImageView.setVisibility(View.GONE);
        prjTextView.setVisibility(View.GONE);

        ImageView numImageView = listViewItem.findViewById(R.id.item_task_num_iv);
        TextView numTextView = listViewItem.findViewById(R.id.item_task_num_tv);
        TaskLzgdPrj prj = taskLzgdBean.getPrj();
        TaskLzgdTb tb = taskLzgdBean.getTb();

        // The row number is one-based, and its digit count picks the text size. Four digits
        // (1000–9999) use 16 and five digits use 13. Shorter numbers and six or more digits use
        // 22, so position 999 shows "1000" at size 16.
        String strPosition = String.valueOf(position + 1);
        if (strPosition.length() == 4) {
            numTextView.setTextSize(16);
        } else if (strPosition.length() == 5) {
            numTextView.setTextSize(13);
        } else {
            numTextView.setTextSize(22);
        }

        numTextView.setText(strPosition);

        TextView taskLeftPrjName = listViewItem.findViewById(R.id.item_task_prj_name_tv);
        TextView taskLeftPrjTime = listViewItem.findViewById(R.id.item_task_prj_time_tv);
        TextView taskLeftPrjArea = listViewItem.findViewById(R.id.item_task_prj_area_tv);
        TextView taskLeftPrjState = listViewItem.findViewById(R.id.item_task_prj_state_tv);
        TextView taskLeftPrjDcState = listViewItem.findViewById(R.id.item_task_prj_dcstate_tv);

        Button delButton = (Button) holder.getView(R.id.btnDelete);

        View lyShare =  holder.getView(R.id.ly_share);
        lyShare.setVisibility(View.GONE);

        taskLeftPrjArea.setVisibility(View.GONE);

        String taskLeftTbbh;
        if (taskLzgdBean.getType() == 2) {
            taskLeftTbbh = StringUtil.getString(tb.getTbbh(), "");
            //地块编号为空且为房屋类型时，显示项目编号
            if(TextUtils.isEmpty(taskLeftTbbh) && "FW".equals(prj.getType()))  {
                taskLeftTbbh = StringUtil.getString(prj.getTbbh(), "");
            }
        } else {
            taskLeftTbbh = StringUtil.getString(prj.getTbbh(), "");
        }
        taskLeftPrjName.setText(taskLeftTbbh);
        taskLeftPrjTime.setText(StringUtil.getString(prj.getFwzl(), ""));

        taskLeftPrjDcState.setVisibility(View.VISIBLE);
        taskLeftPrjState.setText(Gallery.getStrTjState(prj.getTjState()));
        taskLeftPrjDcState.setText(Gallery.getStrDcState(prj.getState()));

        // States 1 and 4 get their own colours, and any other value, including unknown ones, shows
        // red.
        switch (prj.getState()) {
            case 1:
                taskLeftPrjDcState.setTextColor(0xFF2AA300);
                break;
            case 4:
                taskLeftPrjDcState.setTextColor(0xFF4287FF);
                break;
            default:
                taskLeftPrjDcState.setTextColor(0xFFFF5858);
                break;
        }

        // Only tjState 0 is red, and every other value shows green.
        if (prj.getTjState() == 0) {
            taskLeftPrjState.setTextColor(0xFFFF5858);
        } else {
            taskLeftPrjState.setTextColor(0xFF2AA300);
        }
        swipeMenuLayout.setSwipeEnable(true);
        //item点击事件
        listViewItem.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View view) {
                File fBase = new File(SurveyApp.GALLERY_DIR_PATH);
                File fPrj = new File(fBase.getAbsolutePath() + File.separator + prj.getId());
                if (!fPrj.exists()) {
                    fPrj.mkdirs();
                }

                // The project's gallery folder is emptied on every row click. It is created first
                // so the clear always runs on an existing directory.
                FileUtil2.clearDir(fPrj.getAbsolutePath());

                // This layout is hidden before the project detail view is shown.
                hiddenLayout();

                TaskLzgdTb allTbs = new TaskLzgdTb();
                TaskLzgdTb mainTb = new TaskLzgdTb();
                // mainTb is always filled from the project id. allTbs is looked up by the row's
                // own tb only for type 2 rows.
                TaskDao.getInstance(mContext.getApplicationContext())
                        .getTbByPrjId(prj.getId(), mainTb, strErr);
                if (taskLzgdBean.getType() == 2) {
                    TaskDao.getInstance(mContext.getApplicationContext())
                            .getTbById(tb.getId(), allTbs, strErr);
                    // When the row's tb is the main one, the detail view gets only the main tb, as
                    // for project rows.
                    if (allTbs.ismain()) {
                        mUiMgr.getDailyTaskPrjDetail().showLayout(prj, mainTb);
                    } else {
                        mUiMgr.getDailyTaskPrjDetail().showLayout(prj, mainTb, allTbs);
                    }
                } else {
                    mUiMgr.getDailyTaskPrjDetail().showLayout(prj, mainTb);
                }
            }
        });

        //删除按钮点击事件
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before the confirm dialog opens, whatever the answer.
                swipeMenuLayout.closeMenu();
                showConfirmDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onPositiveClick(HighlightMessageDialog dlg) {
                        dlg.dismiss();

                        boolean delOk;
                        // A type 2 row deletes only its tb, while any other row deletes the whole
                        // project. Both pass the project's bizId.
                        if (taskLzgdBean.getType() == 2) {
                            delOk = TaskDao.getInstance(mContext)
                                    .deleteTb(tb.getId(), prj.getBizId(), strErr);
                        } else {
                            delOk = TaskDao.getInstance(mContext)
                                    .deletePrj(prj.getId(), prj.getBizId(), strErr);
                        }

                        if (delOk) {
                            // This removes by the position captured when this row was bound.
                            // notifyDataSetChanged below rebinds every row, so the captured
                            // positions match the shrunk list again.
                            taskLzgdBeans.remove(position);

                            // The three tab counts are queried again from the database after a
                            // delete rather than adjusted locally.
                            tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext())
                                    .getAllTaskCount(strErr) + ")");
                            tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext())
                                    .getVerifyTaskCount(strErr) + ")");
                            tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext())
                                    .getMyTaskCount(strErr) + ")");

                        }

                        //刷新列表
                        if (delOk) {
                            loadMoreAdapter.notifyDataSetChanged();
                            // The other task list is refreshed only while it is in the layout
                            // stack.
                            if(mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                                mUiMgr.getDailyTaskListMgr().refreshData();
                            }
                        } else {
                            // On failure the shared error buffer is shown and the list is left
                            // unchanged.
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }

                    @Override
                    public void onNegativeClick(HighlightMessageDialog dlg) {
                        dlg.dismiss();
                    }
                });
            }
        });

        lyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


}
