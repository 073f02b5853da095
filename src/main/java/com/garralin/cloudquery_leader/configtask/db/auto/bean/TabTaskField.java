/*
 * Pairs a TaskField with a TaskGroupInfo. copy builds the new pair from each part's own copy and
 * leaves a part null when the source part is null.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

public class TabTaskField {
    public TaskField taskField;
    public TaskGroupInfo groupInfo;

    public TabTaskField copy(){
        TabTaskField ret=new TabTaskField();
        if(taskField!=null){
            ret.taskField=this.taskField.copy();
        }
        if(groupInfo!=null){
            ret.groupInfo=this.groupInfo.copy();
        }
        return ret;
    }
}
