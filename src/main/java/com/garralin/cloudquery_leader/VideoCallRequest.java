package com.garralin.cloudquery_leader;

/**
 * A request for a remote video check of a parcel, as the video store (VideoDb) keeps it: request
 * id, parcel id and number, business and project, task name, user, the times asked, started and
 * ended, and its state.
 */
public class VideoCallRequest {
    public String id;
    public String tbId;
    public String tbbh;
    public String bizId;
    public String bizName;
    public String proId;
    public String name;
    public String userId;
    public String startTime;
    public String endTime;
    public String requestTime;
    public int state;
}
