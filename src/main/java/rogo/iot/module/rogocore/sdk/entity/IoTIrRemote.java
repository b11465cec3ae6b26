package rogo.iot.module.rogocore.sdk.entity;

/**
 * A learned or library IR remote: manufacturer, remote id, type and its key codes. IrRemote adds
 * the uuid key, the raw codes and the user id.
 */
public class IoTIrRemote extends IoTBaseEntity {
    private String remoteUuid;
    /**
     * mfr, rid and type form the same triple that ConfigIrDeviceHandler.syncUserIrRemotes takes.
     * syncIrRemoteLib takes only mfr and rid.
     */
    private int mfr;
    private int rid;
    private int type;
    /**
     * keys is stored as passed and is null until setKeys.
     */
    private int[] keys;
    /**
     * createdAt and updatedAt are kept as received strings. Nothing here parses or orders them.
     */
    private String createdAt;
    private String updatedAt;

    public String getRemoteUuid() {
        return remoteUuid;
    }

    public void setRemoteUuid(String remoteUuid) {
        this.remoteUuid = remoteUuid;
    }

    public int getMfr() {
        return mfr;
    }

    public void setMfr(int mfr) {
        this.mfr = mfr;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getKeys() {
        return keys;
    }

    public void setKeys(int[] keys) {
        this.keys = keys;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
