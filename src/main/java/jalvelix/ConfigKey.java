/*
 * Fixed set of configuration keys, with helpers that return all of them in a fresh array and look
 * one up by its exact constant name.
 */
package jalvelix;

public enum ConfigKey {

    CONFIG_SSID_PWD,
    CONFIG_API_URL,
    CONFIG_HTTPS_CERT,

    CONFIG_MQTT_URL,
    CONFIG_MQTT_CERT,
    CONFIG_BLE_MESH_KEY,

    CONFIG_OTA_INFO,


    SYNCING_DEVICE_INFO,
    CONFIG_DEVICE_IDENTIFY,
    ;


    public static ConfigKey[] allValues(){
        return ConfigKey.values().clone();
    }

    public static ConfigKey fromName(String name) {
        return valueOf(ConfigKey.class, name);
    }
}
