package rogo.iot.module.platform.dao;

/**
 * Gives the converter instance for a converter class named by @DaoFieldConverter, or null.
 */
@FunctionalInterface
public interface DaoConverterProvider {
    /**
     * A null answer means no converter is known for that class.
     */
    DaoColumnConverter<?> getConverter(Class<?> converterClass);
}
