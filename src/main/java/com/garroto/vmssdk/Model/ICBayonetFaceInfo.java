/*
 * Serializable holder for face attributes, five ints and one string, used as the face part of
 * ICBayonetDataInfo. It is a separate type from the nested class with the same name inside
 * ICBayonetSearchCondition, and values must be copied field by field between the two.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

public class ICBayonetFaceInfo implements Serializable {
    private int age;
    private int beard;
    private int eye;
    private int mask;
    private int mouth;
    private String szSex;

    public int getAge() {
        return age;
    }

    public int getBeard() {
        return beard;
    }

    public int getEye() {
        return eye;
    }

    public int getMask() {
        return mask;
    }

    public int getMouth() {
        return mouth;
    }

    public String getSzSex() {
        return szSex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBeard(int beard) {
        this.beard = beard;
    }

    public void setEye(int eye) {
        this.eye = eye;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setMouth(int mouth) {
        this.mouth = mouth;
    }

    public void setSzSex(String szSex) {
        this.szSex = szSex;
    }
}
