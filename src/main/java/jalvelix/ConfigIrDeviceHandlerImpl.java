package jalvelix;

import rogo.iot.module.rogocore.sdk.handler.ConfigIrDeviceHandler;

/**
 * The SDK's IR device handler over the app service; its
 * operations come with later issues.
 */
public class ConfigIrDeviceHandlerImpl implements ConfigIrDeviceHandler {
    private final RogoSmartService service;

    public ConfigIrDeviceHandlerImpl(RogoSmartService service) {
        this.service = service;
    }
}
