package rogo.iot.module.rogocore.basesdk.utils;

/**
 * JSON conversion used by the SDK; GsonJsonUtil is the implementation.
 */
public interface IJSONUtil {
    /**
     * Returns the JSON text of obj.
     */
    String toJson(Object obj);
}
