// Stand-in for the application's platform layer: the preference store (Android SharedPreferences
// or similar) behind IoTPreferenceUtil. In memory, one instance per preference name.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rogo.iot.module.platform.IoTPreferenceUtil;

public class StandInPreferences implements IoTPreferenceUtil {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private void put(String key, Object value) {
        if (key == null) return;
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String defValue) {
        Object value = key == null ? null : values.get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    @Override
    public void setString(String key, String value) {
        put(key, value);
    }

    @Override
    public int getInt(String key, int defValue) {
        Object value = key == null ? null : values.get(key);
        // A number stored as a String is parsed here, unlike Android SharedPreferences, which
        // throws ClassCastException when a key holds another type; getBoolean below likewise
        // parses a String.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    @Override
    public void setInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void setLong(String key, long value) {
        put(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = key == null ? null : values.get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) return Boolean.parseBoolean((String) value);
        return defValue;
    }

    @Override
    public void setBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void removePropertie(String key) {
        if (key != null) values.remove(key);
    }

    @Override
    public void clearPref() {
        values.clear();
    }
}
