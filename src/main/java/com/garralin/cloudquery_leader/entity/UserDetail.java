/*
 * Serializable holder of a user's display fields, all stored as strings with plain getters and
 * setters.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

public class UserDetail implements Serializable {

    private String name;
    private String sjsf;
    private String gzdw;
    /**
     * roleNames and problemTypeNames are single strings rather than lists, unlike the RoleBean
     * list in UserDetailNet.DataBean. This class does no splitting or joining.
     */
    private String roleNames;
    private String problemTypeNames;
    /**
     * tags is likewise one string.
     */
    private String tags;

    /**
     * Explicit no-argument constructor, so all fields start null.
     */
    public UserDetail() {
    }

    public String getGzdw() {
        return gzdw;
    }

    public String getName() {
        return name;
    }

    public String getProblemTypeNames() {
        return problemTypeNames;
    }

    public String getRoleNames() {
        return roleNames;
    }

    public String getSjsf() {
        return sjsf;
    }

    public String getTags() {
        return tags;
    }

    public void setGzdw(String gzdw) {
        this.gzdw = gzdw;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProblemTypeNames(String problemTypeNames) {
        this.problemTypeNames = problemTypeNames;
    }

    public void setRoleNames(String roleNames) {
        this.roleNames = roleNames;
    }

    public void setSjsf(String sjsf) {
        this.sjsf = sjsf;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
