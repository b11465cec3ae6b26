package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;

/**
 * Column converter for a BasicConfigPayload, stored as JSON; offered by AppDao's converter
 * provider. Null stays null in both directions.
 */
public class BasicConfigPayloadConverter implements DaoColumnConverter<BasicConfigPayload> {
    private static final GsonJsonUtil gson = new GsonJsonUtil();

    @Override
    public Object fromStringToOBj(String value) {
        return value != null ? gson.fromJson(value, BasicConfigPayload.class) : null;
    }

    @Override
    public String fromObjToString(Object value) {
        // Any non-null object is written with Gson as given; its type is not checked here.
        return value != null ? gson.toJson(value) : null;
    }
}
