/*
 * Carries one error report and its reply as a Serializable record: the report text, reply text,
 * creation and reply times, device and app details, an attached picture list and an integer solve
 * status. Every member is a plain getter or setter that stores or returns the field as given, with
 * no checks or conversions, so string fields stay null and solveStatus stays 0 until set.
 */
package com.garralin.cloudquery_leader.help.bean;

import java.io.Serializable;
import java.util.List;

public class CloudErrorEntity implements Serializable {
    private String answer;
    /**
     * Kept as one String; nothing in this class splits or checks it.
     */
    private String cloudids;
    private String content;
    private String createTime;
    private String errorType;
    private String id;
    private String phoneNum;
    private String phonetype;
    /**
     * The getter hands back this same list object, so callers that add or remove pictures change
     * this record's list; a list that was never set stays null.
     */
    private List<QuestionAnswerPic> pics;
    private String replyTime;
    /**
     * No range is enforced; an unset status reads as 0.
     */
    private int solveStatus;
    /**
     * Version strings are stored as given; nothing here compares or parses them.
     */
    private String version_android;
    private String version_app;
    
    public CloudErrorEntity() {
    }
    
    public String getAnswer() {
        return this.answer;
    }
    
    public String getCloudids() {
        return this.cloudids;
    }
    
    public String getContent() {
        return this.content;
    }
    
    public String getCreateTime() {
        return this.createTime;
    }
    
    public String getErrorType() {
        return this.errorType;
    }
    
    public String getId() {
        return this.id;
    }
    
    public String getPhoneNum() {
        return this.phoneNum;
    }
    
    public String getPhonetype() {
        return this.phonetype;
    }
    
    public List<QuestionAnswerPic> getPics() {
        return this.pics;
    }
    
    public String getReplyTime() {
        return this.replyTime;
    }
    
    public int getSolveStatus() {
        return this.solveStatus;
    }
    
    public String getVersion_android() {
        return this.version_android;
    }
    
    public String getVersion_app() {
        return this.version_app;
    }
    
    public void setAnswer(String answer) {
        this.answer = answer;
    }
    
    public void setCloudids(String cloudids) {
        this.cloudids = cloudids;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    
    public void setPhonetype(String phonetype) {
        this.phonetype = phonetype;
    }
    
    public void setPics(List<QuestionAnswerPic> pics) {
        this.pics = pics;
    }
    
    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
    
    public void setSolveStatus(int solveStatus) {
        this.solveStatus = solveStatus;
    }
    
    public void setVersion_android(String version_android) {
        this.version_android = version_android;
    }
    
    public void setVersion_app(String version_app) {
        this.version_app = version_app;
    }
}
