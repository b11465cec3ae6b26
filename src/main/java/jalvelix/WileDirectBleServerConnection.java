/*
 * Serves the Wile Direct exchange from the local BLE GATT server instead of connecting out: the
 * device writes to this side and replies go back as notifications. connect borrows the passive
 * server handler from the SDK's discovery handler and registers a callback on it. From then on,
 * write requests are passed to the listener as frames. Replies go out as notifications on
 * WRITE_CHAR_UUID to the MAC of the device given to connect. There is no link setup step here, so
 * connect reports connected at once and isReady is always true.
 */
package jalvelix;

import java.util.UUID;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTContext;
import rogo.iot.module.platform.ble.callback.IoTBleServerCallback;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;

public class WileDirectBleServerConnection implements WileDirectTransport {
    private final String logTag = "WileDirectBleServerConnection";
    IoTContext context;
    IoTBleServerHandler serverHandler;
    ConnectionListener listener;
    IoTWileDirectConfigDevice device;


    private IoTBleServerCallback serverCallback = new IoTBleServerCallback() {
        @Override
        public void onConnecting(String deviceAddress) {

        }

        @Override
        public void onConnected(String deviceAddress) {

        }

        @Override
        public void onDisconnecting(String deviceAddress) {

        }

        @Override
        public void onDisconnected(String deviceAddress) {

        }

        @Override
        public void onNotificationSent() {

        }

        @Override
        public void onNotificationEnableStatus(String deviceAddress, UUID characteristicUuid, boolean enable) {

        }

        @Override
        public byte[] getResponseReadRequest(UUID characteristicUuid, int requestId, byte[] value) {
            // Any read request gets an empty value.
            return new byte[0];
        }

        @Override
        public boolean onWriteRequestStatus(UUID bleCharUUID, int id, byte[] request) {
            // Each write request of three bytes or more is passed on as a frame until close.
            if (listener != null && request.length >= 3) {
                // Same frame fields as the central connection: the first three bytes, fixed status
                // 0xE, no model id, CRC -1 and length 5.
                listener.onDataReceived(request[0], request[1], request[2], (byte) 0xE, null, request, -1, 5);
            }
            // Every write is accepted, including short ones that are not passed on and any that
            // arrive after close.
            return true;
        }
    };

    public WileDirectBleServerConnection(IoTContext context) {
        this.context = context;
    }

    @Override
    public void connect(IoTWileDirectConfigDevice device, ConnectionListener listener) {
        // If no passive handler exists, nothing is stored and the listener is told disconnected.
        serverHandler = SmartSdk.discoveryWileDirectDeviceHandler().getWileDirectPassiveConnection();
        if (serverHandler != null) {
            this.device = device;
            serverHandler.addCallback(serverCallback);
            this.listener = listener;
            // Reported at once, with no wait for any BLE event.
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }

    @Override
    public void send(byte[] msg) {
        ILogR.D(logTag, "sendMsg", ByteUtil.bytesToHex(msg));
        // Needs a connect that found a handler, which sets serverHandler and the device whose MAC
        // the notification is addressed to.
        serverHandler.notifyToCharacteristic(device.getMac(), BleUuids.WRITE_CHAR_UUID, msg);
    }

    @Override
    public boolean isReady() {
        // Always true, even before connect or after close.
        return true;
    }

    @Override
    public void close() {
        // The server handler cannot drop its callback, so it stops passing writes on instead.
        listener = null;
    }
}
