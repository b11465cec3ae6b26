/*
 * Same pattern for smart commands: a static Gson and a map Type captured once by an anonymous
 * TypeToken, so JSON read back rebuilds Integer keys and IoTTargetCmd values.
 */
package rogo.iot.module.rogocore.basesdk.dao.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import rogo.iot.module.platform.dao.DaoColumnConverter;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTTargetCmd;

/**
 * Stores a smart command's per-element commands (element to IoTTargetCmd) as JSON text.
 */
public class SmartElmCmdConverter implements DaoColumnConverter<HashMap<Integer, IoTTargetCmd>> {
    private static final Gson gson = new Gson();
    private static final Type mapType = new TypeToken<HashMap<Integer, IoTTargetCmd>>() {
    }.getType();

    @Override
    public Object fromStringToOBj(String value) {
        // A null column or null map passes through as null; malformed text makes Gson throw.
        return value != null ? gson.fromJson(value, mapType) : null;
    }

    @Override
    public String fromObjToString(Object value) {
        return value != null ? gson.toJson(value, mapType) : null;
    }
}
