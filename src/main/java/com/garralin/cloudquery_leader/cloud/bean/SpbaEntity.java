/*
 * Approval record for a block in a task, with project fields and an approval time kept as text.
 * Its own mjSortType starts at Desc.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.app.SortType;

public class SpbaEntity {
    public String cloudId = "";
    public String blockBh = "";
    public double approvalMj;
    public String licenseNumber = "";
    public String projectName = "";
    public String projectNumber = "";
    public String projectType = "";
    public String approvalTime = "";

    //平台数据同样,表格排序为准则,初始化默认
    public SortType mjSortType = SortType.Desc;
}
