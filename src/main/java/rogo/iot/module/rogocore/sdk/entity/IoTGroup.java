/*
 * Keeps one room of a home as a plain entity extending IoTBaseEntity, with getters and setters for
 * every field. The three-argument constructor fills only uuid, label and desc, leaving locationId
 * and updatedAt null and type and timeZone at 0.
 */
package rogo.iot.module.rogocore.sdk.entity;

/**
 * A room (group) of a home. Type 100 marks the special group.
 */
public class IoTGroup extends IoTBaseEntity {
    private String uuid;
    private String label;
    private String desc;
    /**
     * Points at the owning home by its id; only a String, so nothing here checks that such a home
     * exists.
     */
    private String locationId;
    private int type;
    /**
     * A bare int whose unit is not fixed by this class; 0 when unset.
     */
    private int timeZone;
    /**
     * Kept as a String, so any ordering or comparison of update times is left to callers.
     */
    private String updatedAt;

    public IoTGroup() {
    }

    public IoTGroup(String uuid, String label, String desc) {
        this.uuid = uuid;
        this.label = label;
        this.desc = desc;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
