/*
 * Reports success of loading the mesh network, or failure with code and message.
 */
package rogo.iot.module.rogocore.sdk.callback;

public interface LoadMeshNwkCallback {
    void onLoadMeshNwkSuccess();

    void onLoadMeshNwkFailure(int errorCode, String message);
}
