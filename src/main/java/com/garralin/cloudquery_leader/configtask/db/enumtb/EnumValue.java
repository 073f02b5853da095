/*
 * Row mapped column by column through TableField annotations, each column name matching its field
 * name; f_dicno shares its name with the int dicno that EnumDao uses to pick EnumDomain entries.
 */
package com.garralin.cloudquery_leader.configtask.db.enumtb;

import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;

public class EnumValue{

    @TableField(fieldName = "f_dicname",fieldType = FieldType.VARCHAR)
    public String f_dicname;

    @TableField(fieldName = "f_key",fieldType = FieldType.VARCHAR)
    public String f_key;

    @TableField(fieldName = "f_dictype",fieldType = FieldType.INT)
    public int f_dictype;

    @TableField(fieldName = "f_diccodelen",fieldType = FieldType.INT)
    public int f_diccodelen;

    @TableField(fieldName = "f_dicno",fieldType = FieldType.INT)
    public int f_dicno;

    @TableField(fieldName = "f_dicdesc",fieldType = FieldType.VARCHAR)
    public String f_dicdesc;
    
    
}
