/*
 * Callbacks a transport uses to report link up, link down and each received frame.
 */
package jalvelix;

public interface ConnectionListener {
    public void onConnected();
    public void onDisconnected();
    public void onDataReceived(byte msg, byte cmd, byte subcmd, byte status, String modelId, byte[] pdu, int crc, int length);
}
