/*
 * Group operations: each one sends a request and, on success, updates the Group table in the DAO
 * and the group cache. Each then calls the callback and, for add, delete and update, emits an
 * IoTEventNotify event. syncGroups rebuilds the table from the server list. Update needs the group
 * to exist locally, otherwise it fails with -1.
 */
package jalvelix;

import java.util.ArrayList;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

public abstract class CloudDbGroup extends CloudDbDevice {
    private final String TAG = "CloudDbGroup";

    public void addGroup(Group entity, ValueCallback<Group> callback) {
        sendRequest(new AddGroupRequest(getGson().toJson(entity)) {
            @Override
            protected void onResponse(Group group) {
                // The group is cached and stored before the callback, so callback code can read it
                // back from the DAO.
                AppDao.cacheGroup(group);
                AppDao.getDao().insertOrReplace(group);

                callback.onValue(group);
                onEventOnly(IoTEventNotify.EGC, group.getUuid());
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    public void deleteGroup(String uuid, ValueCallback<Group> callback) {
        sendRequest(new DeleteGroupRequest(uuid) {

            @Override
            protected void onResult(String result) {
                // On 404 the group may already be gone locally, so it can be null here.
                Group group = AppDao.getDao().getRemoveItem(Group.class, "uuid", uuid);

                if (group != null) {
                    // AppDao.removeGroup runs only for a group that was found locally.
                    AppDao.removeGroup(group);
                }

                callback.onValue(group);
                // The delete event fires even when the group was not stored locally.
                onEventOnly(IoTEventNotify.EGD, uuid);
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                // A 404 is treated as already deleted. The callback then gets a null group when
                // nothing was stored locally.
                if (errCode == 404) {
                    this.onResult(null);
                } else {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }

    public void updateGroup(String uuid, String title, String pinyin, ValueCallback<Group> callback) {
        Group entity = AppDao.getDao().getItem(Group.class, "uuid", uuid);
        if (entity != null) {
            sendRequest(new UpdateGroupRequest(getGson().toJson(new Group(uuid, title, pinyin))) {

                @Override
                protected void onResult(String result) {
                    entity.setLabel(title);
                    // pinyin is stored as the group's desc, matching what the Group constructor
                    // sends.
                    entity.setDesc(pinyin);
                    entity.setUpdatedAt(getUtcTimeString());
                    AppDao.getDao().insertOrReplace(entity);

                    callback.onValue(entity);

                    // Type 16 is one of the device types that can trigger an assistant sync. The
                    // group's own uuid is passed as the room id.
                    checkNeedSyncAssistant(
                            16, entity.getLocationId(), entity.getUuid());
                    onEventOnly(IoTEventNotify.EGU, entity.getUuid());
                }

                @Override
                protected void onError(int errCode, String errMsg) {
                    callback.onFailure(errCode, errMsg);
                }
            });
        } else {
            callback.onFailure(-1, "updateGroup:error:group not exist in Db:" + uuid);
        }
    }

    public void syncGroups(SuccessStatusCallback callback) {
        ILogR.D(TAG, "syncGroups");
        sendRequest(new GetGroupsRequest() {
            @Override
            protected void onResponse(ArrayList<Group> groups) {
                // Clears the table before inserting, so groups missing from the reply are dropped
                // locally.
                AppDao.getDao().clearDb(Group.class);
                for (Group group : groups) {
                    AppDao.getDao().insertOrReplace(group);
                    AppDao.cacheGroup(group);
                }

                callback.onSuccess();
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    public void getGroup(String uuid, ValueCallback<Group> callback) {
        // The group id reaches the request through the getGroupId override, not a constructor
        // argument.
        sendRequest(new GetGroupRequest() {
            @Override
            protected void onResponse(Group group) {
                AppDao.getDao().insertOrReplace(group);
                AppDao.cacheGroup(group);

                if (callback != null) {
                    callback.onValue(group);
                }
            }

            @Override
            protected String getGroupId() {
                return uuid;
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
    }
}
