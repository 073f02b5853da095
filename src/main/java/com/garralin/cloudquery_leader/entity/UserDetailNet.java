/*
 * Mirrors a nested user-detail payload: UserDetailNet wraps one DataBean, the DataBean holds
 * account fields plus a list of RoleBean, and each RoleBean holds a list of RightBean. RoleBean
 * and RightBean are static members of UserDetailNet itself, not of DataBean, so they can be built
 * and used on their own. Every class only stores and returns values. None copies lists, checks
 * input or relates one field to another.
 */
package com.garralin.cloudquery_leader.entity;

import java.util.List;

public class UserDetailNet {


    /**
     * Null until setData is called.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Account record whose fields are of three kinds: Strings that start null, ints that start 0,
     * and Object-typed fields.
     */
    public static class DataBean {


        /**
         * approver, bday, desc, email, opinion and sex are typed Object, so any value can be
         * stored. Callers must check the runtime type before casting.
         */
        private Object approver;
        private Object bday;
        /**
         * createTime is a String, not a numeric timestamp, so no date parsing happens in this
         * class.
         */
        private String createTime;
        private String depId;
        private Object desc;
        private String deviceId;
        /**
         * deviceType, devicesource, hasRoot, isdel and state are ints that read 0 when never set,
         * which cannot be told apart from an explicit 0.
         */
        private int deviceType;
        private int devicesource;
        private Object email;
        private int hasRoot;
        /**
         * This id is an int, unlike RoleBean.id and RightBean.id, which are Strings.
         */
        private int id;
        private int isdel;
        private String model;
        private String name;
        private Object opinion;
        /**
         * phone is a plain String with no format check.
         */
        private String phone;

        /**
         * problemTypeNames and sjsf share their names with UserDetail fields, but nothing here
         * copies values between the two classes.
         */
        private String problemTypeNames;
        private String producter;
        /**
         * rname sits beside name as a second, independent String.
         */
        private String rname;

        private Object sex;
        private String sjsf;
        private int state;
        /**
         * Null until setRoles is called. getRoles returns the stored reference, so changes made
         * through it show up in this bean.
         */
        private List<RoleBean> roles;


        public Object getApprover() {
            return approver;
        }

        public Object getBday() {
            return bday;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDepId() {
            return depId;
        }

        public Object getDesc() {
            return desc;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public int getDevicesource() {
            return devicesource;
        }

        public Object getEmail() {
            return email;
        }

        public int getHasRoot() {
            return hasRoot;
        }

        public int getId() {
            return id;
        }

        public int getIsdel() {
            return isdel;
        }

        public String getModel() {
            return model;
        }

        public String getName() {
            return name;
        }

        public Object getOpinion() {
            return opinion;
        }

        public String getPhone() {
            return phone;
        }

        public String getProblemTypeNames() {
            return problemTypeNames;
        }

        public String getProducter() {
            return producter;
        }

        public String getRname() {
            return rname;
        }

        public List<RoleBean> getRoles() {
            return roles;
        }

        public Object getSex() {
            return sex;
        }

        public String getSjsf() {
            return sjsf;
        }

        public int getState() {
            return state;
        }

        public void setApprover(Object approver) {
            this.approver = approver;
        }

        public void setBday(Object bday) {
            this.bday = bday;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDepId(String depId) {
            this.depId = depId;
        }

        public void setDesc(Object desc) {
            this.desc = desc;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDevicesource(int devicesource) {
            this.devicesource = devicesource;
        }

        public void setEmail(Object email) {
            this.email = email;
        }

        public void setHasRoot(int hasRoot) {
            this.hasRoot = hasRoot;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsdel(int isdel) {
            this.isdel = isdel;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOpinion(Object opinion) {
            this.opinion = opinion;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setProblemTypeNames(String problemTypeNames) {
            this.problemTypeNames = problemTypeNames;
        }

        public void setProducter(String producter) {
            this.producter = producter;
        }

        public void setRname(String rname) {
            this.rname = rname;
        }

        public void setRoles(List<RoleBean> roles) {
            this.roles = roles;
        }

        public void setSex(Object sex) {
            this.sex = sex;
        }

        public void setSjsf(String sjsf) {
            this.sjsf = sjsf;
        }

        public void setState(int state) {
            this.state = state;
        }


    }

    /**
     * One role entry. Its desc is a String, while DataBean.desc is an Object.
     */
    public static class RoleBean {


        private String desc;
        private String id;
        private String name;

        private String tag;


        /**
         * Null until set. A role may carry any number of rights, and duplicates are not filtered.
         */
        private List<RightBean> rights;

        public String getDesc() {
            return desc;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<RightBean> getRights() {
            return rights;
        }

        public String getTag() {
            return tag;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRights(List<RightBean> rights) {
            this.rights = rights;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }


    /**
     * Leaf of the hierarchy: three String fields with no further nesting.
     */
    public static class RightBean {

        private String code;
        private String id;
        private String name;

        public String getCode() {
            return code;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


}
