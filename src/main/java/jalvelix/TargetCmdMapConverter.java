/*
 * Converts a column holding a map from string keys to IoTTargetCmd to and from JSON, and passes
 * null through in both directions. The Object-typed DAO hooks delegate to toJson and fromJson.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import rogo.iot.module.platform.dao.DaoColumnConverter;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTTargetCmd;

public class TargetCmdMapConverter implements DaoColumnConverter<HashMap<String, IoTTargetCmd>> {
    private static final GsonJsonUtil jsonHelper = new GsonJsonUtil();
    /**
     * The TypeToken keeps the full HashMap<String, IoTTargetCmd> type, which a plain Class object
     * loses through erasure.
     */
    private static final Type mapType =
            new TypeToken<HashMap<String, IoTTargetCmd>>(){}.getType();

    public String toJson(HashMap<String, IoTTargetCmd> obj) {
        return obj != null ? jsonHelper.toJson(obj) : null;
    }

    public HashMap<String, IoTTargetCmd> fromJson(String remarkStr) {
        return remarkStr != null ? jsonHelper.fromJson(remarkStr, mapType) : null;
    }

    @Override
    public Object fromStringToOBj(String dbData) {
        return fromJson(dbData);
    }

    @Override
    public String fromObjToString(Object obj) {
        // The cast is unchecked: at runtime only the HashMap class is checked, so a map with other
        // value types passes here.
        return toJson((HashMap<String, IoTTargetCmd>) obj);
    }

}
