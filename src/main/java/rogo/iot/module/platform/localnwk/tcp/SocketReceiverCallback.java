/*
 * Gets one received frame with the sender's IP address.
 */
package rogo.iot.module.platform.localnwk.tcp;

public interface SocketReceiverCallback {
    void onSocketDataReceived(String remoteIp, byte[] data);
}
