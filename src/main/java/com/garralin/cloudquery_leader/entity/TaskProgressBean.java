/*
 * Serializable record of an id and a name plus a nested TaskArgsBean.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

public class TaskProgressBean implements Serializable {


    private String id;
    private String name;

    /**
     * Must itself be Serializable for this bean to serialize, and TaskArgsBean is.
     */
    private TaskArgsBean args;

    public TaskArgsBean getArgs() {
        return args;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setArgs(TaskArgsBean args) {
        this.args = args;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Embeds args through its own toString, and a null args prints as null.
     */
    @Override
    public String toString() {
        return "TaskProgressBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", args=" + args +
                '}';
    }
}
