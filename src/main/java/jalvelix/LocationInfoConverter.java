/*
 * Serializes a MeshConfigPayload to a column string and back with GsonJsonUtil for the DAO layer.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;

/**
 * Stores a MeshConfigPayload as JSON. A null value passes through unchanged.
 */
public class LocationInfoConverter implements DaoColumnConverter<MeshConfigPayload> {
    private static final GsonJsonUtil gson = new GsonJsonUtil();

    public String toColumn(MeshConfigPayload info) {
        if (info != null)
            return gson.toJson(info);
        return null;
    }

    public MeshConfigPayload fromColumn(String info) {
        if (info != null)
            return gson.fromJson(info, MeshConfigPayload.class);
        return null;
    }

    public Object fromStringToOBj(String value) {
        return fromColumn(value);
    }

    /**
     * Forwards to toColumn; an argument that is not a MeshConfigPayload throws ClassCastException.
     */
    public String fromObjToString(Object value) {
        return toColumn((MeshConfigPayload) value);
    }
}
