/*
 * Marks a field with a column name and type (VARCHAR when omitted), kept at runtime so it can be
 * read by reflection.
 */
package com.garralin.cloudquery_leader.configtask.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TableField {
    String fieldName();

    FieldType fieldType() default FieldType.VARCHAR;
}
