/*
 * Reports a request to add a gateway: the generated verify code, the countdown seconds left, and
 * the outcome as the added device, a failure or a cancellation.
 */
package rogo.iot.module.rogocore.sdk.callback;

import rogo.iot.module.rogocore.sdk.entity.IoTDevice;

public interface RequestAddGatewayCallback {
    void onVerifyCodeGenerated(String verifyCode);

    void onTimeCountDown(int seconds);

    void onSuccess(IoTDevice device);

    void onFailure(int errorCode, String message);

    void onCancelled();
}
