/*
 * Receives the local server's start result, its port, and each frame.
 */
package rogo.iot.module.platform.localnwk.callback;

public interface IoTTcpServerCallback {
    void onStartSuccess(int port);

    void onStartFailure();

    void onData(String ip, byte[] data);
}
