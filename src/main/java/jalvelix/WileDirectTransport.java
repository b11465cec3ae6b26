/*
 * Transport that WileDirectClient opens, checks for readiness, sends framed bytes through and
 * closes; replies go to the listener passed to connect.
 */
package jalvelix;

import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;

/**
 * Wile device driver
 */
public interface WileDirectTransport {

    void connect(IoTWileDirectConfigDevice model, ConnectionListener listener);

    void send(byte[] data);

    boolean isReady();

    void close();

}
