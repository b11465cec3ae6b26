package jalvelix;

import rogo.iot.module.rogocore.sdk.handler.StateHandler;

/**
 * The SDK's state handler over the app service; its
 * operations come with later issues.
 */
public class StateHandlerImpl implements StateHandler {
    private final RogoSmartService service;

    public StateHandlerImpl(RogoSmartService service) {
        this.service = service;
    }
}
