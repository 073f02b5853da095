/*
 * Operations the task list screen asks of its presenter: loading and searching the first page of
 * tuban records and paging further with an optional FilterBean and keyword. It can also count and
 * delete records and fetch the TaskField definitions configured for the task.
 */
package com.garralin.cloudquery_gansu.configtask.presenter;

import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.gallery.bean.FilterBean;

import java.util.List;

public interface ConfigTaskListContact {

    /**
     * 获取任务列表数据
     */
    void initDatas(String tubmc, FilterBean filterBean);

    /**
     * 查询
     */
    void searchDatas(String key, FilterBean filterBean);

    /**
     * 分享图斑
     */
    void shareTuban(ConfigTaskTuban tuban);

    /**
     * 获取未赋值的字段
     */
    List<TaskField> getNoValueFields();

    /**
     *
     * @return 获取图斑个数
     */
    int getTubanSize();

    /**
     * 删除图斑
     */
    boolean deleteConfigTaskTuban(ConfigTaskTuban curTuban, StringBuffer error);

    /**
     * 加载更多
     */
    void loadMoreDatas(String tubmc, List<ConfigTaskTuban> datas, FilterBean filterBean);
}
