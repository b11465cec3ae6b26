/*
 * Converts a SmartCmdSet database column to and from JSON with one shared GsonJsonUtil, and passes
 * null through both ways. The Object-typed DAO hooks delegate to toJson and fromJson; the cast in
 * fromObjToString throws ClassCastException for other types.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;

public class SmartCmdSetConverter implements DaoColumnConverter<SmartCmdSet> {

    private static final GsonJsonUtil gson = new GsonJsonUtil();

    public String toJson(SmartCmdSet obj) {
        return obj != null ? gson.toJson(obj) : null;
    }

    public SmartCmdSet fromJson(String remarkStr) {
        return remarkStr != null ? gson.fromJson(remarkStr, SmartCmdSet.class) : null;
    }

    @Override
    public Object fromStringToOBj(String dbData) {
        return fromJson(dbData);
    }

    @Override
    public String fromObjToString(Object obj) {
        return toJson((SmartCmdSet) obj);
    }
}
