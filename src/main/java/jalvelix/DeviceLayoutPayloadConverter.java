/*
 * Converts a DeviceLayoutPayload database column to and from JSON with one shared GsonJsonUtil,
 * and passes null through in both directions. The Object-typed DAO hooks delegate to toJson and
 * fromJson; fromObjToString casts, so a value of another type throws ClassCastException.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;

public class DeviceLayoutPayloadConverter implements DaoColumnConverter<DeviceLayoutPayload> {

    private static final GsonJsonUtil gson = new GsonJsonUtil();

    public String toJson(DeviceLayoutPayload obj) {
        return obj != null ? gson.toJson(obj) : null;
    }

    public DeviceLayoutPayload fromJson(String remarkStr) {
        return remarkStr != null ? gson.fromJson(remarkStr, DeviceLayoutPayload.class) : null;
    }

    @Override
    public Object fromStringToOBj(String dbData) {
        return fromJson(dbData);
    }

    @Override
    public String fromObjToString(Object obj) {
        return toJson((DeviceLayoutPayload) obj);
    }
}
