/*
 * Plain mutable holder for one step record: an id, step name, description, step index, next-step
 * index, option, approval time and wflx. Getters and setters pass values through unchanged. A
 * field that is never set reads back as its Java default, null or zero.
 */
package com.garralin.cloudquery_leader.gallery.bean;

public class StepBean {

    /**
     * approveTime is the only long field; this class fixes no unit or epoch for it.
     */
    private long approveTime;
    private String description;
    private String id;
    /**
     * nextstep and stepindex are independent ints, and nothing here checks that nextstep matches
     * any existing stepindex.
     */
    private int nextstep;
    private int option;
    private int stepindex;
    private String stepname;
    private String wflx;

    public long getApproveTime() {
        return approveTime;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getNextstep() {
        return nextstep;
    }

    public int getOption() {
        return option;
    }

    public int getStepindex() {
        return stepindex;
    }

    public String getStepname() {
        return stepname;
    }

    public String getWflx() {
        return wflx;
    }

    public void setApproveTime(long approveTime) {
        this.approveTime = approveTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNextstep(int nextstep) {
        this.nextstep = nextstep;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setStepindex(int stepindex) {
        this.stepindex = stepindex;
    }

    public void setStepname(String stepname) {
        this.stepname = stepname;
    }

    public void setWflx(String wflx) {
        this.wflx = wflx;
    }
}
