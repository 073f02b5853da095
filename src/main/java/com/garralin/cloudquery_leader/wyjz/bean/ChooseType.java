/*
 * Maps the nine choice-type codes, 1 to 9, to their Chinese labels for display.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public class ChooseType {
    public static final int TYPE_BGHDL_EXPAND = 1;//变更后地类
    public static final int TYPE_WBGYY = 2;//未变更原因
    public static final int TYPE_WJZLX = 3;//未举证类型
    public static final int TYPE_TBBJ = 4;//图斑边界
    public static final int TYPE_GDXHBZ = 5;//耕地细化标注
    public static final int TYPE_WYRDDL_EXPAND = 6;//外业认定地类
    public static final int TYPE_DCBZ_EXPAND = 7;//调查标注
    public static final int TYPE_CZCBS = 8;//城镇村标识
    public static final int TYPE_QSXZ = 9;//权属性质


    /**
     * Looks the code up in a switch. Any code outside 1 to 9 falls to default and returns null, so
     * callers must handle null. Example: 4 gives "图斑边界" and 0 gives null.
     */
    public static String getTypeStrByCode(int typeCode){
        String typeStr = null;
        switch (typeCode){
            case TYPE_BGHDL_EXPAND:
                typeStr = "变更后地类";
                break;
            case TYPE_WBGYY:
                typeStr = "未变更原因";
                break;
            case TYPE_WJZLX:
                typeStr = "未举证类型";
                break;
            case TYPE_TBBJ:
                typeStr = "图斑边界";
                break;
            case TYPE_GDXHBZ:
                typeStr = "耕地细化标注";
                break;
            case TYPE_WYRDDL_EXPAND:
                typeStr = "外业认定地类";
                break;
            case TYPE_DCBZ_EXPAND:
                typeStr = "调查标注";
                break;
            case TYPE_CZCBS:
                typeStr = "城镇村标识";
                break;
            case TYPE_QSXZ:
                typeStr = "权属性质";
                break;
            default:
                break;
        }
        return typeStr;
    }
}
