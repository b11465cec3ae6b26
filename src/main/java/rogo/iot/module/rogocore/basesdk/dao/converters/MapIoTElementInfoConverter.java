/*
 * Uses one shared Gson with the full generic map type, captured once through an anonymous
 * TypeToken subclass, so reading gives Integer keys and IoTElementInfo values instead of Gson's
 * default string-keyed maps of plain values.
 */
package rogo.iot.module.rogocore.basesdk.dao.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import rogo.iot.module.platform.dao.DaoColumnConverter;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;

/**
 * Stores a device's element infos (element id to IoTElementInfo) as JSON text.
 */
public class MapIoTElementInfoConverter implements DaoColumnConverter<HashMap<Integer, IoTElementInfo>> {
    private static final Gson gson = new Gson();
    private static final Type mapType = new TypeToken<HashMap<Integer, IoTElementInfo>>() {
    }.getType();

    @Override
    public Object fromStringToOBj(String value) {
        // Null stays null in both directions.
        return value != null ? gson.fromJson(value, mapType) : null;
    }

    @Override
    public String fromObjToString(Object value) {
        return value != null ? gson.toJson(value, mapType) : null;
    }
}
