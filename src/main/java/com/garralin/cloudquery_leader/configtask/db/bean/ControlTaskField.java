/*
 * Bundles a TaskField with its UI control code and owning TaskGroupInfo in public fields; the
 * no-argument constructor leaves them null and 0.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;

public class ControlTaskField {
    public TaskField taskField ;

    public int uiCommon ;

    public TaskGroupInfo taskGroup ;

    public  ControlTaskField(){

    }
    public ControlTaskField(TaskField taskField, int uiCommon,TaskGroupInfo taskGroup){
        this.taskField = taskField ;
        this.uiCommon = uiCommon ;
        this.taskGroup = taskGroup ;
    }
}
