/*
 * Converts an ElementConfigPayload to and from a JSON column string with GsonJsonUtil for the DAO
 * layer.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;

/**
 * Stores an ElementConfigPayload as JSON; null maps to null both when written and when read.
 */
public class ElementConfigPayloadConverter implements DaoColumnConverter<ElementConfigPayload> {
    private static final GsonJsonUtil gson = new GsonJsonUtil();

    public String toColumn(ElementConfigPayload info) {
        if (info != null)
            return gson.toJson(info);
        return null;
    }

    public ElementConfigPayload fromColumn(String info) {
        if (info != null)
            return gson.fromJson(info, ElementConfigPayload.class);
        return null;
    }

    public Object fromStringToOBj(String value) {
        return fromColumn(value);
    }

    /**
     * The untyped entry points forward to the typed ones; an argument that is not an
     * ElementConfigPayload throws ClassCastException.
     */
    public String fromObjToString(Object value) {
        return toColumn((ElementConfigPayload) value);
    }
}
