/*
 * DAO column converter that stores a CredentialsPayload as JSON text through GsonJsonUtil and
 * reads it back; null passes through unchanged both ways.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoColumnConverter;

public class CloudInfoConverter implements DaoColumnConverter<CredentialsPayload> {
    private static final GsonJsonUtil gson = new GsonJsonUtil();

    public String toColumn(CredentialsPayload info) {
        if (info != null)
            return gson.toJson(info);
        return null;
    }

    public CredentialsPayload fromColumn(String info) {
        if (info != null)
            return gson.fromJson(info, CredentialsPayload.class);
        return null;
    }

    public Object fromStringToOBj(String value) {
        return fromColumn(value);
    }

    /**
     * The untyped entry points forward to the typed ones; an argument that is not a
     * CredentialsPayload throws ClassCastException.
     */
    public String fromObjToString(Object value) {
        return toColumn((CredentialsPayload) value);
    }
}
