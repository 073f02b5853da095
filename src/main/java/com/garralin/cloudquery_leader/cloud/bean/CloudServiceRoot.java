/*
 * Groups the CloudService entries produced by one request, together with the request's address,
 * name, time, typeMark and favourite and selection flags. The overall state is not stored.
 * Instead, getState recomputes it from the children on every call, using the CloudServiceState
 * codes.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceRoot {

    private String address;
    private List<CloudService> cloudServices = new ArrayList<>();
    private String fromId;
    private String name;
    private String requestId;
    private String time;
    private int typeMark;
    private boolean isFavorite;
    private boolean isSelected;

    public String getAddress() {
        return address;
    }

    public List<CloudService> getCloudServices() {
        return cloudServices;
    }

    public String getFromId() {
        return fromId;
    }

    public String getName() {
        return name;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns 1 when every service is 1, otherwise 3 if any service is 3, otherwise 0. For
     * example, [1,3,0] gives 3, [1,0] gives 0, and [1,4] gives 0 because a not-requested service
     * counts as still pending.
     */
    public int getState() {
        int doneNum=0;
        int failNum=0;
        for (CloudService item:cloudServices){
            if (item.state==1){
                doneNum++;
            }else if (item.state==3){
                failNum++;
            }
        }
        // An empty list gives 1, because a doneNum of 0 equals a size of 0.
        if (doneNum==cloudServices.size()){
            return 1;
        }else if (failNum!=0){
            return 3;
        }else {
            return 0;
        }
    }

    public String getTime() {
        return time;
    }
    public int getTypeMark() {
        return typeMark;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stores the caller's list object itself; a null list makes getState throw when it iterates.
     */
    public void setCloudServices(List<CloudService> cloudServices) {
        this.cloudServices = cloudServices;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTypeMark(int typeMark) {
        this.typeMark = typeMark;
    }

}
