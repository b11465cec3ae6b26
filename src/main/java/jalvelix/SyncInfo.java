/*
 * DAO- and Gson-mapped sync marker identified by an entity id plus an int entity code, with an
 * updatedAt time string and a long sync time. Two checks report whether updatedAt differs from
 * another time by more than 2000 in the units TimeUtil.getUnixTime returns. getEntityClass maps
 * the entity code to the record class it stands for.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoPrimary;
import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;

@DaoEntity(tableName = "SyncInfo", version = 4)
public class SyncInfo {

    @NotNull
    @DaoPrimary
    @SerializedName("entityId")
    @DaoField("entityId")
    private String entityId;

    @DaoPrimary
    @SerializedName("entity")
    @DaoField("entity")
    private int entity;

    //时间
    @SerializedName("updatedAt")
    @DaoField("updatedAt")
    private String updatedAt;
    @SerializedName("timeSync")
    @DaoField("timeSync")
    private long timeSync;

    public SyncInfo() {
    }

    public SyncInfo(@NotNull String entityId, int entity) {
        this.entityId = entityId;
        this.entity = entity;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getEntity() {
        return entity;
    }

    public void setEntity(int entity) {
        this.entity = entity;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getTimeSync() {
        return timeSync;
    }

    public void setTimeSync(long timeSync) {
        this.timeSync = timeSync;
    }

    /**
     * Symmetric: returns true when either time is more than 2000 ahead of the other, and false at
     * exactly 2000. For example, 1000 and 3500 differ by 2500, so the result is true; newInfo must
     * be non-null.
     */
    public boolean isStaleComparedTo(SyncInfo newInfo) {
        if (Math.abs(TimeUtil.getUnixTime(updatedAt) - TimeUtil.getUnixTime(newInfo.getUpdatedAt())) > 2000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isStaleComparedTo, but against a raw time string instead of another record.
     */
    public boolean isStaleAt(String newTime) {
        if (Math.abs(TimeUtil.getUnixTime(updatedAt) - TimeUtil.getUnixTime(newTime)) > 2000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Codes without a case, such as 4 or 10, return null, so callers must handle a null class.
     */
    public Class getEntityClass() {
        switch (entity) {
            default:
                return null;
            case 1:
                return DeviceEntity.class;
            case 2:
                return Group.class;
            case 3:
                return Location.class;
            case 5:
                return Linking.class;
            case 8:
                return SmartSchedule.class;
            case 9:
                return Smart.class;
            case 11:
                return SmartCmd.class;
            case 12:
                return SmartTriggerRecord.class;
            case 13:
                return IrRemote.class;
            case 20:
                return GroupMember.class;
        }
    }
}
