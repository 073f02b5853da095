/*
 * Maps a chart category label to a palette of hex color strings. It returns one of the shared
 * static arrays for a known label and a new empty array for any other label.
 */
package com.garralin.cloudquery_leader.util;

public class SpecialColorUtil {

    public static String[] SDL = {"#FEFF63","#DC6478","#96F0FF"};
    public static String[] YJDLMJFB = {"#ADCBDE","#EFEBDE","#F9ACE9","#08BE11","#97EE15","#F98185","#FBB0ED","#F4A45A","#C9C0A8","#97E0DD","#F77272","#F80828","#D7B662"};
    public static String[] TDQS = {"#F71303","#D992D5"};
    public static String[] GDXH =  {"#A3D6F5","#00A1E9","#97CFB2","#32963C","#F3AE4A","#B2AAB0","#C8CCD2"};
    public static String[] barAndLine = {"#4594FC","#54F82B","#ADCBDE"};


    /**
     * A known label returns the public static array itself, so changing an element alters that
     * palette for every later caller; a null type throws NullPointerException from the string
     * switch.
     */
    public static String[] getColors(String type){
        switch (type){
            case "三大类":
                return SDL;
            case  "土地利用现状一级分类":
                return YJDLMJFB;
            case "土地权属":
                return TDQS;
            case "耕地细化":
                return GDXH;
            case "统计速查":
                return barAndLine;
            default:
               return new String[]{};
        }
    }
}
