// Stands in for the host module of a hub or TV box the SDK runs on (RogoModuleDevIoT): its MAC and
// device specs, its radios and USB port, and the sharing code typed on it. It keeps the
// DevIoTCallback the SDK hands it, through which a test reports radio status, a plugged-in dongle
// or a sharing code; it serves the eids a test names and records the controls it is handed.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jalvelix.DevIoTCallback;
import rogo.iot.module.define.RogoModuleDevIoT;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.platform.entity.IoTAccessoryUsbDevice;
import rogo.iot.module.platform.entity.IoTRadioNwkProxyUsb;
import rogo.iot.module.platform.entity.IoTUsbInfo;
import rogo.iot.module.rogocore.basesdk.callback.ProgressRequestCallback;
import rogo.iot.module.rogocore.basesdk.entity.IoTDeviceSpecs;

public class StandInHostDevice extends RogoModuleDevIoT {
    private final IoTDeviceSpecs specs = new IoTDeviceSpecs();
    private volatile DevIoTCallback callback;
    /** The eids of the devices this module serves itself. */
    public final Set<Integer> served = ConcurrentHashMap.newKeySet();
    /** Each control it is handed: "rootEid eid [elements] [values]". */
    public final List<String> controlled = new CopyOnWriteArrayList<>();

    public StandInHostDevice(String mac, String productId, String label, int[] features) {
        specs.setMac(mac);
        specs.setProductId(productId);
        specs.setDefaultLabel(label);
        specs.setFeatures(features);
    }

    @Override
    public void init(DevIoTCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getLocalDevMac() {
        return specs.getMac();
    }

    @Override
    public Object getDeviceSpecInfo() {
        return specs;
    }

    /** A radio (1 mesh, 3 zigbee) reports whether it is up; the module passes the type as its client limit. */
    public void reportRadio(int type, boolean ready) {
        callback.onRadioNwkStatus(true, type, ready ? 1 : 0);
    }

    /** A dongle serving the radio network of this type is plugged into the USB port. */
    public void plugDongle(String mac, String productName, int radioNwkType) {
        IoTRadioNwkProxyUsb radio = new IoTRadioNwkProxyUsb();
        radio.setRadioNwkType(radioNwkType);
        IoTUsbInfo info = new IoTUsbInfo();
        info.setProductName(productName);
        IoTAccessoryUsbDevice device = new IoTAccessoryUsbDevice();
        device.setMac(mac);
        device.setUsbInfo(info);
        device.setRadioNwkProxyUsbs(new IoTRadioNwkProxyUsb[]{radio});
        callback.onNewAccessoryUsbDevice(device);
    }

    /** The user types a sharing code on the device; the module hands it on with the partner code. */
    public void enterSharingCode(String code, String partnerCode, ProgressRequestCallback progress) {
        callback.onDeviceCloudConfig(code, partnerCode, progress);
    }

    @Override
    public boolean hasEidDevice(int eid) {
        return served.contains(eid);
    }

    @Override
    public void startAuthenticatedMode(String devUuid, String locationId, String groupId, int eid, String baseUrl,
                                       String partnerId, String endpointHost, String meshUuid, String[] netKeys,
                                       String[] appKeys, SuccessStatus status) {
        status.onStatus(true);
    }

    @Override
    public void startNonAuthenticatedMode() {
    }

    @Override
    public void signOut() {
    }

    @Override
    public void controlDevice(int rootEid, int eid, int[] elements, int[] values) {
        controlled.add(rootEid + " " + eid + " " + Arrays.toString(elements) + " " + Arrays.toString(values));
    }

    @Override
    public void controlLocation(int[] values, int state) {
    }

    @Override
    public void controlGroup(int eid, int[] values, int keyCode) {
    }

    @Override
    public void onMsgReceive(byte type, byte target, byte msgType, byte subType, String gwId, byte[] payload,
                             int ackId, int pos) {
    }

    @Override
    public void onMqttStatusChange(boolean connected) {
    }
}
