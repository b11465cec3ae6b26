package rogo.iot.module.platform;

/**
 * Named key-value preference store of the platform. A null string value removes the key.
 */
public interface IoTPreferenceUtil {
    String getString(String key);

    String getString(String key, String defValue);

    /**
     * A null value removes the key rather than storing null.
     */
    void setString(String key, String value);

    int getInt(String key, int defValue);

    void setInt(String key, int value);

    /**
     * This interface has no matching getLong.
     */
    void setLong(String key, long value);

    boolean getBoolean(String key, boolean defValue);

    void setBoolean(String key, boolean value);

    /**
     * Spelled as it stands; implementations must override this exact name.
     */
    void removePropertie(String key);

    void clearPref();
}
