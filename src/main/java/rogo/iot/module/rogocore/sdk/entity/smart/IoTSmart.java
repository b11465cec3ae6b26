/*
 * Keeps the header of one smart: its id, label, kind and owning home. IoTSmartTrigger, IoTSmartCmd
 * and IoTSmartStairSwitch each carry a smartId field alongside it.
 */
package rogo.iot.module.rogocore.sdk.entity.smart;

import rogo.iot.module.rogocore.sdk.entity.IoTBaseEntity;

/**
 * A scene or automation of a home: type and sub type tell which kind.
 */
public class IoTSmart extends IoTBaseEntity {
    private String uuid;
    private String label;
    /**
     * type and subType are plain ints whose values this class does not define; both are 0 until
     * set.
     */
    private int type;
    private int subType;
    /**
     * Only an id String; nothing here checks that the home exists.
     */
    private String locationId;
    /**
     * A String, so parsing or comparing it is left to callers.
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
