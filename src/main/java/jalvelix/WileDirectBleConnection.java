/*
 * Runs a BLE central link to one device as a chain of callback events, each step starting the
 * next: connect; on the connected state, request an MTU; on the MTU, start service discovery; on
 * services found, fetch the characteristic used for sending and write the notification descriptor;
 * on that write, enable notification and tell the listener it is connected. The state field gates
 * the chain so stray or repeated events are ignored, and isReady reads it. Received notifications
 * go straight to the ConnectionListener. Link failures close and reconnect a bounded number of
 * times before reporting disconnected.
 */
package jalvelix;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTContext;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.ble.callback.IoTBleConnectionCallback;
import rogo.iot.module.platform.ble.gatt.IoTBleGattCharacteristic;
import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.entity.IoTBleDevice;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;

public class WileDirectBleConnection implements WileDirectTransport {
    private final String logTag = "WileDirectBleConnection";

    // 0 idle, 1 connecting, 2 connected, 10 MTU set, 11 services found, 4 disconnected
    private int state = 0;
    /**
     * Counts link failures reported as events 20 and 21; the fifth one gives up.
     */
    private int reconnectCount = 0;
    /**
     * MTU reported by the device, 0 until onMtuSize runs during setup.
     */
    private int mtuSize = 0;
    private IoTBleDevice device;
    /**
     * Set when services are found and used by send; null before that.
     */
    private IoTBleGattCharacteristic characteristic;
    /**
     * May be null from the constructor; connect then takes one from IoTPlatform.
     */
    protected IoTBleConnectionHandler handler;
    private IoTContext context;

    private ConnectionListener listener;

    private IoTBleConnectionCallback callback = new IoTBleConnectionCallback() {
        @Override
        public void onDataReceived(UUID characteristicUuid, int status, @NotNull byte[] data) {
            ILogR.D(logTag, "onDataReceived: ", characteristicUuid.toString(), ByteUtil.bytesToHex(data));
            // Only the first three bytes are read from the notification; status 0xE, no model id,
            // CRC -1 and length 5 are fixed here, the same values the server connection passes for
            // writes.
            listener.onDataReceived(data[0], data[1], data[2], (byte) 0xE, null, data, -1, 5);
        }

        @Override
        public void onCharacteristicChanged(UUID characteristicUuid, int status) {

        }

        @Override
        public void onDescriptorWritten(UUID descriptorUuid, byte[] data) {
            // Matches the two-byte value 01 00 that the Client Characteristic Configuration
            // standard uses for notifications on; any other written value is ignored.
            if (data != null && data.length == 2 && data[0] == 1 && data[1] == 0) {
                // A link set up ends the failure streak, so only consecutive failures give up.
                reconnectCount = 0;
                handler.enableCharacteristicNotify(BleUuids.ACTIVE_SERVICE_UUID, BleUuids.WRITE_CHAR_UUID, true);
                listener.onConnected();
            }
        }

        @Override
        public void onDataSent(UUID characteristicUuid, int status, @NotNull byte[] data) {

        }

        @Override
        public void onConnectionStateChange(int newState) {
            ILogR.D(logTag, "onConnectionStatus", newState);
            switch (newState) {
                case 2:
                    // Only a connect in progress moves on, so a repeated connected event does not
                    // restart MTU negotiation.
                    if (state == 1) {
                        setState(2);
                        // The answer arrives in onMtuSize, which carries the setup on.
                        handler.requestMtu(517);
                    }
                    break;
                case 4:
                    setState(4);
                    // Reset to idle right after so the next connect starts clean; the link is
                    // closed and reported disconnected, as when reconnecting gives up.
                    state = 0;
                    handler.close();
                    listener.onDisconnected();
                    break;
                case 11:
                    setState(11);
                    // Sending uses the characteristic looked up with READ_CHAR_UUID, while
                    // notification is enabled on WRITE_CHAR_UUID; from this state isReady is
                    // already true, before the descriptor write completes.
                    characteristic = handler.getBleCharacteristics(BleUuids.ACTIVE_SERVICE_UUID, BleUuids.READ_CHAR_UUID);
                    handler.enableDescriptor(BleUuids.ACTIVE_SERVICE_UUID, BleUuids.WRITE_CHAR_UUID, BleUuids.CCC_DESCRIPTOR_UUID, true);
                    break;
                case 20:
                case 21:
                    // Trace: failures one to four each close and reconnect; the fifth makes the
                    // count 5 and reaches the else branch.
                    reconnectCount++;
                    handler.close();
                    if (reconnectCount < 5) {
                        // Back to connecting so that case 2 accepts the next connected event.
                        state = 1;
                        handler.connect(device, callback);
                    } else {
                        setState(4);
                        state = 0;
                        listener.onDisconnected();
                    }
                    break;
            }
        }

        @Override
        public void onMtuSize(int mtu) {
            ILogR.D(logTag, "onMtuSize", mtu);
            // Ignored unless the link has just connected, so a later MTU report does not rerun
            // discovery.
            if (state == 2) {
                mtuSize = mtu;
                setState(10);
                handler.discoveryService();
            }
        }
    };

    public WileDirectBleConnection(IoTContext context, IoTBleConnectionHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void connect(IoTWileDirectConfigDevice device, ConnectionListener listener) {
        // Only MAC and RSSI are taken from the config device into a new BLE device.
        this.device = new IoTBleDevice(device.getMac(), device.getRssi());
        this.listener = listener;
        // Must be set before connecting, since case 2 only proceeds from state 1.
        state = 1;
        if (handler == null) handler = IoTPlatform.facBleConnectionHandler();
        handler.connect(this.device, callback);
    }

    private void setState(int state) {
        this.state = state;
    }


    @Override
    public void send(byte[] msg) {
        // Needs the characteristic from the services-found step; call it only once isReady is
        // true.
        handler.write(characteristic, msg);
    }

    @Override
    public void close() {
        // Closes the handler only; state and listener stay as they are.
        handler.close();
    }

    @Override
    public boolean isReady() {
        // True from services found onward, before onConnected is called.
        return state == 11;
    }

    public int getMtuSize() {
        return mtuSize;
    }
}
