/*
 * Results arrive through callbacks. addRfDevice takes an IoTPairedRfDevice and answers with the
 * created IoTDevice through RequestCallback.
 */
package rogo.iot.module.rogocore.sdk.handler;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.callback.GetDeviceAvailableCallback;
import rogo.iot.module.rogocore.sdk.callback.PairRfDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTPairedRfDevice;

/**
 * Pairs RF devices through a hub.
 */
public interface ConfigRfHandler {
    void checkNetworkAvailable(GetDeviceAvailableCallback callback);

    void cancelCheckNetworkAvailable();

    void startPairingRf(String zone, int manuf, int model, PairRfDeviceCallback callback);

    void unpairRfDevice(String zone, int model, SuccessStatusCallback callback);

    /**
     * Stopping takes a refId rather than the zone, manufacturer and model that startPairingRf
     * took.
     */
    void stopPairingRf(String refId);

    void addRfDevice(String uuid, String label, String productId, IoTPairedRfDevice rfDevice, RequestCallback<IoTDevice> callback);
}
