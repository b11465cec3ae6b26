/*
 * Ties one device to one group, optionally narrowed to elms. deviceId has no setter, so only the
 * two-argument constructor fills it; the no-argument constructor leaves it null.
 */
package rogo.iot.module.rogocore.sdk.entity;

/**
 * Membership of a device (and some of its elements) in a group.
 */
public class IoTGroupMember extends IoTBaseEntity {
    private String uuid;
    private String groupId;
    private String deviceId;
    /**
     * Null until setElms runs, and kept as the caller's own array.
     */
    private int[] elms;

    public IoTGroupMember() {
    }

    public IoTGroupMember(String groupId, String deviceId) {
        this.groupId = groupId;
        this.deviceId = deviceId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int[] getElms() {
        return elms;
    }

    public void setElms(int[] elms) {
        this.elms = elms;
    }
}
