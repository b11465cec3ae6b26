package jalvelix;

import rogo.iot.module.rogocore.sdk.handler.LocationHandler;

/**
 * The SDK's location handler over the app service; its
 * operations come with later issues.
 */
public class LocationHandlerImpl implements LocationHandler {
    private final RogoSmartService service;

    public LocationHandlerImpl(RogoSmartService service) {
        this.service = service;
    }
}
