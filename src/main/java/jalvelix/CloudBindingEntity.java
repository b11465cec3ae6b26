/*
 * Gson-mapped entity, extending IoTBaseEntity, that carries a user id, uuid, code, endpoint, an
 * int utc, a sync id and a map of SyncSettings keyed by string. Each @SerializedName key equals
 * its field name, so renaming a field leaves the JSON unchanged only while the annotation stays.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import rogo.iot.module.rogocore.sdk.entity.IoTBaseEntity;

public class CloudBindingEntity extends IoTBaseEntity {

    @SerializedName("userId")
    private String userId;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("code")
    private String code;
    @SerializedName("endpoint")
    private String endpoint;
    @SerializedName("utc")
    private int utc;
    @SerializedName("extraInfo")
    private HashMap<String, SyncSettings> extraInfo;
    @SerializedName("syncId")
    private String syncId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    /**
     * Returns the stored map itself, so callers that modify it change this entity; it is null
     * until set or deserialized.
     */
    public HashMap<String, SyncSettings> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(HashMap<String, SyncSettings> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }
}
