/*
 * Plain serializable message record with public fields; WorkmateMsgAdapter displays its title,
 * content and time and picks its icon from isNew.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;

public class GwMessage implements Serializable {

    public String id;

    public String title;

    public String content;

    public String data;

    public int type;

    public int action;

    // 回复人id
    public String replyId = "";

    // 是否未读
    public boolean isNew = true;

    public String areaCode;

    public String time;
}
