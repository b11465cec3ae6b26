package rogo.iot.module.platform.ble.handler;

import rogo.iot.module.platform.ble.callback.IoTMeshProxyConnectionCallback;

/**
 * Platform BLE-mesh proxy connection, used by the mesh setup path. Keys are hex strings,
 * addresses are mesh unicast or group addresses; answers come through the callback.
 */
public interface IoTMeshProxyConnectionHandler {
    /**
     * Set the callback first, because every answer below arrives through it. The setup order is
     * loadNetwork, connect, identify, provision, connectProxy, getComposition, then sendConfig.
     */
    void setCallback(IoTMeshProxyConnectionCallback callback);

    /**
     * Takes the network (uuid, network keys, app keys) nodes are provisioned into; false when it
     * cannot be used.
     */
    boolean loadNetwork(String meshUuid, String[] networkKeys, String[] appKeys);

    /** Connects to the unprovisioned node advertising at this address. */
    void connect(String mac);

    /** Identifies the connected node by its 16-byte device UUID. */
    void identify(byte[] deviceUuid);

    /**
     * The node's elements take consecutive addresses from unicastAddr on, as onProvisioned
     * reports. Pick an address with room for all of them.
     */
    void provision(int unicastAddr, int netKeyIndex);

    /** Connects to the network's proxy, through which a provisioned node is configured. */
    void connectProxy();

    /**
     * Answered by onComposition.
     */
    void getComposition(int unicastAddr);

    /** Sends one configuration message (command name and its parameters) to dst. */
    void sendConfig(int dst, String command, byte[] params);

    /**
     * Removes the node at unicastAddr from the network.
     */
    void resetNode(int unicastAddr);

    /**
     * Ends whichever connection is open, either the node or the proxy.
     */
    void disconnect();
}
