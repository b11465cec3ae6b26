package rogo.iot.module.platform.ble.handler;

/**
 * Platform BLE-mesh proxy connection, used by the mesh setup path.
 */
public interface IoTMeshProxyConnectionHandler {
}
