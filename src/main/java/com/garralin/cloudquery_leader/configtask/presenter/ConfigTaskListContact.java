/*
 * Declares what a config-task list presenter offers: loading, paging and searching ConfigTaskInfo
 * tubans under a FilterBean, counting them in total and per group, deleting and sharing one, and
 * listing fields that have no value.
 */
package com.garralin.cloudquery_leader.configtask.presenter;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;

import java.util.List;

public interface ConfigTaskListContact {

    void initDatas(String selectedUID, FilterBean filterBean);

    void loadMoreDatas(ConfigTaskInfo temporaryTask, String selectedUID, List<ConfigTaskTuban> yezi, FilterBean filterBean);

    void receiveTubanList(List<ConfigTaskTuban> yezi);

    int getTubanSize();

    /**
     * The result is a success flag, and the caller passes a StringBuffer for error text, the same
     * pairing as strErr elsewhere in this code.
     */
    boolean deleteConfigTaskTuban(ConfigTaskTuban currentGallery, StringBuffer strErr);

    List<TaskField> getNoValueFields();

    int getXfTubanSize();

    int getMyTubanSize();

    void shareTuban(ConfigTaskTuban configTaskTuban);

    void searchDatas(ConfigTaskInfo temporaryTask, String id, FilterBean filterBean);
}
