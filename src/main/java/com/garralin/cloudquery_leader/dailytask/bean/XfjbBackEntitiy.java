package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * The code the server gave to an uploaded project (id).
 */
public class XfjbBackEntitiy {
    private String id;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
