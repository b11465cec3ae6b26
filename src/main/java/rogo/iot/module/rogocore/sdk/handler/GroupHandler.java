package rogo.iot.module.rogocore.sdk.handler;

import java.util.Collection;

import jalvelix.DeviceEntity;
import jalvelix.Group;
import jalvelix.ValueCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTGroupMember;

/**
 * Rooms (groups) of the current location and their members: reads from the local database,
 * changes through the cloud and the devices.
 */
public interface GroupHandler {
    /**
     * The group's locationId names its home. The created Group comes back with its uuid and
     * element id.
     */
    void addGroup(Group entity, ValueCallback<Group> callback);

    void updateGroup(String uuid, String title, String pinyin, ValueCallback<Group> callback);

    void deleteGroup(String uuid, ValueCallback<Group> callback);

    void bindGroupByName(DeviceEntity device, String location, Group group, SuccessStatus callback);

    /**
     * elms lists the device's elements to bind into the group.
     */
    void bindGroupCtlMember(DeviceEntity device, int[] elms, Group group, SuccessStatus callback);

    void unboundGroupMember(DeviceEntity device, Group group, SuccessStatus callback);

    Collection<IoTGroup> getAll();

    Collection<IoTGroupMember> getMembers(String groupUuid);
}
