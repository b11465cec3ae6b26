package jalvelix;

import rogo.iot.module.platform.ble.handler.IoTMeshProxyConnectionHandler;
import rogo.iot.module.platform.entity.IoTBleDevice;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshNwkStatusCallback;

/**
 * Provisions and sets up one BLE mesh node through the platform's mesh proxy connection, for
 * MeshConfigHandlerV2Impl. Only the members its callers use; the steps are filled in by the mesh
 * job.
 */
public class MeshProvisioner {
    private final MeshNwkStatusCallback nwkStatusCallback;
    private final IoTMeshProxyConnectionHandler proxyHandler;
    private MeshProvisioningCallback callback;

    public MeshProvisioner(MeshNwkStatusCallback nwkStatusCallback, IoTMeshProxyConnectionHandler proxyHandler) {
        this.nwkStatusCallback = nwkStatusCallback;
        this.proxyHandler = proxyHandler;
    }

    public void setCallback(MeshProvisioningCallback callback) {
        this.callback = callback;
    }

    public void loadNetwork(MeshKeyInfo meshKeyInfo) {
    }

    public void connect(IoTBleDevice device, int option) {
    }

    public void sendUuid(byte[] uuid) {
    }

    public void startSettingNode(int devType) {
    }

    public void setupDevice(int unicastAddr, int keyIndex, int hubAddr, boolean relay, boolean rgbmsdVariant, MeshKeyInfo meshKeyInfo) {
    }

    public void confirmGroupBinding(int addr, int groupElement, GroupBindingCallback callback) {
    }

    public void reconnect() {
    }

    public void reset() {
    }

    public void stop() {
    }

    public enum MeshProvisioningStatus {
        None,
        IdentifiedNode,
        Provisioning,
        FirstProvisioningCompleted,
        ConfirmingProvisionning,
        GettingDeviceInfo,
        ConfigBaseMeshSetting,
        ConfigHubAddress,
        ConfirmSercure,
        Error_NodeAlreadyProvisioned,
        Error_Identify,
        Error_Provisionning,
        Error_Node_Not_Confirm,
        Error_Try_BaseConfig_Failure,
        Error_Node_Config_Failure,
        Error_ConfirmSecureFailure,
        Error_Disconnected_Too_Much,
        Error_Reconnect_Too_Long
    }

    public interface MeshProvisioningCallback {
        void onProvisioningStatus(MeshProvisioningStatus status);

        void onFirmwareInfo(int version);

        void onProvisionDeviceCompleted(String uuid, int[] elements, byte[] devKey, int dftGroup, int keyIndex);
    }

    public interface GroupBindingCallback {
        void onResult(boolean success);
    }
}
