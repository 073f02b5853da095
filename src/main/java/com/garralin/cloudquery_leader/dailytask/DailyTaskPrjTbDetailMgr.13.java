package com.garralin.cloudquery_leader.dailytask;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import app.db2.TaskDao;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one task project (taskPrj) and its current plot (gallery). Going back or
 * jumping to another task persists any edits, recomputes task states and broadcasts "task.change".
 */
public class DailyTaskPrjTbDetailMgr extends BaseLayout
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private TaskPrj taskPrj;
    private Gallery gallery;
    /**
     * When false, backBtnClick leaves the screen without checking for or saving changes.
     */
    private boolean isNeedSave;
    /**
     * Only backBtnClick looks at this flag; beforeSnapToTaskSave ignores it.
     */
    private boolean isLzgdFwChange;
    /**
     * Collects errors from the media-count queries; nothing here reads it back.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Shared by every save call below; its text is what the failure toasts show.
     */
    private StringBuffer error = new StringBuffer();

    private BasePhotoFragment photoFragment;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;

    private AudioRecordButton audioRecordBt;

    private boolean plotAreaChange;//是否地块图形变化


    /**
     * Media of the current gallery held in memory. For bizId "-7", an empty list makes the state
     * come from stored counts instead.
     */
    private List<Media> medias = new ArrayList<Media>();
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();


    private View view_fg_fz;
    private View view_fz_back;

    @Override
    public void backBtnClick() {
        // Hide the soft keyboard first, so it does not stay over the next screen.
        InputMethodManager imm = ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘

        // An open overlay takes the back press. Its own back view is clicked to close it, and
        // nothing is saved.
        if (view_fg_fz.getVisibility() == View.VISIBLE)
            view_fz_back.callOnClick();
        else {
            if (isNeedSave) {

                // Saving starts only if a fragment reports an edit, the plot shape changed or the
                // lzgd ranges changed. Otherwise this falls through to viewBack.
                if (jbxxFragment.checkChange() || photoFragment.checkChange()
                        || situationFragment.checkChange() || plotAreaChange || isLzgdFwChange) {

                    jbxxFragment.save(taskPrj);
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (taskPrj instanceof TaskLzgdPrj && situationFragment instanceof LZGDWyxxFragment)
                            ((TaskLzgdPrj) taskPrj).setResult(String.valueOf(((LZGDWyxxFragment) situationFragment).getResult()));

                        // With no in-memory media, the state uses the sum of stored media over all
                        // lzgdTbList entries. For example, counts 2, 0 and 1 give mediaNum 3.
                        if (medias.size() > 0) {
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                        } else {
                            int mediaNum = 0;
                            List<TaskLzgdTb> taskLzgdTbList = lzgdTbList;
                            for (TaskLzgdTb g : taskLzgdTbList) {
                                mediaNum += TaskDao.getInstance(mContext).getMediaCountByGalleryId2(g.getId(), strErr);
                            }
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaNum);
                        }

                    } else if ("7".equals(taskPrj.getBizId())) {

                        if (taskPrj instanceof TaskJflzPrj && situationFragment instanceof JFLZWyxxFragment)
                            ((TaskJflzPrj) taskPrj).setResult(String.valueOf(((JFLZWyxxFragment) situationFragment).getResult()));

                        // For bizId "7" the project is cast to TaskJflzPrj here, so it must be
                        // one. With sffz == 1 the project state is built from all its ranges
                        // rather than from the single gallery.
                        if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                            taskPrj.setState(1);
                            int bccCount = 0x00;
                            int yjsCount = 0x00;
                            int bhdtjCount = 0x00;
                            // No ranges means the project is unsurveyed and unsubmitted: state 0
                            // and tjState 0.
                            if (CollectionUtil.isEmpty(jflzFwList)) {
                                taskPrj.setState(0);
                                taskPrj.setTjState(0);
                            } else {
                                for (TaskJflzFw g : jflzFwList) {
                                    // Each range's own state is recomputed from its stored media
                                    // count before it is tallied.
                                    int mediaCount = TaskDao.getInstance(mContext).getMediaCountByGalleryId2(g.getId(), strErr);
                                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(g, taskPrj, mediaCount);
                                    if (g.getTaskState() == 0)
                                        taskPrj.setState(0);
                                    if (g.getTaskState() == 0) {
                                        bccCount++;
                                    } else if (g.getTaskState() == 2) {
                                        yjsCount++;
                                    } else if (g.getTaskState() == 5) {
                                        bhdtjCount++;
                                    }
                                    // Priority after the loop: any range at 0 gives 0, else any at
                                    // 2 gives 2, else any at 5 gives 5, else the initial 1 stays.
                                    // For example, states {5, 2} give 2, {5, 1} give 5 and {1, 1}
                                    // give 1. tjState is not touched on this path.
                                    if (bccCount > 0) {
                                        taskPrj.setState(0);
                                    } else if (yjsCount > 0) {
                                        taskPrj.setState(2);
                                    } else if (bhdtjCount > 0) {
                                        taskPrj.setState(5);
                                    }
                                }
                            }
                        } else {
                            // Without sffz, the project simply mirrors the single gallery's state
                            // and tjState.
                            situationFragment.save(gallery);
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                            taskPrj.setState(gallery.getTaskState());
                            taskPrj.setTjState(gallery.getTjState());
                        }

                    }

                    // The project is saved by its runtime type. For TaskXcJgPrj only bizId "3" and
                    // "4" write anything; any other bizId leaves flag true. A failed project save
                    // only shows a toast, and the gallery is still saved below.
                    boolean flag = true;
                    if (taskPrj instanceof TaskXcJgPrj) {
                        //判断需要更新的类型
                        if (taskPrj.getBizId().equals("3"))
                            flag = TaskDao.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error);

                        else if (taskPrj.getBizId().equals("4"))
                            flag = TaskDao.getInstance(mContext).saveXmjgPrj((TaskXcJgPrj) taskPrj, error);

                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskWjbsPrj) {

                        flag = TaskDao.getInstance(mContext).saveWjbsPrj((TaskWjbsPrj) taskPrj, error);

                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskXfjbPrj) {
                        flag = TaskDao.getInstance(mContext).insertXfjbPrj((TaskXfjbPrj) taskPrj, error);
                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskDczfPrj) {
                        taskPrj.setMyTask(true);
                        flag = TaskDao.getInstance(mContext).saveDczfPrj((TaskDczfPrj) taskPrj, true, error);
                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskLzgdPrj) {
                        flag = TaskDao.getInstance(mContext).saveLzgdPrj((TaskLzgdPrj) taskPrj, true, error);
                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (taskPrj instanceof TaskJflzPrj) {
                        flag = TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error);
                        if (!flag) {
                            Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    //保存之后需要更新原始数据
                    jbxxFragment.setOriginPrj(taskPrj);

                    // Runs for every bizId, so the sffz != 1 path of bizId "7" writes the
                    // situation fields into gallery a second time.
                    situationFragment.save(gallery);

                    // The gallery state is recomputed after the situation fields are written into
                    // it, and before the gallery is stored.
                    if ("-7".equals(taskPrj.getBizId())) {

                        if (medias.size() > 0) {
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                        } else {
                            int mediaNum = 0;
                            List<TaskLzgdTb> taskLzgdTbList = lzgdTbList;
                            for (TaskLzgdTb g : taskLzgdTbList) {
                                mediaNum += TaskDao.getInstance(mContext).getMediaCountByGalleryId2(g.getId(), strErr);
                            }
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaNum);
                        }

                    } else {
                        com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    }


                    // Reset so the gallery result does not inherit the project save result.
                    flag = true;
                    if (gallery instanceof TaskXcJgTb) {
                        //判断需要更新的类型
                        if (taskPrj.getBizId().equals("3"))
                            flag = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);

                        else if (taskPrj.getBizId().equals("4"))
                            flag = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);

                    } else if (gallery instanceof TaskWjbsTb) {
                        flag = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
                    } else if (gallery instanceof TaskXfjbTb) {
                        flag = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
                    } else if (gallery instanceof TaskDczfTb) {
                        flag = TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) gallery, true, error);
                    } else if (gallery instanceof TaskLzgdTb) {
                        flag = TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery, true, error);
                    } else if (gallery instanceof TaskJflzFw) {
                        flag = TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error);
                    } else {
                        flag = TaskDao.getInstance(mContext).saveAppTask(gallery, error);
                    }

                    // If the gallery save fails, the timestamp update, the state change and the
                    // broadcast are all skipped.
                    if (!flag) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        //修改最后一次修改时间
                        flag = TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                        // A failed timestamp update is only logged. It does not stop the rest of
                        // the save.
                        if (!flag) {
                            Log.e("haha", "backBtnClick: " + error);
                        }

                        // Editing a submitted plot (state 2) moves it back to state 3. The
                        // in-memory state changes only if the database update succeeded.
                        if (gallery.getTaskState() == 2) {
                            // 已提交--》已保存
                            flag = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                            if (!flag) {
                                Log.e("haha", "修改图斑调查状态失败: " + error);
                            } else {
                                gallery.setTaskState(3);
                            }
                        }

                        //通知任务信息已变化
                        Intent intent = new Intent("task.change");
                        // Receivers get a one-element list with the task type name. It is an empty
                        // string when no TaskBiz is found for the bizId.
                        ArrayList<String> taskTypes = new ArrayList<>();
                        TaskBiz taskBiz = TaskDao.getInstance(mContext).getTaskBiz(taskPrj.getBizId(), error);
                        String taskType = "";
                        if (taskBiz != null) {
                            taskType = taskBiz.getName();
                        }
                        taskTypes.add(taskType);
                        intent.putStringArrayListExtra("taskTypes", taskTypes);
                        mContext.sendBroadcast(intent);
                    }

                    // The just-saved values become the new baselines, so the next checkChange
                    // compares against them.
                    situationFragment.setOrginGallery(gallery);

                    photoFragment.resetChange();

                    //刷新列表
                    refreshListDatas();

                    // A TaskDczfTb in state 1 or 4 asks whether to submit now. The early return
                    // leaves navigation to the dialog: "later" calls viewBack, while "now" uploads
                    // and does not call viewBack here.
                    if ((gallery instanceof TaskDczfTb) && ((gallery.getTaskState() == 1) || gallery.getTaskState() == 4)) {
                        //提示：是否马上提交
                        final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null,
                                "该图斑已调查完毕，是否马上提交？", 2);
                        dialog.setButtonTexts("稍后提交","马上提交");
                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onPositiveClick(HighlightMessageDialog messageDialog) {
                                dialog.dismiss();
                                uploadData(2, false);
                            }

                            @Override
                            public void onNegativeClick(HighlightMessageDialog messageDialog) {
                                dialog.dismiss();
                                viewBack();
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.91, 0.24);
                        return;
                    }
                }
            }
            // Reached when there was nothing to save, saving was not needed, or the save ended
            // without the submit prompt.
            viewBack();

        }
    }


    /**
     * 跳转前暂存当前修改
     */
    public void beforeSnapToTaskSave() {
        // Same save sequence as backBtnClick but narrower. It skips the isNeedSave and overlay
        // checks, ignores isLzgdFwChange, has no bizId "-7"/"7" handling, always uses the
        // in-memory medias, and neither refreshes the list nor prompts or leaves the screen.
        if (jbxxFragment.checkChange() || photoFragment.checkChange()
                || situationFragment.checkChange() || plotAreaChange) {
            jbxxFragment.save(taskPrj);
            boolean flag = true;
            if (taskPrj instanceof TaskXcJgPrj) {
                if (taskPrj.getBizId().equals("3"))
                    flag = TaskDao.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error);
                else if (taskPrj.getBizId().equals("4"))
                    flag = TaskDao.getInstance(mContext).saveXmjgPrj((TaskXcJgPrj) taskPrj, error);

                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskWjbsPrj) {

                flag = TaskDao.getInstance(mContext).saveWjbsPrj((TaskWjbsPrj) taskPrj, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskXfjbPrj) {
                flag = TaskDao.getInstance(mContext).insertXfjbPrj((TaskXfjbPrj) taskPrj, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskDczfPrj) {
                taskPrj.setMyTask(true);
                flag = TaskDao.getInstance(mContext).saveDczfPrj((TaskDczfPrj) taskPrj, true, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskLzgdPrj) {
                flag = TaskDao.getInstance(mContext).saveLzgdPrj((TaskLzgdPrj) taskPrj, true, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskJflzPrj) {
                flag = TaskDao.getInstance(mContext).saveJflzPrj((TaskJflzPrj) taskPrj, true, error);
                if (!flag) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            //保存之后需要更新原始数据
            jbxxFragment.setOriginPrj(taskPrj);
            // Written after the project save, so the state check below sees both the project and
            // the situation edits.
            situationFragment.save(gallery);

            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);


            // Reset so the gallery result does not inherit the project save result.
            flag = true;
            if (gallery instanceof TaskXcJgTb) {
                //判断需要更新的类型
                if (taskPrj.getBizId().equals("3"))
                    flag = TaskDao.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                else if (taskPrj.getBizId().equals("4"))
                    flag = TaskDao.getInstance(mContext).saveXmjgTb((TaskXcJgTb) gallery, error);
            } else if (gallery instanceof TaskWjbsTb) {
                flag = TaskDao.getInstance(mContext).saveWjbsTb((TaskWjbsTb) gallery, error);
            } else if (gallery instanceof TaskXfjbTb) {
                flag = TaskDao.getInstance(mContext).saveXfjbTb((TaskXfjbTb) gallery, error);
            } else if (gallery instanceof TaskDczfTb) {
                flag = TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) gallery, true, error);
            } else if (gallery instanceof TaskLzgdTb) {
                flag = TaskDao.getInstance(mContext).insertLzgdTb((TaskLzgdTb) gallery, true, error);
            } else if (gallery instanceof TaskJflzFw) {
                flag = TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) gallery, true, error);
            } else {
                flag = TaskDao.getInstance(mContext).saveAppTask(gallery, error);

            }

            // If the gallery save fails, the timestamp update, the state change and the broadcast
            // are all skipped.
            if (!flag) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            } else {
                //修改最后一次修改时间
                flag = TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                if (!flag) {
                    Log.e("haha", "backBtnClick: " + error);
                }

                // Editing a submitted plot (state 2) moves it back to state 3, in memory only once
                // the database update succeeded.
                if (gallery.getTaskState() == 2) {
                    // 已提交--》已保存
                    flag = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                    if (!flag) {
                        Log.e("haha", "修改图斑调查状态失败: " + error);
                    } else {
                        gallery.setTaskState(3);
                    }
                }
                //通知任务信息已变化
                Intent intent = new Intent("task.change");
                ArrayList<String> taskTypes = new ArrayList<>();
                TaskBiz taskBiz = TaskDao.getInstance(mContext).getTaskBiz(taskPrj.getBizId(), error);
                String taskType = "";
                if (taskBiz != null) {
                    taskType = taskBiz.getName();
                }
                taskTypes.add(taskType);
                intent.putStringArrayListExtra("taskTypes", taskTypes);
                mContext.sendBroadcast(intent);
            }

            // The saved values become the baselines for the next checkChange.
            situationFragment.setOrginGallery(gallery);

            photoFragment.resetChange();

        }
    }

    /**
     * Tied to the RECORD_AUDIO permission with request code 12.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void checkAudioRecordPermission() {
        // The button's flag is only ever turned on here, never off.
        if (!audioRecordBt.hasRecordPermission())
            audioRecordBt.setHasRecordPromission(true);
    }


}
