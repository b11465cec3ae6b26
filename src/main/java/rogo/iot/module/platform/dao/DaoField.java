/*
 * Runtime field annotation that gives the column name a stored field maps to.
 */
package rogo.iot.module.platform.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column name of a stored field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DaoField {
    /**
     * The column name used for this field in the table.
     */
    String value();
}
