/*
 * Holds the three strings of an email linkage and moves them between Android components as a
 * Parcelable. writeToParcel writes Subject, Content and Recipient in that order, and CREATOR
 * passes the Parcel to the protected constructor, which reads them back in the same order.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkEmail implements Parcelable {

    private String Subject;

    private String Content;

    private String Recipient;

    public LinkEmail() {

    }

    /**
     * The three readString calls must stay in write order because a Parcel carries no field names;
     * swapping the Subject and Recipient lines would put each value into the other field.
     */
    protected LinkEmail(Parcel p) {
        Subject = p.readString();
        Content = p.readString();
        Recipient = p.readString();
    }

    public static final Creator<LinkEmail> CREATOR = new Creator<LinkEmail>() {
        public LinkEmail createFromParcel(Parcel p) {
            return new LinkEmail(p);
        }

        @Override
        public LinkEmail[] newArray(int size) {
            return new LinkEmail[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 邮件内容
     *
     * @return
     */
    public String getContent() {
        return Content;
    }

    /**
     * 收件人
     *
     * @return
     */
    public String getRecipient() {
        return Recipient;
    }

    /**
     * 邮件主题
     *
     * @return
     */
    public String getSubject() {
        return Subject;
    }

    /**
     * 邮件内容
     *
     */
    public void setContent(String content) {
        Content = content;
    }

    /**
     * 收件人
     *
     */
    public void setRecipient(String recipient) {
        Recipient = recipient;
    }

    /**
     * 邮件主题
     *
     */
    public void setSubject(String subject) {
        Subject = subject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Subject);
        dest.writeString(Content);
        dest.writeString(Recipient);
    }
}
