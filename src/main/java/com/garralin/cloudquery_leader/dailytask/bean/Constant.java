/*
 * Holds a broadcast action name and static checks for task records. checkJflzInfo and
 * checkJflzInfo2 decide whether a TaskJflzFw record has its required fields filled. The first
 * checks every required field for the record's jslx type; the second checks only the basic name
 * field. The two checkTaskTbStateAfterInfoChange overloads recompute the submit state and task
 * state in place after a record's information changes, choosing a branch by the Gallery's bizid,
 * and return whether a state changed. They differ only in how the presence of images is judged:
 * from a count, or from a media list. The "7" branch calls checkJflzInfo2, so that basic check
 * decides whether a record may become normal.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class Constant {
    /**
     * Action string for the task-uploaded broadcast.
     */
    public static final String BROADCAST_TASK_UPLOADED = "task.uploaded";

    /**
     * Returns true straight away when the project's mpjg is 2, skipping every field check.
     * Otherwise it returns false at the first unfilled field; an empty string, the string "0" in a
     * choice field, or 0 in an int field all count as unfilled. Types jslx 1, 2 and 3 each have
     * their own required set, and any other jslx fails. After that, every type must also pass the
     * tdqdfs land block. Example: jslx 2 with all its own fields set but an empty tdqdfs returns
     * false.
     */
    public static boolean checkJflzInfo(TaskJflzPrj prj, TaskJflzFw jflzFw) {
        if(prj.getMpjg() == 2 ){
            return true;
        }
        switch (jflzFw.getJslx()){
            // For jslx 1, fwxs "1" requires the natural-person fields and "2" requires the
            // legal-person fields. Any other non-empty fwxs skips both sets and goes straight to
            // the jfyy and sfcz checks.
            case 1:
                if(TextUtils.isEmpty(jflzFw.getFwxs())){
                    return false;
                }
                if(jflzFw.getFwxs().equals(String.valueOf(1))){
                    // 自然人
                    if(TextUtils.isEmpty(jflzFw.getGrxm())){
                        return false;
                    }
                    if(TextUtils.isEmpty(jflzFw.getGrsfzh())){
                        return false;
                    }
                    if(TextUtils.isEmpty(jflzFw.getJszt_zzmm()) || "0".equals(jflzFw.getJszt_zzmm())){
                        return false;
                    }
                    if(jflzFw.getJszt_sfbccm() == 0){
                        return false;
                    }
                    // An sffhyhyzzc of "1" also needs yhdzyy set. Any other non-empty value except
                    // "0" passes without yhdzyy.
                    if(TextUtils.isEmpty(jflzFw.getSffhyhyzzc()) || "0".equals(jflzFw.getSffhyhyzzc())){
                        return false;
                    }else if("1".equals(jflzFw.getSffhyhyzzc())){
                        if(jflzFw.getYhdzyy() == 0){
                            return false;
                        }
                    }
                }else if(jflzFw.getFwxs().equals(String.valueOf(2))) {
                    // 法人
                    if(TextUtils.isEmpty(jflzFw.getDwmc())){
                        return false;
                    }

                    if(TextUtils.isEmpty(jflzFw.getXmmc())){
                        return false;
                    }
                }
                // jfyy and sfcz are required for every fwxs value of jslx 1.
                if(TextUtils.isEmpty(jflzFw.getJfyy())|| "0".equals(jflzFw.getJfyy())){
                    return false;
                }

                if(TextUtils.isEmpty(jflzFw.getSfcz())|| "0".equals(jflzFw.getSfcz())){
                    return false;
                }
                break;
            // jslx 2 needs xmmc, a chosen fwlb, jsztmc, a chosen jszt_xz, sffpxm and sfsjbmymqyq.
            case 2:
                if(TextUtils.isEmpty(jflzFw.getXmmc())){
                    return false;
                }
                if(TextUtils.isEmpty(jflzFw.getFwlb()) || "0".equals(jflzFw.getFwlb())){
                    return false;
                }
                if(TextUtils.isEmpty(jflzFw.getJsztmc())){
                    return false;
                }

                if(TextUtils.isEmpty(jflzFw.getJszt_xz()) || "0".equals(jflzFw.getJszt_xz())){
                    return false;
                }

                if(jflzFw.getSffpxm() == 0){
                    return false;
                }
                if(jflzFw.getSfsjbmymqyq() == 0){
                    return false;
                }else if(jflzFw.getSfsjbmymqyq() == 2){
                    if(StringUtil.getInt(jflzFw.getBmmc(), 0) == 0){
                        return false;
                    }
                }
                if(jflzFw.getJslx() == 2){
                    if(TextUtils.isEmpty(jflzFw.getLyqk()) || "0".equals(jflzFw.getLyqk())){
                        return false;
                    }
                }else{
                    if(jflzFw.getYbcncpdscxg() == 0){
                        return false;
                    }
                }
                break;
            // jslx 3 repeats the jslx 2 checks but requires ybcncpdscxg, not lyqk.
            case 3:
                if(TextUtils.isEmpty(jflzFw.getXmmc())){
                    return false;
                }
                if(TextUtils.isEmpty(jflzFw.getFwlb()) || "0".equals(jflzFw.getFwlb())){
                    return false;
                }
                if(TextUtils.isEmpty(jflzFw.getJsztmc())){
                    return false;
                }

                if(TextUtils.isEmpty(jflzFw.getJszt_xz()) || "0".equals(jflzFw.getJszt_xz())){
                    return false;
                }

                if(jflzFw.getSffpxm() == 0){
                    return false;
                }
                if(jflzFw.getSfsjbmymqyq() == 0){
                    return false;
                }else if(jflzFw.getSfsjbmymqyq() == 2){
                    if(StringUtil.getInt(jflzFw.getBmmc(), 0) == 0){
                        return false;
                    }
                }
                if(jflzFw.getYbcncpdscxg() == 0){
                    return false;
                }
                break;
            // Any jslx outside 1 to 3 counts as incomplete.
            default:
                return false;
        }

        // The land block applies to all three types, and an empty tdqdfs returns false through the
        // else branch. Once tdqdfs is present, a "0" still fails, as does any missing start time,
        // type, plan, use or fine field.
        if (!TextUtils.isEmpty(jflzFw.getTdqdfs())) {
            if("0".equals(jflzFw.getTdqdfs())){
                return false;
            }

            if(TextUtils.isEmpty(jflzFw.getKgsj())){
                return false;
            }

            if(jflzFw.getZygdlx() == 0){
                return false;
            }

            if(TextUtils.isEmpty(jflzFw.getFhcxghqk()) || "0".equals(jflzFw.getFhcxghqk())){
                return false;
            }

            if(TextUtils.isEmpty(jflzFw.getFhtdlyztghqk()) || "0".equals(jflzFw.getFhtdlyztghqk())){
                return false;
            }

            if(jflzFw.getYdsxqk() == 0) {
                return false;
            }

            if(jflzFw.getMyhfhgydsxyy() == 0){
                return false;
            }

            if(jflzFw.getSfbxzcf() == 0){
                return false;
            }

            // Both areas, qztdmj and zygdmj, must be strictly greater than zero; zero or a
            // negative value fails.
            if(!(jflzFw.getQztdmj() > 0)){
                return false;
            }

            if(!(jflzFw.getZygdmj() > 0)){
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    /**
     * 仅校验基础必填项（项目名称或个人姓名）是否已填写
     */
    public  static boolean checkJflzInfo2(TaskJflzPrj prj, TaskJflzFw jflzFw) {
        // Uses the same mpjg 2 shortcut as checkJflzInfo. For jslx 1, fwxs "1" needs grxm and fwxs
        // "2" needs xmmc. Any other non-empty fwxs passes with no name check, while an empty fwxs
        // fails. For jslx 2 and 3 only xmmc is needed.
        if(prj.getMpjg() == 2 ){
            return true;
        }
        switch (jflzFw.getJslx()){
            case 1:
                if(TextUtils.isEmpty(jflzFw.getFwxs())){
                    return false;
                }
                if(jflzFw.getFwxs().equals(String.valueOf(1))){
                    // 自然人
                    if(TextUtils.isEmpty(jflzFw.getGrxm())){
                        return false;
                    }
                }else if(jflzFw.getFwxs().equals(String.valueOf(2))) {
                    // 法人
                    if(TextUtils.isEmpty(jflzFw.getXmmc())){
                        return false;
                    }
                }
                break;
            case 2:
            case 3:
                if(TextUtils.isEmpty(jflzFw.getXmmc())){
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Mutates prj and/or task and returns true when a state really changed. Images count as
     * present when fileCount is above 0 or, failing that, when droneState is non-zero. Example:
     * for bizid "6" with tjState 0, taskState 0, a shape and an address set, fileCount 0 and
     * droneState 1, the image test is !(true && false), which is true. So taskState becomes 1 and
     * the method returns true. Any exception, for example a ClassCastException when bizid "6"
     * arrives with a task that is not a TaskDczfPrj, is logged, and the value computed so far is
     * returned.
     */
    public static boolean checkTaskTbStateAfterInfoChange(Gallery prj, TaskPrj task , int fileCount){
        boolean stateChange = false;
        try{
            // bizid "6" reads and writes the Gallery's own tjState and taskState. It also requires
            // an address on the TaskDczfPrj cast of task.
            if("6".equals(prj.getBizid())){
                // 调查走访
                if(prj.getTjState() == 0){
                    // 未提交
                    if(prj.getTaskState() == 0 || prj.getTaskState() == 1){
                        // 初始化 或 正常 ，校验是否有坐标 和影像图 有则正常、否则暂停
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !TextUtils.isEmpty(((TaskDczfPrj)task).getAddress())
                                && !((fileCount <= 0) && (prj.getDroneState() == 0))) {
                            // Reached when shape or shape1 is non-empty, the address is set, and
                            // images are present. stateChange is true only when the state actually
                            // switches to 1.
                            stateChange = prj.getTaskState() != 1;
                            prj.setTaskState(1);
                        }else{
                            stateChange = prj.getTaskState() != 0;
                            prj.setTaskState(0);
                        }
                    }else if(prj.getTaskState() == 4){
                        // State 4 is kept and no change is reported; states 2, 3 and any others
                        // are left untouched.
                        prj.setTaskState(4);
                    }
                }else if(prj.getTjState() == 2){
                    // 已退回
                    stateChange = true;
                    // Both tjState 2 and any other non-zero tjState reset the record to
                    // unsubmitted with taskState 4, and always report a change.
                    prj.setTjState(0);
                    prj.setTaskState(4);
                }else if(prj.getTjState() != 0){
                    stateChange = true;
                    prj.setTjState(0);
                    prj.setTaskState(4);
                }
            }else if("-7".equals(prj.getBizid())){
                // bizid "-7" judges and updates the TaskPrj's tjState, state and droneState, and
                // uses only the Gallery's shapes. Afterwards it copies both states onto prj so the
                // two stay equal.
                if(task.getTjState() == 0){
                    // 未提交
                    if(task.getState() == 0 || task.getState() == 1){
                        // 初始化 或 正常 ，校验是否有坐标 和影像图 有则正常、否则暂停
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !((fileCount <= 0) && (task.getDroneState() == 0))) {
                            stateChange = task.getState() != 1;
                            task.setState(1);
                        }else{
                            stateChange = task.getState() != 0;
                            task.setState(0);
                        }
                    }else if(task.getState() == 4){
                        task.setState(4);
                    }
                }else if(task.getTjState() == 2){
                    // 已退回
                    stateChange = true;
                    task.setTjState(0);
                    task.setState(4);
                }else if(task.getTjState() != 0){
                    stateChange = true;
                    task.setTjState(0);
                    task.setState(4);
                }
                // 图斑状态与任务保持一致
                prj.setTjState(task.getTjState());
                prj.setTaskState(task.getState());
            }else if("7".equals(prj.getBizid())){
                // The flag stays false unless task is a TaskJflzPrj and prj is a TaskJflzFw, so a
                // mismatched pair can never be set to state 1.
                boolean jfflzTbAble = false;

                if(task instanceof TaskJflzPrj && prj instanceof TaskJflzFw){
                    jfflzTbAble = checkJflzInfo2((TaskJflzPrj)task,(TaskJflzFw) prj);
                }
                if(prj.getTjState() == 0){
                    // 未提交
                    if(prj.getTaskState() == 0 || prj.getTaskState() == 1){
                        // 初始化 或 正常 ，校验是否有坐标 和影像图 有则正常、否则暂停
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !((fileCount <= 0) && (prj.getDroneState() == 0))
                                && jfflzTbAble) {
                            stateChange = prj.getTaskState() != 1;
                            prj.setTaskState(1);
                        }else{
                            stateChange = prj.getTaskState() != 0;
                            prj.setTaskState(0);
                        }
                    }else if(prj.getTaskState() == 4){
                        // In state 4, failing the basic field check drops the state to 0 and
                        // reports a change; passing keeps 4 and reports nothing.
                        if(!jfflzTbAble){
                            stateChange = true;
                            prj.setTaskState(0);
                        }else {
                            prj.setTaskState(4);
                        }
                    }
                }else if(prj.getTjState() == 2){
                    // 已退回
                    stateChange = true;
                    // For a returned record, the state after reset depends on the basic check: 4
                    // if it passes, otherwise 0. In this branch, tjState values other than 0 and 2
                    // leave both states as they are.
                    prj.setTjState(0);
                    if(!jfflzTbAble){
                        prj.setTaskState(0);
                    }else {
                        prj.setTaskState(4);
                    }
                }
            }else {
                // For every other bizid, tjState is not consulted. A state of 2 or 3 becomes 3,
                // which counts as a change only when it was 2.
                if(prj.getTaskState() == 2 || prj.getTaskState() == 3){
                    stateChange = prj.getTaskState() != 3;
                    prj.setTaskState(3);
                }else {
                    // bizid "5" also needs xzqdm on the TaskXfjbPrj cast of task before the state
                    // can become 1.
                    if("5".equals(prj.getBizid())){
                        // 还需校验行政区代码
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !TextUtils.isEmpty(((TaskXfjbPrj)task).getXzqdm())
                                && !((fileCount <= 0)
                                && (prj.getDroneState() == 0))) {
                            stateChange = prj.getTaskState() != 1;
                            prj.setTaskState(1);
                        }else{
                            stateChange = prj.getTaskState() != 0;
                            prj.setTaskState(0);
                        }
                    }else{
                        // Any remaining bizid needs only a shape and images to become 1; otherwise
                        // it goes to 0.
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !((fileCount <= 0)
                                && (prj.getDroneState() == 0))) {
                            stateChange = prj.getTaskState() != 1;
                            prj.setTaskState(1);
                        }else{
                            // 若图斑范围为空，或无人机图、实时拍摄影像图都为空，则任务切到暂停
                            stateChange = prj.getTaskState() != 0;
                            prj.setTaskState(0);
                        }
                    }
                }
            }
        }catch (Exception e){
            // A failure partway through leaves any state already set on prj or task in place.
            e.printStackTrace();
            Log.e("haha","checkTaskTbStateAfterInfoChange error: " + e.getMessage());
        }
        // True only when a branch above recorded a change; false after an exception raised before
        // any assignment.
        return stateChange;
    }

    /**
     * Makes the same decisions as the fileCount overload, but images count as present when
     * mediaList is non-null and non-empty. A null list is treated like an empty one, so the drone
     * state then decides.
     */
    public static boolean checkTaskTbStateAfterInfoChange(Gallery prj, TaskPrj task , List<Media> mediaList){
        boolean stateChange = false;
        try{
            // bizid "6" applies the same address, shape and image test to the Gallery's own states
            // as the other overload does.
            if("6".equals(prj.getBizid())){
                // 调查走访
                if(prj.getTjState() == 0){
                    // 未提交
                    if(prj.getTaskState() == 0 || prj.getTaskState() == 1){
                        // 初始化 或 正常 ，校验是否有坐标 和影像图 有则正常、否则暂停
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !TextUtils.isEmpty(((TaskDczfPrj)task).getAddress())
                                && !((mediaList == null || mediaList.size() <= 0) && (prj.getDroneState() == 0))) {
                            stateChange = prj.getTaskState() != 1;
                            prj.setTaskState(1);
                        }else{
                            stateChange = prj.getTaskState() != 0;
                            prj.setTaskState(0);
                        }
                    }else if(prj.getTaskState() == 4){
                        prj.setTaskState(4);
                    }
                }else if(prj.getTjState() == 2){
                    // 已退回
                    stateChange = true;
                    prj.setTjState(0);
                    prj.setTaskState(4);
                }else if(prj.getTjState() != 0){
                    stateChange = true;
                    prj.setTjState(0);
                    prj.setTaskState(4);
                }
            }else if("-7".equals(prj.getBizid())){
                // bizid "-7" again works on the task's states and then mirrors them onto prj.
                if(task.getTjState() == 0){
                    // 未提交
                    if(task.getState() == 0 || task.getState() == 1){
                        // 初始化 或 正常 ，校验是否有坐标 和影像图 有则正常、否则暂停
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !((mediaList == null || mediaList.size() <= 0) && (task.getDroneState() == 0))) {
                            stateChange = task.getState() != 1;
                            task.setState(1);
                        }else{
                            stateChange = task.getState() != 0;
                            task.setState(0);
                        }
                    }else if(task.getState() == 4){
                        task.setState(4);
                    }
                }else if(task.getTjState() == 2){
                    // 已退回
                    stateChange = true;
                    task.setTjState(0);
                    task.setState(4);
                }else if(task.getTjState() != 0){
                    stateChange = true;
                    task.setTjState(0);
                    task.setState(4);
                }
                // 图斑状态与任务保持一致
                prj.setTjState(task.getTjState());
                prj.setTaskState(task.getState());
            }else if("7".equals(prj.getBizid())){
                // As in the count overload, a prj and task pair that is not TaskJflzFw and
                // TaskJflzPrj keeps the basic check false.
                boolean jfflzTbAble = false;

                if(task instanceof TaskJflzPrj && prj instanceof TaskJflzFw){
                    jfflzTbAble = checkJflzInfo2((TaskJflzPrj)task,(TaskJflzFw) prj);
                }
                if(prj.getTjState() == 0){
                    // 未提交
                    if(prj.getTaskState() == 0 || prj.getTaskState() == 1){
                        // 初始化 或 正常 ，校验是否有坐标 和影像图 有则正常、否则暂停
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !((mediaList == null || mediaList.size() <= 0) && (prj.getDroneState() == 0))
                                && jfflzTbAble) {
                            stateChange = prj.getTaskState() != 1;
                            prj.setTaskState(1);
                        }else{
                            stateChange = prj.getTaskState() != 0;
                            prj.setTaskState(0);
                        }
                    }else if(prj.getTaskState() == 4){
                        if(!jfflzTbAble){
                            stateChange = true;
                            prj.setTaskState(0);
                        }else {
                            prj.setTaskState(4);
                        }
                    }
                }else if(prj.getTjState() == 2){
                    // 已退回
                    stateChange = true;
                    prj.setTjState(0);
                    if(!jfflzTbAble){
                        prj.setTaskState(0);
                    }else {
                        prj.setTaskState(4);
                    }
                }
            }else {
                // States 2 and 3 settle on 3 before any shape or media test is made.
                if(prj.getTaskState() == 2 || prj.getTaskState() == 3){
                    stateChange = prj.getTaskState() != 3;
                    prj.setTaskState(3);
                }else {
                    if("5".equals(prj.getBizid())){
                        // 还需校验行政区代码
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !TextUtils.isEmpty(((TaskXfjbPrj)task).getXzqdm())
                                && !((mediaList == null || mediaList.size() <= 0)
                                && (prj.getDroneState() == 0))) {
                            stateChange = prj.getTaskState() != 1;
                            prj.setTaskState(1);
                        }else{
                            stateChange = prj.getTaskState() != 0;
                            prj.setTaskState(0);
                        }
                    }else{
                        if(!(TextUtils.isEmpty(prj.getShape()) && TextUtils.isEmpty(prj.getShape1()))
                                && !((mediaList == null || mediaList.size() <= 0)
                                && (prj.getDroneState() == 0))) {
                            stateChange = prj.getTaskState() != 1;
                            prj.setTaskState(1);
                        }else{
                            // 若图斑范围为空，或无人机图、实时拍摄影像图都为空，则任务切到暂停
                            stateChange = prj.getTaskState() != 0;
                            prj.setTaskState(0);
                        }
                    }
                }
            }
        }catch (Exception e){
            // Exceptions are swallowed here as well; the caller sees only the boolean.
            e.printStackTrace();
            Log.e("haha","checkTaskTbStateAfterInfoChange error: " + e.getMessage());
        }
        return stateChange;
    }
}
