/*
 * DAO converter for DeviceEntity.extraInfo that stores a DeviceConfigPayload as JSON text and
 * parses it back; null passes through both ways.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;

public class DeviceExtraInfoConverter implements DaoColumnConverter<DeviceConfigPayload> {
    private static final GsonJsonUtil gson = new GsonJsonUtil();

    public String toColumn(DeviceConfigPayload info) {
        if (info != null)
            return gson.toJson(info);
        return null;
    }

    public DeviceConfigPayload fromColumn(String info) {
        if (info != null)
            return gson.fromJson(info, DeviceConfigPayload.class);
        return null;
    }

    public Object fromStringToOBj(String value) {
        return fromColumn(value);
    }

    /**
     * Forwards to toColumn; an argument of another type throws ClassCastException.
     */
    public String fromObjToString(Object value) {
        return toColumn((DeviceConfigPayload) value);
    }
}
