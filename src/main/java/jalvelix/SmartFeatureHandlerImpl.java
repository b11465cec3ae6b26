package jalvelix;

import rogo.iot.module.rogocore.sdk.handler.SmartFeatureHandler;

/**
 * The SDK's scene, schedule and automation handler over the app service; its
 * operations come with later issues.
 */
public class SmartFeatureHandlerImpl implements SmartFeatureHandler {
    private final RogoSmartService service;

    public SmartFeatureHandlerImpl(RogoSmartService service) {
        this.service = service;
    }
}
