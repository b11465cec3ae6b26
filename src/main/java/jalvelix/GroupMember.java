/*
 * Table entity for group membership, a thin subclass of IoTGroupMember whose constructors pass
 * straight through.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.rogocore.sdk.entity.IoTGroupMember;

@DaoEntity(tableName = "RogoGroupMember", version = 2)
public class GroupMember extends IoTGroupMember {
    public GroupMember() { super(); }

    public GroupMember(String groupId, String deviceId) {
        super(groupId, deviceId);
    }
}
