/*
 * Describes one media slot of a group configuration. The sample in the doc comment shows type,
 * amount, amountOnce, typetype and color as they appear in a config entry; the remaining fields
 * add a group code and name, an upload flag, the group position and an id. Values are stored and
 * returned unchanged.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class AutoMediaConfig {

    /**
     * type : 1
     * amount : 0
     * amountOnce : *
     * typetype : 1
     * color : 1
     */

    private String type;
    /**
     * Kept as a string, as the sample 0 shows, so any numeric use needs the caller to parse it
     * first.
     */
    private String amount;
    /**
     * The sample value * is not a number, so Integer.parseInt on it would throw
     * NumberFormatException; callers must treat it as text.
     */
    private String amountOnce;
    private int typetype;
    private String color;

    /**
     * 图片分组code
     */
    private int pictureGroupCode;
    /**
     * 图片分组名称
     */
    private String pictureGroupName;
    /**
     * 是否已上传（本地定义，默认未上传为0）
     */
    private int isUpload;



    /**
     *  当前图片属于分组的第几组
     *  例：
     *  2/4（最多4组，当前第2组）
     */
    private int groupCount;

    private String id;

    public String getAmount() {
        return amount;
    }

    public String getAmountOnce() {
        return amountOnce;
    }

    public String getColor() {
        return color;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public String getId() {
        return id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public int getPictureGroupCode() {
        return pictureGroupCode;
    }

    public String getPictureGroupName() {
        return pictureGroupName;
    }

    public String getType() {
        return type;
    }

    public int getTypetype() {
        return typetype;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountOnce(String amountOnce) {
        this.amountOnce = amountOnce;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Nothing here sets this flag, so it stays 0 until a caller marks the slot as uploaded.
     */
    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setPictureGroupCode(int pictureGroupCode) {
        this.pictureGroupCode = pictureGroupCode;
    }

    public void setPictureGroupName(String pictureGroupName) {
        this.pictureGroupName = pictureGroupName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypetype(int typetype) {
        this.typetype = typetype;
    }
}
