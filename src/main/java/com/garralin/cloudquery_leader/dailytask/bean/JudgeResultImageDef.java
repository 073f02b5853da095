/*
 * Maps the three image-judgement labels to string codes "1" to "3" and back. Null or unmatched
 * input gives null in one direction and "" in the other.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class JudgeResultImageDef {
    public static final String IMAGE_YSBS_STR = "疑似别墅";
    public static final String IMAGE_YSBS_CODE = "1";
    public static final String IMAGE_NMZJF_STR = "农民自建房等非别墅";
    public static final String IMAGE_NMZJF_CODE = "2";
    public static final String IMAGE_FJSYD_STR = "非建设用地";
    public static final String IMAGE_FJSYD_CODE = "3";

    //根据名称获取代码
    public static String getImageCode(String imageStr) {
        // Null input and unmatched labels both return null.
        if (imageStr == null) {
            return null;
        }
        String code = null;
        switch (imageStr) {
            case IMAGE_YSBS_STR:
                code = IMAGE_YSBS_CODE;
                break;
            case IMAGE_NMZJF_STR:
                code = IMAGE_NMZJF_CODE;
                break;
            case IMAGE_FJSYD_STR:
                code = IMAGE_FJSYD_CODE;
                break;
        }
        return code;
    }

    //根据代码获取名称
    public static String getImageStr(String imageCode) {
        // This direction returns "" rather than null for a null code, so the result can go
        // straight into text without a null check.
        if (imageCode == null) {
            return "";
        }
        // Starting from "" means an unmatched code such as "4" also yields "", the same as a null
        // code.
        String value = "";
        switch (imageCode) {
            case IMAGE_YSBS_CODE:
                value = IMAGE_YSBS_STR;
                break;
            case IMAGE_NMZJF_CODE:
                value = IMAGE_NMZJF_STR;
                break;
            case IMAGE_FJSYD_CODE:
                value = IMAGE_FJSYD_STR;
                break;
        }
        return value;
    }
}
