/*
 * Groups the field-type code strings into three public arrays, named by kind. The single codes are
 * private, so only the arrays can be seen from outside. TaskField's is* methods test f_fieldtype
 * against the same strings.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class TaskFieldTypeEnum {
    private static final String INT = "int";
    private static final String INT4 = "int4";
    private static final String BH = "6";
    private static final String INTEGER = "8";
    private static final String DOUBLE = "double";
    private static final String DECIMAL = "decimal";
    private static final String DECIMAL3 = "3";
    private static final String AREA = "7";
    private static final String VARCHAR = "varchar";
    private static final String GEOMETRY = "geometry";
    private static final String TEXT = "text";
    private static final String LONGTEXT = "1";
    private static final String SHOTTEXT = "2";
    private static final String DATE = "4";
    private static final String TIME = "5";
    private static final String GEOMETRY9 = "9";
    private static final String SIGN = "10";
    /**
     * Each code appears in exactly one array. A code found in none of them, such as "blob",
     * belongs to no group.
     */
    public static final String[] STRINGTYPES = {VARCHAR, GEOMETRY, TEXT, LONGTEXT, SHOTTEXT,DATE,TIME,GEOMETRY9,SIGN};
    public static final String[] INTTYPES = {INT, INT4,BH, INTEGER};
    public static final String[] DOUBLETYPES = {DOUBLE, DECIMAL, DECIMAL3,AREA};
}
