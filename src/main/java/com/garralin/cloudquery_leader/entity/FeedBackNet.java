/*
 * Models a feedback list: an outer object holds a data list of DataBean entries, and each entry
 * may hold a list of AttachListBean attachments. All three classes are plain getter/setter holders
 * with no logic. Their field names and types are therefore what any code filling them must match.
 */
package com.garralin.cloudquery_leader.entity;

import java.util.List;

/**
 * 功能：反馈 网络实体类
 */
public class FeedBackNet {

    /**
     * Null until setData is called. The setter stores the list by reference and does not copy it.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One feedback entry, holding its text, the reply, time strings, sender fields and an
     * attachment list.
     */
    public static class DataBean {
        private String androidVersion;
        private String answer;
        private String content;
        /**
         * Times are plain Strings here, unlike QuestionNet's long createtime, so this class does
         * no date parsing.
         */
        private String createtime;
        /**
         * An int, while id below is a String. The two are separate fields, and neither is derived
         * from the other.
         */
        private int feedbackId;
        private String id;
        /**
         * level and status below are bare int codes, and this class defines no constants for them.
         */
        private int level;
        private String phone;
        private String phoneType;
        private String replytime;
        private int status;
        private int userId;
        private String username;
        /**
         * Null until setAttachList is called, so code that iterates it must handle null as well as
         * an empty list.
         */
        private List<AttachListBean> attachList;

        public String getAndroidVersion() {
            return androidVersion;
        }

        public void setAndroidVersion(String androidVersion) {
            this.androidVersion = androidVersion;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public int getFeedbackId() {
            return feedbackId;
        }

        public void setFeedbackId(int feedbackId) {
            this.feedbackId = feedbackId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhoneType() {
            return phoneType;
        }

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public String getReplytime() {
            return replytime;
        }

        public void setReplytime(String replytime) {
            this.replytime = replytime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public List<AttachListBean> getAttachList() {
            return attachList;
        }

        public void setAttachList(List<AttachListBean> attachList) {
            this.attachList = attachList;
        }

        /**
         * One attachment of an entry. Its feedbackId is an int like DataBean.feedbackId, which
         * allows an attachment to be matched to its entry by value.
         */
        public static class AttachListBean {
            /**
             * An int code whose meanings this class does not define.
             */
            private int attachType;
            private String attachUrl;
            private int feedbackId;
            /**
             * An int here, whereas DataBean.id is a String.
             */
            private int id;

            public int getAttachType() {
                return attachType;
            }

            public void setAttachType(int attachType) {
                this.attachType = attachType;
            }

            public String getAttachUrl() {
                return attachUrl;
            }

            public void setAttachUrl(String attachUrl) {
                this.attachUrl = attachUrl;
            }

            public int getFeedbackId() {
                return feedbackId;
            }

            public void setFeedbackId(int feedbackId) {
                this.feedbackId = feedbackId;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
