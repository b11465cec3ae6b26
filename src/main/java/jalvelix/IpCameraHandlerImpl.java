package jalvelix;

import rogo.iot.module.rogocore.sdk.handler.ConfigIpCameraHandler;

/**
 * The SDK's IP camera handler over the app service.
 */
public class IpCameraHandlerImpl implements ConfigIpCameraHandler {
    private final RogoSmartService service;

    public IpCameraHandlerImpl(RogoSmartService service) {
        this.service = service;
    }
}
