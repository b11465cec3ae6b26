package jalvelix;

import rogo.iot.module.rogocore.sdk.handler.ControlHandler;

/**
 * The SDK's control handler over the app service; its
 * operations come with later issues.
 */
public class ControlHandlerImpl implements ControlHandler {
    private final RogoSmartService service;

    public ControlHandlerImpl(RogoSmartService service) {
        this.service = service;
    }
}
