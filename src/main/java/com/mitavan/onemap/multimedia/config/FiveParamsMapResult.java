/*
 * Serializable result of the five-attribute map query: a status code plus a nested bean with
 * distance, hint text, a mode number and an over-rate value. FiveParamsView reads only the bean's
 * distance, and it skips the distance update when the bean is null.
 */
package com.mitavan.onemap.multimedia.config;

import java.io.Serializable;

/**
 * 5属性地图接口返回结果
 */


public class FiveParamsMapResult implements Serializable{
    private FiveParamsResultBean fiveParamsResult;
    private int status;

    public FiveParamsResultBean getFiveParamsResult() {
        return fiveParamsResult;
    }

    public void setFiveParamsResult(FiveParamsResultBean fiveParamsResult) {
        this.fiveParamsResult = fiveParamsResult;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The nested bean must stay Serializable as well, because default serialization of the outer
     * result also writes this field.
     */
    public static class FiveParamsResultBean implements Serializable{
        private double distance;
        private String hint;
        private int Mode;
        private double overRate;


        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        /**
         * The field is capitalised as Mode, but the getter and setter use the usual mode property
         * name.
         */
        public int getMode() {
            return Mode;
        }

        public void setMode(int mode) {
            Mode = mode;
        }

        public double getOverRate() {
            return overRate;
        }

        public void setOverRate(double overRate) {
            this.overRate = overRate;
        }
    }
}
