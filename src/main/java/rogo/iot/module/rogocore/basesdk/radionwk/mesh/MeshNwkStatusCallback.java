package rogo.iot.module.rogocore.basesdk.radionwk.mesh;

/**
 * Mesh network status from the provisioner. Connection states: 31 connected to an unprovisioned
 * node, 30 proxy ready for node settings, 4 and 5 disconnected.
 */
public interface MeshNwkStatusCallback {
    void onNetworkReady(boolean ready);

    /**
     * state carries the codes listed on the interface, such as 30 or 31.
     */
    void onMeshConnectionStateChange(int state);
}
