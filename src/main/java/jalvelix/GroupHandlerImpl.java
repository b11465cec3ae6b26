package jalvelix;

import rogo.iot.module.rogocore.sdk.handler.GroupHandler;

/**
 * The SDK's group handler over the app service; its
 * operations come with later issues.
 */
public class GroupHandlerImpl implements GroupHandler {
    private final RogoSmartService service;

    public GroupHandlerImpl(RogoSmartService service) {
        this.service = service;
    }
}
