package rogo.iot.module.platform.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class stored by the platform DAO as table tableName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DaoEntity {
    /**
     * RUNTIME retention, so the DAO can read it by reflection.
     */
    String tableName();

    /**
     * Defaults to 1 when an entity does not set a version.
     */
    int version() default 1;

    boolean allowUpdate() default true;
}
