/*
 * Extends ValueEntity with id, date, landGrade and lable strings, each starting empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * name来自父类,为区县code
 */
public class LandGradeEntity extends ValueEntity{
    public String id = "";
    public String date = "";
    public String landGrade = "";
    public String lable = "";
}
