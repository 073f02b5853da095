/*
 * Models a question list: the outer object's data list holds DataBean questions, and each question
 * keeps its attachments in AttachListBean. The classes carry no logic. Flags such as end and
 * newAnswer are ints, and answers and landGroup are loosely typed, so callers decide how to read
 * them.
 */
package com.garralin.cloudquery_leader.entity;

import java.util.List;

/**
 * 功能：问题 网络实体类
 */
public class QuestionNet {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Typed as List<?>, so elements come back as Object and the caller must cast them; this
         * class fixes no answer type.
         */
        private List<?> answers;
        /**
         * A long, unlike FeedBackNet's String times. This class does not fix its unit.
         */
        private long createtime; // 创建时间
        private String detail; // 详细描述
        /**
         * An int code with no constants defined in this class.
         */
        private int elite;
        /**
         * An int rather than a boolean, and this class does not say which values mean ended.
         */
        private int end; // 是否结束
        private String id; // id
        private String landCode; // 地块编码
        /**
         * Declared as Object, so any type can be stored, and getLandGroup returns it uncast.
         */
        private Object landGroup;
        /**
         * An int flag, read the same way as end above.
         */
        private int newAnswer; // 是否有没读消息
        private String problemId; // 问题id
        private int status; // 状态
        /**
         * An int code. The AnswerName enum is not referenced here.
         */
        private int type;// 问题类型
        private String userId; // 用户id
        private String username; // 用户名称
        private List<AttachListBean> attachList; //问题附件列表

        public List<?> getAnswers() {
            return answers;
        }

        public void setAnswers(List<?> answers) {
            this.answers = answers;
        }

        public List<AttachListBean> getAttachList() {
            return attachList;
        }

        public long getCreatetime() {
            return createtime;
        }

        public String getDetail() {
            return detail;
        }

        public int getElite() {
            return elite;
        }

        public int getEnd() {
            return end;
        }

        public String getId() {
            return id;
        }

        public String getLandCode() {
            return landCode;
        }

        public Object getLandGroup() {
            return landGroup;
        }

        public int getNewAnswer() {
            return newAnswer;
        }

        public String getProblemId() {
            return problemId;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Stores the list by reference. attachList stays null until this is called.
         */
        public void setAttachList(List<AttachListBean> attachList) {
            this.attachList = attachList;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setElite(int elite) {
            this.elite = elite;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLandCode(String landCode) {
            this.landCode = landCode;
        }

        public void setLandGroup(Object landGroup) {
            this.landGroup = landGroup;
        }

        public void setNewAnswer(int newAnswer) {
            this.newAnswer = newAnswer;
        }

        public void setProblemId(String problemId) {
            this.problemId = problemId;
        }

        /**
         * Accepts any int; no status values are defined here.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * One attachment of a question. Unlike FeedBackNet's attachment, its id and its problemId
         * are Strings, and problemId matches the type of DataBean.problemId.
         */
        public static class AttachListBean {
            /**
             * An int code whose meanings this class does not define.
             */
            private int attachType;
            private String attachUrl;
            private String id;
            private String problemId;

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

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getProblemId() {
                return problemId;
            }

            public void setProblemId(String problemId) {
                this.problemId = problemId;
            }
        }
    }

}
