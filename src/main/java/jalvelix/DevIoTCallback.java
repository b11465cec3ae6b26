/*
 * Base callback that holds an app id, a CloudSyncManager and a LocalSender fixed at construction,
 * and exposes them through getters and sendLocal. A subclass must supply the four hooks for device
 * cloud config, radio network status, new USB accessories and state changes. The entity update and
 * delete hooks do nothing unless overridden.
 */
package jalvelix;

import rogo.iot.module.platform.entity.IoTAccessoryUsbDevice;
import rogo.iot.module.rogocore.basesdk.callback.ProgressRequestCallback;

/**
 * Callback handed to the host device module (RogoModuleDevIoT.init). It carries the app id, the
 * cloud sync manager and a local sender; the service overrides the abstract hooks, entity changes
 * are passed on through the no-op defaults.
 */
public abstract class DevIoTCallback {

    /**
     * Single-method interface, so a lambda can be passed. sendLocal returns its boolean result
     * unchanged.
     */
    public interface LocalSender {
        boolean send(String topic, byte[] data);
    }

    /**
     * Stored and returned as the same array reference, so a change made through any holder of it
     * is seen by all.
     */
    private final byte[] appId;
    private final CloudSyncManager cloud;
    private final LocalSender sender;

    public DevIoTCallback(byte[] appId, CloudSyncManager cloud, LocalSender sender) {
        this.appId = appId;
        this.cloud = cloud;
        this.sender = sender;
    }

    public byte[] getAppId() {
        return appId;
    }

    public CloudSyncManager getCloud() {
        return cloud;
    }

    /**
     * Delegates straight to the sender; a null sender given at construction makes this throw.
     */
    public boolean sendLocal(String topic, byte[] data) {
        return sender.send(topic, data);
    }

    public abstract void onDeviceCloudConfig(String deviceId, String moduleWifiConfig, ProgressRequestCallback callback);

    public abstract void onRadioNwkStatus(boolean connected, int limitClient, int usedClient);

    public abstract void onNewAccessoryUsbDevice(IoTAccessoryUsbDevice device);

    public abstract void onStateChange(int eidState, int[] value, boolean notify, boolean isEvent);

    /**
     * No-op by default: a subclass overrides only the entity changes it needs to react to.
     */
    public void onDeviceUpdated(DeviceEntity device) {
    }

    public void onDeviceDeleted(DeviceEntity device) {
    }

    public void onScheduleUpdated(SmartSchedule schedule) {
    }

    public void onScheduleDeleted(SmartSchedule schedule) {
    }

    public void onGroupMemberUpdated(GroupMember member) {
    }

    public void onSmartDeleted(Smart smart) {
    }

    public void onSmartCmdUpdated(SmartCmd cmd) {
    }

    public void onSmartCmdDeleted(SmartCmd cmd) {
    }

    public void onSmartTriggerUpdated(SmartTriggerRecord trigger) {
    }

    public void onSmartTriggerDeleted(SmartTriggerRecord trigger) {
    }
}
