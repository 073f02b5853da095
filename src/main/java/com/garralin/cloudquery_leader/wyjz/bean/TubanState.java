/*
 * Integer codes 0 to 3 for a patch's survey state, with TubanStateToStr turning a code into its
 * display text.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

/**
 * 图斑状态
 */
public class TubanState {
    //未调查
    public static final int  WJZ = 0;
    //已调查
    public static final int  YJZ = 1;
    //已确认
    public static final int YQR = 2;

    //重新调查
    public static final int CXJZ = 3;

    /**
     * Switches on the constants; a code outside 0 to 3 matches no case and returns the empty
     * initial value.
     */
    public static String TubanStateToStr(int iState){
        String strRet = "";
        switch (iState){
            case TubanState.WJZ:
                strRet = "未调查";
                break;
            case TubanState.YJZ:
                strRet = "已调查";
                break;
            case TubanState.YQR:
                strRet = "已查收";
                break;
            case TubanState.CXJZ:
                strRet = "重新调查";
                break;
        }
        return strRet;
    }
}
