package rogo.iot.module.platform;

/**
 * The SDK's background service, started by the platform through IoTPlatform.startAppService.
 */
public interface IoTAppService {
    /**
     * The platform calls this from onStartAppService before reporting connected.
     */
    void run();

    void stop();
}
