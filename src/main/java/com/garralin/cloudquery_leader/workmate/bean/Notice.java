/*
 * Serializable notice record holding a title, content, media, author, icon and creation time, plus
 * getShareJson, which turns part of it into a JSONObject. The accessors store and return values as
 * given; getShareJson is the only method with logic.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {
    private String id;
    private boolean isTop;
    private String title;
    private String content;
    // 图片
    private List<Media> mediaList = new ArrayList<>();
    private String icon;
    // 作者
    private String author;
    private long createTime;
    private String userId;

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only id, isTop, title and content go into the JSON; mediaList, icon, author, createTime and
     * userId are left out. Each string passes through StringUtil.getString with an empty-string
     * fallback.
     */
    public JSONObject getShareJson() {
        JSONObject share = new JSONObject();
        try {
            share.put("id", StringUtil.getString(id, ""));
            share.put("isTop", isTop);
            share.put("title", StringUtil.getString(title, ""));
            share.put("content", StringUtil.getString(content, ""));
            return share;
        } catch (JSONException e) {
            // On JSONException the trace is printed and the method returns null, so callers must
            // handle a null result.
            e.printStackTrace();
        }
        return null;
    }

}
