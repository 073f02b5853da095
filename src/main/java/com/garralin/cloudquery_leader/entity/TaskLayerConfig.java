/*
 * Drawing settings for one task layer: the task's identity, a selection flag and int codes for
 * colour, labelling and xsxg, plus named constants for those codes.
 */
package com.garralin.cloudquery_leader.entity;

public class TaskLayerConfig {

    //绘制颜色
    public static final int COLOR_1 = 1001;
    public static final int COLOR_2 = 1002;
    public static final int COLOR_3 = 1003;
    public static final int COLOR_4 = 1004;
    public static final int COLOR_5 = 1005;

    /**
     * These constants reuse 1001 and up, the same numbers as COLOR_1 onward, so a bare int cannot
     * show which group it came from.
     */
    public static final int TS = 1001;
    public static final int BTS = 1002;

    /**
     * BZ, BBZ and BTM also start at 1001, so BTM equals COLOR_3.
     */
    public static final int BZ = 1001;
    public static final int BBZ = 1002;
    public static final int BTM = 1003;


    private int taskType;//任务类型
    private String taskId;
    private String taskName;
    //是否选择
    private boolean isSelect;

    /**
     * color and isBz are plain ints, and the setters accept any value, not only the constants
     * above.
     */
    private int color;//图斑颜色
    private int isBz;//是否标注
    private int xsxg;

    public int getColor() {
        return color;
    }

    public int getIsBz() {
        return isBz;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getXsxg() {
        return xsxg;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIsBz(int isBz) {
        this.isBz = isBz;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setXsxg(int xsxg) {
        this.xsxg = xsxg;
    }
}
