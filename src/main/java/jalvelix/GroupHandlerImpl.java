/*
 * Serves the SDK's group operations. Creating, renaming and deleting a group go to the service's
 * cloud object. Binding and unbinding members go to the service. Listing reads the shared AppDao
 * directly and never touches the cloud.
 */
package jalvelix;

import java.util.Collection;

import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTGroupMember;
import rogo.iot.module.rogocore.sdk.handler.GroupHandler;

/**
 * The SDK's group handler: reads query the database, changes go through the service and its
 * cloud.
 */
public class GroupHandlerImpl implements GroupHandler {
    private final RogoSmartService service;

    public GroupHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    @Override
    public void addGroup(Group entity, ValueCallback<Group> callback) {
        // The callback goes to the cloud unchanged, so its result comes from the cloud object and
        // not from this class.
        service.getCloud().addGroup(entity, callback);
    }

    @Override
    public void updateGroup(String uuid, String title, String pinyin, ValueCallback<Group> callback) {
        service.getCloud().updateGroup(uuid, title, pinyin, callback);
    }

    @Override
    public void deleteGroup(String uuid, ValueCallback<Group> callback) {
        service.getCloud().deleteGroup(uuid, callback);
    }

    @Override
    public void bindGroupByName(DeviceEntity device, String location, Group group, SuccessStatus callback) {
        service.bindGroupByName(device, location, group, callback);
    }

    @Override
    public void bindGroupCtlMember(DeviceEntity device, int[] elms, Group group, SuccessStatus callback) {
        service.bindGroupCtlMember(device, elms, group, callback);
    }

    @Override
    public void unboundGroupMember(DeviceEntity device, Group group, SuccessStatus callback) {
        service.unboundGroupMember(device, group, callback);
    }

    /**
     * The groups of the service's current location.
     */
    @Override
    public Collection<IoTGroup> getAll() {
        // The location id is read from the service on each call, so switching the current location
        // changes the result. Group rows are matched on their locationId column and returned as
        // IoTGroup.
        return AppDao.getDao().getItems(Group.class, IoTGroup.class, "locationId", service.getLocationId());
    }

    @Override
    public Collection<IoTGroupMember> getMembers(String groupUuid) {
        // Members are matched only on groupId against the given uuid, with no location filter.
        return AppDao.getDao().getItems(GroupMember.class, IoTGroupMember.class, "groupId", groupUuid);
    }
}
