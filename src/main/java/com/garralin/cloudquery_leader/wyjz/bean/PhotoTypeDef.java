/*
 * Defines three photo category codes, 1 to 3, and photoTypeCodeToStr, which maps each to its
 * Chinese label. Any other code, e.g. 0, returns an empty string rather than null, unlike
 * ChooseType.getTypeStrByCode.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public class PhotoTypeDef {
    public static final int PHOTO_FAR = 1;
    public static final int PHOTO_NEAR = 2;
    public static final int PHOTO_FEATURE = 3;

    public static final String photoTypeCodeToStr(int code) {
        String photoTypeStr = "";
        switch (code) {
            case PHOTO_FAR:
                photoTypeStr = "远景";
                break;
            case PHOTO_NEAR:
                photoTypeStr = "局部近景";
                break;
            case PHOTO_FEATURE:
                photoTypeStr = "利用特征";
                break;
            default:
                break;
        }
        return photoTypeStr;
    }
}
