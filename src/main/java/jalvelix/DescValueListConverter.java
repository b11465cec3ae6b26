/*
 * Stores a list of IoTDescValueInput as one JSON array in a single database column and reads it
 * back; null maps to null both ways.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import rogo.iot.module.platform.dao.DaoColumnConverter;
import rogo.iot.module.rogocore.sdk.descibe.IoTDescValueInput;

public class DescValueListConverter implements DaoColumnConverter<ArrayList<IoTDescValueInput>> {
    private static final GsonJsonUtil gson = new GsonJsonUtil();
    /**
     * The TypeToken keeps the element type that the plain ArrayList class would lose to erasure,
     * so reading yields IoTDescValueInput elements instead of generic maps.
     */
    private static final Type listType = new TypeToken<ArrayList<IoTDescValueInput>>() {
    }.getType();

    public String toColumn(ArrayList<IoTDescValueInput> values) {
        if (values != null)
            return gson.toJson(values);
        return null;
    }

    public ArrayList<IoTDescValueInput> fromColumn(String value) {
        if (value != null)
            return gson.fromJson(value, listType);
        return null;
    }

    public Object fromStringToOBj(String value) {
        return fromColumn(value);
    }

    public String fromObjToString(Object value) {
        // The cast is unchecked, so the list's element type is not verified before serializing.
        return toColumn((ArrayList<IoTDescValueInput>) value);
    }
}
