/*
 * DAO column converter that stores an IoTLinkingInfo as JSON text and reads it back with
 * GsonJsonUtil.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;
import rogo.iot.module.rogocore.sdk.entity.IoTLinkingInfo;

public class LinkingInfoConverter implements DaoColumnConverter<IoTLinkingInfo> {
    private static final GsonJsonUtil gson = new GsonJsonUtil();

    /**
     * Unlike the other converters, there is no null check here; null goes straight to
     * GsonJsonUtil.
     */
    public String toColumn(IoTLinkingInfo info) {
        return gson.toJson(info);
    }

    public IoTLinkingInfo fromColumn(String info) {
        return gson.fromJson(info, IoTLinkingInfo.class);
    }

    public Object fromStringToOBj(String value) {
        return fromColumn(value);
    }

    public String fromObjToString(Object value) {
        return toColumn((IoTLinkingInfo) value);
    }
}
