/*
 * Models one help question with its answer, times, error type and pictures, and lets it travel
 * between Android components as a Parcelable and be sorted by title as a Comparator. Only title,
 * content, answer, createTime, replyTime, errorType and pics cross the Parcel, written and read in
 * that fixed order. Category, type and sortKey are therefore lost, and a rebuilt copy has category
 * "" and type and sortKey null.
 */
package com.garralin.cloudquery_leader.help.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.List;

public class HelpQuestion implements Parcelable, Comparator<HelpQuestion> {
    private String title;
    private String content;
    /**
     * Defaults to an empty string rather than null, so getCategory returns "" on a freshly built
     * or unparceled object until setCategory runs.
     */
    private String category = "";
    private String type;
    private String answer;
    private String createTime;
    private List<QuestionAnswerPic> pics;
    private String sortKey;
    
    private String errorType;
    private String replyTime;

    public HelpQuestion() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other shifts every later read.
     */
    protected HelpQuestion(Parcel in) {
        title = in.readString();
        content = in.readString();
        answer = in.readString();
        createTime = in.readString();
        replyTime = in.readString();
        errorType = in.readString();
        pics = in.createTypedArrayList(QuestionAnswerPic.CREATOR);
    }

    public static final Parcelable.Creator<HelpQuestion> CREATOR = new Parcelable.Creator<HelpQuestion>() {
        @Override
        public HelpQuestion createFromParcel(Parcel source) {
            return new HelpQuestion(source);
        }

        @Override
        public HelpQuestion[] newArray(int size) {
            return new HelpQuestion[size];
        }
    };
    
    public void setPics(List<QuestionAnswerPic> pics) {
        this.pics = pics;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Orders two questions by title alone using String.compareTo, so ordering is case-sensitive
     * and a null title on either side throws NullPointerException; the instance it is called on
     * plays no part.
     */
    public int compare(HelpQuestion o1, HelpQuestion o2) {
        return o1.getTitle().compareTo(o2.getTitle());
    }

    public String getErrorType() {
        return errorType;
    }

    public int describeContents() {
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<QuestionAnswerPic> getPics() {
        return pics;
    }

    public String getReplyTime() {
        return replyTime;
    }
    
    public String getType() {
        return type;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(answer);
        dest.writeString(createTime);
        dest.writeString(replyTime);
        dest.writeString(errorType);
        // Pairs with createTypedArrayList in the constructor; each picture is written through
        // QuestionAnswerPic.writeToParcel.
        dest.writeTypedList(pics);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
