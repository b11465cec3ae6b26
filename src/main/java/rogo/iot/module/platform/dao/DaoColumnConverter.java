package rogo.iot.module.platform.dao;

/**
 * Converts a field value to and from its text column.
 */
public interface DaoColumnConverter<T> {
    /**
     * Both directions are typed as Object, so implementations cast to T themselves.
     */
    Object fromStringToOBj(String value);

    String fromObjToString(Object value);
}
