/*
 * DAO column converter that stores a DefaultConfigPayload as JSON text and reads it back; null
 * passes through unchanged both ways.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;

public class GroupInfoConverter implements DaoColumnConverter<DefaultConfigPayload> {
    private static final GsonJsonUtil gson = new GsonJsonUtil();

    public String toColumn(DefaultConfigPayload info) {
        if (info != null)
            return gson.toJson(info);
        return null;
    }

    public DefaultConfigPayload fromColumn(String info) {
        if (info != null)
            return gson.fromJson(info, DefaultConfigPayload.class);
        return null;
    }

    public Object fromStringToOBj(String value) {
        return fromColumn(value);
    }

    /**
     * Forwards to toColumn; an argument of another type throws ClassCastException.
     */
    public String fromObjToString(Object value) {
        return toColumn((DefaultConfigPayload) value);
    }
}
