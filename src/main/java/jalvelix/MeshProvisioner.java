/*
 * Takes one BLE mesh node from first link to a configured member, driven by callbacks from the
 * platform proxy handler, which the constructor registers. The caller calls connect, then sendUuid
 * to identify, then setupDevice to provision, and startSettingNode once the proxy link reports 30.
 * onComposition then builds a queue of config messages, and onConfigStatus advances it, resending
 * a message while it has retries left. Progress goes out through the status field and
 * MeshProvisioningCallback. stop sets a volatile flag that makes every platform callback return at
 * once.
 */
package jalvelix;

import java.util.Arrays;
import java.util.LinkedList;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.ble.callback.IoTMeshProxyConnectionCallback;
import rogo.iot.module.platform.ble.handler.IoTMeshProxyConnectionHandler;
import rogo.iot.module.platform.entity.IoTBleDevice;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.platform.utils.StringUtil;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshNwkStatusCallback;

/**
 * Provisions and sets up one BLE mesh node through the platform's mesh proxy connection, for
 * MeshConfigHandlerV2Impl. Steps: identify, provision, confirm
 * over the proxy, then the node settings queue (app key, transmission, TTL, hub address, secure
 * confirmation), each retried before its stage's error status.
 */
public class MeshProvisioner {
    private static final String TAG = "MeshProvisioner";
    /** Platform link state of a connection that is up, and the states reported for it. */
    private static final int LINK_CONNECTED = 2;
    /**
     * Sent to nwkStatusCallback in place of LINK_CONNECTED, so a proxy link (30) can be told apart
     * from the first, unprovisioned link (31).
     */
    private static final int STATE_PROXY_READY = 30;
    private static final int STATE_CONNECTED_UNPROVISIONED = 31;
    /** Group address of the whole home, the node's default group. */
    private static final int HOME_GROUP_ADDR = 0xC000;
    /**
     * Resends per message after its first try, so a message can be sent four times before its
     * stage error is reported.
     */
    private static final int CONFIG_RETRIES = 3;
    /**
     * reconnect may reach connectProxy five times; the sixth call since connect reports
     * Error_Disconnected_Too_Much instead.
     */
    private static final int MAX_RECONNECTS = 5;
    /**
     * Network settings written into the TTL and transmission messages; paramsOf sends each one as
     * a single byte.
     */
    private static final int NWK_TTL = 5;
    private static final int NWK_TRANSMIT_COUNT = 2;
    private static final int NWK_TRANSMIT_INTERVAL = 1;
    /** Code the node checks in CfmSecure. */
    static final int SECURE_CODE = 0x52C7;

    private final MeshNwkStatusCallback nwkStatusCallback;
    private final IoTMeshProxyConnectionHandler proxyHandler;
    private MeshProvisioningCallback callback;
    /**
     * Volatile, so a stop from another thread is seen by the next platform callback.
     */
    private volatile boolean stopped;
    /**
     * The last reported stage. sendCurrent compares against it to report a stage only on change,
     * and onConfigStatus uses it to choose the error.
     */
    private MeshProvisioningStatus status = MeshProvisioningStatus.None;
    /**
     * Set before connectProxy, so the next LINK_CONNECTED is reported as 30 rather than 31. It is
     * cleared on that report.
     */
    private boolean proxyConnecting;
    private int reconnects;
    private String deviceUuid;
    /**
     * Set by setupDevice and read by later steps, so setupDevice must run before startSettingNode.
     */
    private int unicastAddr, keyIndex, hubAddr;
    private boolean relay;
    private MeshKeyInfo meshKeyInfo;
    private int[] elements;
    /**
     * Filled by onProvisioned. It builds the secure key and is handed to the completion callback.
     */
    private byte[] devKey;
    /**
     * Null outside the settings phase; onConfigStatus then ignores queue statuses.
     */
    private CommandQueue queue;
    /**
     * At most one group binding waits at a time.
     */
    private GroupBindingCallback bindingCallback;

    public MeshProvisioner(MeshNwkStatusCallback nwkStatusCallback, IoTMeshProxyConnectionHandler proxyHandler) {
        this.nwkStatusCallback = nwkStatusCallback;
        this.proxyHandler = proxyHandler;
        proxyHandler.setCallback(new IoTMeshProxyConnectionCallback() {
            @Override
            public void onConnectionStateChange(int newState) {
                if (stopped) return;
                ILogR.D(TAG, "onConnectionStateChange", newState, status);
                if (newState == LINK_CONNECTED) {
                    // The caller starts the node settings on 30, so a proxy link reports it once.
                    boolean proxy = proxyConnecting;
                    proxyConnecting = false;
                    nwkStatusCallback.onMeshConnectionStateChange(proxy ? STATE_PROXY_READY : STATE_CONNECTED_UNPROVISIONED);
                } else if (status == MeshProvisioningStatus.FirstProvisioningCompleted) {
                    // The node drops the provisioning link; it is confirmed over the proxy.
                    report(MeshProvisioningStatus.ConfirmingProvisionning);
                    proxyConnecting = true;
                    proxyHandler.connectProxy();
                } else nwkStatusCallback.onMeshConnectionStateChange(newState);
            }

            @Override
            public void onIdentified(int identifyStatus) {
                if (stopped) return;
                // Any identify status other than these two counts as Error_Identify.
                if (identifyStatus == STATUS_SUCCESS) report(MeshProvisioningStatus.IdentifiedNode);
                else if (identifyStatus == STATUS_ALREADY_PROVISIONED) report(MeshProvisioningStatus.Error_NodeAlreadyProvisioned);
                else report(MeshProvisioningStatus.Error_Identify);
            }

            @Override
            public void onProvisioned(int provisionStatus, int[] nodeElements, byte[] nodeDevKey) {
                if (stopped) return;
                if (provisionStatus != STATUS_SUCCESS) {
                    report(MeshProvisioningStatus.Error_Provisionning);
                    return;
                }
                // Kept before FirstProvisioningCompleted is reported, because the link drop after
                // that stage leads to the settings, which need the key.
                elements = nodeElements;
                devKey = nodeDevKey;
                report(MeshProvisioningStatus.FirstProvisioningCompleted);
            }

            @Override
            public void onComposition(int compositionStatus, int elementCount, int firmware) {
                if (stopped) return;
                if (compositionStatus != STATUS_SUCCESS) {
                    report(MeshProvisioningStatus.Error_Node_Not_Confirm);
                    return;
                }
                // Firmware is reported before any config message is sent.
                if (callback != null) callback.onFirmwareInfo(firmware);
                LinkedList<CfgMessage> messages = new LinkedList<>();
                // The app key is added to the node before it is bound to a model, then come the
                // network settings, the hub address, and the secure confirmation last.
                messages.add(new AppKeyToNodeMessage().withIndex(keyIndex).withRetries(CONFIG_RETRIES));
                messages.add(new AppKeyToModelMessage().withIndex(keyIndex).withRetries(CONFIG_RETRIES));
                messages.add(new NwkTransmissionMessage().withTransmitCount(NWK_TRANSMIT_COUNT).withTransmitInterval(NWK_TRANSMIT_INTERVAL).withFlags(relay ? 1 : 0).withRetries(CONFIG_RETRIES));
                messages.add(new NwkTtlMessage().withTtl(NWK_TTL).withRetries(CONFIG_RETRIES));
                messages.add(new SetHubAddrMessage().withPayload(ByteUtil.shortToBytes(hubAddr)).withRetries(CONFIG_RETRIES));
                // The secure confirmation key is derived from the device key and SECURE_CODE.
                messages.add(new CfmSecureMessage().withPayload(SecureKeyUtil.buildRogoSecureKey(devKey, SECURE_CODE)).withRetries(CONFIG_RETRIES));
                queue = new CommandQueue(messages, null);
                sendCurrent();
            }

            @Override
            public void onConfigStatus(String command, int configStatus) {
                if (stopped) return;
                ILogR.D(TAG, "onConfigStatus", command, configStatus);
                // A subscribe status goes to the waiting group binding, not the queue. The
                // callback is cleared before it runs, so the callback can start a new binding.
                if (bindingCallback != null && CfgCommand.CfgSubcribe.name().equals(command)) {
                    GroupBindingCallback binding = bindingCallback;
                    bindingCallback = null;
                    binding.onResult(configStatus == STATUS_SUCCESS);
                    return;
                }
                CfgMessage message = queue == null ? null : queue.current();
                // A status for any command other than the current one is dropped, so a late reply
                // to an earlier step cannot move the queue on.
                if (message == null || !message.getType().name().equals(command)) return;
                if (configStatus == STATUS_SUCCESS) queue.next();
                else if (message.getRetries() > 0) message.decrementRetries();
                else {
                    // The step's stage gives the error it ends the setup with.
                    queue = null;
                    // status holds the current message's stage. For example, a hub address step
                    // that runs out of retries ends with Error_Node_Config_Failure, and any base
                    // step with Error_Try_BaseConfig_Failure.
                    report(status == MeshProvisioningStatus.ConfigHubAddress ? MeshProvisioningStatus.Error_Node_Config_Failure
                            : status == MeshProvisioningStatus.ConfirmSercure ? MeshProvisioningStatus.Error_ConfirmSecureFailure
                            : MeshProvisioningStatus.Error_Try_BaseConfig_Failure);
                    return;
                }
                // Resends the same message after a retry, or sends the next one after a success.
                sendCurrent();
            }
        });
    }

    private void report(MeshProvisioningStatus newStatus) {
        status = newStatus;
        if (callback != null) callback.onProvisioningStatus(newStatus);
    }

    /** Sends the queue's current message, after the stage it opens; past the end the node is set up. */
    private void sendCurrent() {
        CfgMessage message = queue.current();
        // An empty slot means every message succeeded. The queue is dropped and completion reports
        // the home group as the default.
        if (message == null) {
            queue = null;
            if (callback != null) callback.onProvisionDeviceCompleted(deviceUuid, elements, devKey, HOME_GROUP_ADDR, keyIndex);
            return;
        }
        MeshProvisioningStatus stage;
        switch (message.getType()) {
            case CfgSetHubAddr:
                stage = MeshProvisioningStatus.ConfigHubAddress;
                break;
            case CfgCfmSercure:
                stage = MeshProvisioningStatus.ConfirmSercure;
                break;
            default:
                stage = MeshProvisioningStatus.ConfigBaseMeshSetting;
        }
        // The four base messages report ConfigBaseMeshSetting once between them, and resends
        // report nothing.
        if (stage != status) report(stage);
        proxyHandler.sendConfig(unicastAddr, message.getType().name(), paramsOf(message));
    }

    private byte[] paramsOf(CfgMessage message) {
        switch (message.getType()) {
            case CfgAppKeyToNode:
                // Sends the app key at the message's index from the key info given to setupDevice,
                // as bytes from its hex string.
                return ByteUtil.hexToBytes(meshKeyInfo.getAppKeys()[message.getIndex()]);
            case CfgAppKeyToModel:
                // The key index is sent as its low 8 bits.
                return new byte[]{(byte) message.getIndex()};
            case CfgNwkTransmittion:
                NwkTransmissionMessage transmission = (NwkTransmissionMessage) message;
                // Byte order is flags, count, interval. With relay on this is {1, 2, 1}.
                return new byte[]{(byte) transmission.getFlags(), (byte) transmission.getTransmitCount(), (byte) transmission.getTransmitInterval()};
            case CfgNwkTTl:
                return new byte[]{(byte) ((NwkTtlMessage) message).getTtl()};
            case CfgSubcribe:
                return ByteUtil.shortToBytes(((SubscribeMessage) message).getAddress());
            default:
                // The hub address and secure confirmation messages carry payloads already built in
                // onComposition.
                return ((CfgPayloadMessage) message).getPayload();
        }
    }

    public void setCallback(MeshProvisioningCallback callback) {
        this.callback = callback;
    }

    public void loadNetwork(MeshKeyInfo meshKeyInfo) {
        // Whatever the platform returns from loading the keys is passed straight to
        // onNetworkReady.
        nwkStatusCallback.onNetworkReady(proxyHandler.loadNetwork(meshKeyInfo.getUuid(), meshKeyInfo.getNetworkKeys(), meshKeyInfo.getAppKeys()));
    }

    public void connect(IoTBleDevice device, int option) {
        // Resets all session state, so one provisioner can be used for node after node.
        stopped = false;
        status = MeshProvisioningStatus.None;
        proxyConnecting = false;
        reconnects = 0;
        proxyHandler.connect(device.getMac());
    }

    /** scanRecord is the node's scan record; its mesh service data begins with the device UUID. */
    public void sendUuid(byte[] scanRecord) {
        byte[] serviceData = MeshConfigHandlerV2Impl.getServiceData(scanRecord, MeshConfigHandlerV2Impl.MESH_PROXY_SERVICE_UUID);
        // Service data shorter than the 16-byte device UUID ends the session with Error_Identify.
        if (serviceData == null || serviceData.length < 16) {
            report(MeshProvisioningStatus.Error_Identify);
            return;
        }
        byte[] id = Arrays.copyOf(serviceData, 16);
        // The string form is kept for the completion callback; the raw 16 bytes go to identify.
        deviceUuid = StringUtil.getUuidFromStringWithoutDash(ByteUtil.bytesToHex(id));
        proxyHandler.identify(id);
    }

    public void startSettingNode(int devType) {
        report(MeshProvisioningStatus.GettingDeviceInfo);
        // The reply comes back in onComposition, which starts the settings queue. unicastAddr
        // comes from setupDevice.
        proxyHandler.getComposition(unicastAddr);
    }

    public void setupDevice(int unicastAddr, int keyIndex, int hubAddr, boolean relay, boolean rgbmsdVariant, MeshKeyInfo meshKeyInfo) {
        this.unicastAddr = unicastAddr;
        this.keyIndex = keyIndex;
        this.hubAddr = hubAddr;
        this.relay = relay;
        this.meshKeyInfo = meshKeyInfo;
        // Provisioning is reported before the request is made, so the stage is set before any
        // reply can arrive.
        report(MeshProvisioningStatus.Provisioning);
        proxyHandler.provision(unicastAddr, keyIndex);
    }

    /**
     * Goes to the given addr rather than unicastAddr. A second call before a reply replaces the
     * first callback.
     */
    public void confirmGroupBinding(int addr, int groupElement, GroupBindingCallback callback) {
        bindingCallback = callback;
        SubscribeMessage message = new SubscribeMessage().withAddress(groupElement);
        proxyHandler.sendConfig(addr, message.getType().name(), paramsOf(message));
    }

    public void reconnect() {
        // The counter only grows until connect resets it, so a sixth call since connect fails even
        // after successful reconnects.
        if (++reconnects > MAX_RECONNECTS) {
            report(MeshProvisioningStatus.Error_Disconnected_Too_Much);
            return;
        }
        proxyConnecting = true;
        proxyHandler.connectProxy();
    }

    public void reset() {
        // Uses the unicastAddr from the last setupDevice.
        proxyHandler.resetNode(unicastAddr);
    }

    /** Ends the session: the link is closed and nothing more is reported. */
    public void stop() {
        // The flag is set before disconnect, so callbacks the disconnect causes are ignored.
        stopped = true;
        queue = null;
        bindingCallback = null;
        proxyHandler.disconnect();
    }

    /**
     * Progress values, in the order a successful run reports them, followed by error values.
     */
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

        /**
         * dftGroup is always HOME_GROUP_ADDR, and keyIndex is the one given to setupDevice.
         */
        void onProvisionDeviceCompleted(String uuid, int[] elements, byte[] devKey, int dftGroup, int keyIndex);
    }

    public interface GroupBindingCallback {
        /**
         * True only when the subscribe status equals STATUS_SUCCESS.
         */
        void onResult(boolean success);
    }
}
