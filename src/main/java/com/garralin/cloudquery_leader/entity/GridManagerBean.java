/*
 * Holds the result of a grid lookup: a shape string for the area and the list of LandUser people
 * tied to it. Both the outer class and LandUser are Serializable, so an instance can pass whole
 * through Java serialization. Each field is a plain String or list with no checks.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：网格，根据范围，取回当前区域内人物（可能多个）
 */
public class GridManagerBean implements Serializable {

    /**
     * Null until setLandUsers is called. The class comment says an area may hold several users, so
     * the list can have more than one entry.
     */
    private List<LandUser> landUsers;
    /**
     * Kept as a String; this class neither parses nor validates its geometry format.
     */
    private String shape;

    public List<LandUser> getLandUsers() {
        return landUsers;
    }

    public String getShape() {
        return shape;
    }

    public void setLandUsers(List<LandUser> landUsers) {
        this.landUsers = landUsers;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    /**
     * One person in the area. Every field, including userid, is a String.
     */
    public static class LandUser implements Serializable {
        private String phone;
        private String regionName;
        private String regioncode;
        private String rname;
        /**
         * rolecode and rolename are stored separately, and nothing here maps one to the other.
         */
        private String rolecode;
        private String rolename;
        private String userPost;
        private String userid;
        private String username;

        public String getPhone() {
            return phone;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getRegioncode() {
            return regioncode;
        }

        public String getRname() {
            return rname;
        }

        public String getRolecode() {
            return rolecode;
        }

        public String getRolename() {
            return rolename;
        }

        public String getUserPost() {
            return userPost;
        }

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public void setRegioncode(String regioncode) {
            this.regioncode = regioncode;
        }

        public void setRname(String rname) {
            this.rname = rname;
        }

        public void setRolecode(String rolecode) {
            this.rolecode = rolecode;
        }

        public void setRolename(String rolename) {
            this.rolename = rolename;
        }

        public void setUserPost(String userPost) {
            this.userPost = userPost;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
