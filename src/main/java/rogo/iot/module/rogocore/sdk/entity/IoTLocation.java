/*
 * Keeps one home of the user as an IoTBaseEntity with uuid, label, description and update time,
 * each reached through plain accessors; only the implicit no-argument constructor exists.
 */
package rogo.iot.module.rogocore.sdk.entity;

/**
 * A home (location) of the user.
 */
public class IoTLocation extends IoTBaseEntity {
    private String uuid;
    private String label;
    private String desc;
    /**
     * A String, not a parsed time.
     */
    private String updatedAt;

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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
