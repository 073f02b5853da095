/*
 * Plain data holder for the server's list of point groups: a top-level data list of groups, each
 * holding its own list of points, with getters and setters and no checks. Fields left unset keep
 * Java defaults, null for text and lists and 0 for numbers, so a group without points gives a null
 * list, not an empty one.
 */
package com.garralin.cloudquery_leader.interestpoint.bean;

import java.util.List;

/**
 * The user's point groups as the server lists them, each with its points; InterestDb.importFromNet
 * turns them into InterestBean.
 */
public class InterestBeanNet {
    /**
     * Null when no groups were set, not an empty list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }
    public static class DataBean {
        private String id;
        private String groupName;
        /**
         * An int flag, not a boolean; any value is accepted as given.
         */
        private int isDefault;
        /**
         * The group's creation time is text, while a point's createTime below is a long, so the
         * two are read differently.
         */
        private String createTime;
        /**
         * Deleted groups are carried as data with this flag; nothing here filters them out.
         */
        private int isDeleted;
        private List<InterestPointsBean> interestPoints;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public List<InterestPointsBean> getInterestPoints() {
            return interestPoints;
        }

        public void setInterestPoints(List<InterestPointsBean> interestPoints) {
            this.interestPoints = interestPoints;
        }
        public static class InterestPointsBean {
            private String id;
            private String name;
            private String city;
            private String cityName;
            /**
             * Coordinates are plain doubles; an unset point reads 0.0 for both.
             */
            private double lat;
            private double lon;
            private long createTime;
            /**
             * As with groups, a deleted point stays in the list and only this int marks it.
             */
            private int isDeleted;
            /**
             * Kept as received; nothing here orders the points by it.
             */
            private int drawIndex;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLon() {
                return lon;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public int getIsDeleted() {
                return isDeleted;
            }

            public void setIsDeleted(int isDeleted) {
                this.isDeleted = isDeleted;
            }

            public int getDrawIndex() {
                return drawIndex;
            }

            public void setDrawIndex(int drawIndex) {
                this.drawIndex = drawIndex;
            }
        }
    }
}
