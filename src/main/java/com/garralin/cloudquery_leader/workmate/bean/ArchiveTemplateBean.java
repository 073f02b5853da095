package com.garralin.cloudquery_leader.workmate.bean;

/**
 * A report (archive) template from the server's getTemplates list; selected marks the one the
 * user picked in a template list.
 */
public class ArchiveTemplateBean {
    private String id;
    private String name;
    private String infotypeid;
    private String info;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArchiveTemplateBean setInfotypeid(String infotypeid) {
        this.infotypeid = infotypeid;
        return this;
    }

    public ArchiveTemplateBean setInfo(String info) {
        this.info = info;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
