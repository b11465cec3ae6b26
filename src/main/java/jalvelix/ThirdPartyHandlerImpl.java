package jalvelix;

import rogo.iot.module.rogocore.sdk.handler.ThirdPartyHandler;

/**
 * The SDK's third-party service handler over the app service; its
 * operations come with later issues.
 */
public class ThirdPartyHandlerImpl implements ThirdPartyHandler {
    private final RogoSmartService service;

    public ThirdPartyHandlerImpl(RogoSmartService service) {
        this.service = service;
    }
}
