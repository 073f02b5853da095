/*
 * Mutable set of list filter choices: a name sort order, a time sort order, a user type filter and
 * three boolean flags. They start as ascending sorts, SHARE_ALL and false, and every setter stores
 * its value unchecked.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import com.garralin.cloudquery_leader.app.SortType;

public class CloudFilterBean {

    /**
     * Initial value of userType; setUserType does not limit values to this or to any other range.
     */
    public static final int SHARE_ALL = -1;

    // 排序
    private SortType nameSort = SortType.Asc;

    // 排序
    private SortType timeSort = SortType.Asc;

    // 分享用户
    private int userType = SHARE_ALL;

    private boolean isNonw = false;

    // 收藏
    private boolean isSaved = false;

    // 取消
    private boolean isCaceled = false;



    public SortType getNameSort() {
        return nameSort;
    }

    public SortType getTimeSort() {
        return timeSort;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isCaceled() {
        return isCaceled;
    }

    public boolean isNonw() {
        return isNonw;
    }

    public boolean isSaved() {
        return isSaved;
    }


    public void setCaceled(boolean caceled) {
        isCaceled = caceled;
    }

    public void setNameSort(SortType nameSort) {
        this.nameSort = nameSort;
    }

    public void setNonw(boolean nonw) {
        isNonw = nonw;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public void setTimeSort(SortType timeSort) {
        this.timeSort = timeSort;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
