/*
 * Public-field record of a name, an int counter and MediaMeta items.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class ZSType {
    public String name;
    public int writed;
    public List<MediaMeta> datas;
}
