/*
 * Runtime field annotation naming the column a bean field maps to, and its column type.
 */
package com.garralin.cloudquery_gansu.configtask.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableField {
    String fieldName();//字段的名称
    /**
     * Leaving fieldType out gives VARCHAR, as on most TaskField string fields.
     */
    FieldType fieldType() default FieldType.VARCHAR;//字段的类型
}
