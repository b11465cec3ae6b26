package rogo.iot.module.platform.dao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stores a field as text through the given converter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DaoFieldConverter {
    /**
     * The raw bound lets any DaoColumnConverter class fit. The instance comes from
     * DaoConverterProvider.
     */
    @SuppressWarnings("rawtypes")
    Class<? extends DaoColumnConverter> value();
}
