/*
 * Implements IJSONUtil with one shared Gson instance; the Type overload lets generic targets such
 * as lists be parsed, which a Class argument cannot express.
 */
package jalvelix;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import rogo.iot.module.rogocore.basesdk.utils.IJSONUtil;

public class GsonJsonUtil implements IJSONUtil {
    private final Gson gson = new Gson();

    public <T> T fromJson(String response, Class<T> classOfT) {
        return gson.fromJson(response, classOfT);
    }

    public <T> T fromJson(String response, Type listType) {
        return gson.fromJson(response, listType);
    }

    @Override
    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

}
