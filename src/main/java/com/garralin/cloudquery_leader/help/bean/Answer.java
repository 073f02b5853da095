/*
 * Plain Serializable holder for one answer, so it can be put in a Bundle or Intent. Several
 * accessor pairs read and write the same field, so writing through either name overwrites the
 * other.
 */
package com.garralin.cloudquery_leader.help.bean;

import java.io.Serializable;

/**
 * An answer to a help question (table answer: question_id, time, content, username). The help
 * screens name the same values question title, reply time and answerer.
 */
public class Answer implements Serializable {
    private String questionId;
    /**
     * helpId and source have no second name and are tied to no other field.
     */
    private String helpId;
    /**
     * AnswerListAdapter compares this with the signed-in user id to mark an answer as the user's
     * own.
     */
    private String username;
    /**
     * Read by getTime and getAnswerTime and written by setTime and setReplyTime: after
     * setTime("a") then setReplyTime("b"), getTime() returns "b".
     */
    private String time;
    private String content;
    private String source;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getHelpId() {
        return helpId;
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The time the answer was given. */
    public String getAnswerTime() {
        return time;
    }

    public void setReplyTime(String replyTime) {
        this.time = replyTime;
    }

    public String getAnswerer() {
        return username;
    }

    public void setAnswerer(String answerer) {
        this.username = answerer;
    }

    public String getQuestionTitle() {
        return questionId;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionId = questionTitle;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
