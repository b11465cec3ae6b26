/*
 * Reports mesh setup progress per mac as a percent and status text, then completion or failure.
 */
package rogo.iot.module.rogocore.sdk.callback;

public interface SetupDeviceMeshCallback {
    void onSetupMeshProgressStatus(String mac, int percent, String status);

    void onSetupMeshConfigurationCompleted();

    void onSetupFailure(int errorCode, String message);
}
