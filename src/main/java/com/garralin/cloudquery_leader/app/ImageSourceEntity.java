package com.garralin.cloudquery_leader.app;

/**
 * An imagery source: its code and the name shown for it (table Image_Source).
 */
public class ImageSourceEntity {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
