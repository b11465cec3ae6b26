// Stand-in for the application's platform layer: the BLE mesh proxy connection (a mesh stack over
// Android BluetoothGatt) behind IoTMeshProxyConnectionHandler. It reaches the platform's simulated
// nodes (MeshNodeStandIn) by address and answers on its own thread, as the radio would: a node
// drops the provisioning link once provisioned, and the proxy then reaches it by its addresses.
package standin;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rogo.iot.module.platform.ble.callback.IoTMeshProxyConnectionCallback;
import rogo.iot.module.platform.ble.handler.IoTMeshProxyConnectionHandler;

public class StandInMeshProxyHandler implements IoTMeshProxyConnectionHandler {
    /** Link states as IoTBleConnectionCallback gives them. */
    private static final int CONNECTED = 2;
    private static final int DISCONNECTED = 4;

    private final List<MeshNodeStandIn> nodes;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mesh-proxy-standin");
        t.setDaemon(true);
        return t;
    });
    private volatile IoTMeshProxyConnectionCallback callback;
    /** The node last connected to, and whether a link to it is up. */
    private volatile MeshNodeStandIn node;
    private volatile boolean linked;

    StandInMeshProxyHandler(List<MeshNodeStandIn> nodes) {
        this.nodes = nodes;
    }

    @Override
    public void setCallback(IoTMeshProxyConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean loadNetwork(String meshUuid, String[] networkKeys, String[] appKeys) {
        return networkKeys.length > 0 && appKeys.length > 0;
    }

    @Override
    public void connect(String mac) {
        radio.execute(() -> {
            node = nodes.stream().filter(n -> n.mac.equals(mac)).findFirst().orElse(null);
            linked = node != null;
            callback.onConnectionStateChange(linked ? CONNECTED : DISCONNECTED);
        });
    }

    @Override
    public void identify(byte[] deviceUuid) {
        radio.execute(() -> callback.onIdentified(linked ? node.identify(deviceUuid) : IoTMeshProxyConnectionCallback.STATUS_FAILURE));
    }

    @Override
    public void provision(int unicastAddr, int netKeyIndex) {
        radio.execute(() -> {
            if (!linked || node.unicastAddr != 0) {
                callback.onProvisioned(IoTMeshProxyConnectionCallback.STATUS_FAILURE, null, null);
                return;
            }
            int[] elements = node.provision(unicastAddr);
            callback.onProvisioned(IoTMeshProxyConnectionCallback.STATUS_SUCCESS, elements, node.devKey.clone());
            linked = false;
            callback.onConnectionStateChange(DISCONNECTED);
        });
    }

    @Override
    public void connectProxy() {
        radio.execute(() -> {
            linked = node != null && node.unicastAddr != 0;
            callback.onConnectionStateChange(linked ? CONNECTED : DISCONNECTED);
        });
    }

    @Override
    public void getComposition(int unicastAddr) {
        radio.execute(() -> {
            if (linked && node.unicastAddr == unicastAddr) {
                callback.onComposition(IoTMeshProxyConnectionCallback.STATUS_SUCCESS, node.elementCount, node.firmware);
            } else {
                callback.onComposition(IoTMeshProxyConnectionCallback.STATUS_FAILURE, 0, 0);
            }
        });
    }

    @Override
    public void sendConfig(int dst, String command, byte[] params) {
        radio.execute(() -> callback.onConfigStatus(command, linked ? node.config(dst, command, params) : IoTMeshProxyConnectionCallback.STATUS_FAILURE));
    }

    @Override
    public void resetNode(int unicastAddr) {
        radio.execute(() -> {
            if (node != null && node.unicastAddr == unicastAddr) node.reset();
        });
    }

    @Override
    public void disconnect() {
        // The link drops without a DISCONNECTED callback. A BluetoothGatt disconnect reports the
        // state change.
        radio.execute(() -> linked = false);
    }
}
