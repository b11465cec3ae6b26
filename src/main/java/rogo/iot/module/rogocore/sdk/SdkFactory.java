package rogo.iot.module.rogocore.sdk;

import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.ble.handler.IoTMeshProxyConnectionHandler;

/**
 * Platform objects the SDK's handlers are built with.
 */
public class SdkFactory {
    /**
     * Each call returns whatever IoTPlatform makes; nothing is cached here.
     */
    public static IoTMeshProxyConnectionHandler facMeshProxyConnectionHandler() {
        return IoTPlatform.facMeshProxyConnectionHandler();
    }
}
