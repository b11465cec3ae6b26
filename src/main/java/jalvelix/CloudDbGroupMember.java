/*
 * Group membership operations. Each sends one request and mirrors the result into the GroupMember
 * table of the DAO before calling the callback; syncGroupMembers rebuilds that table from the
 * server list.
 */
package jalvelix;

import java.util.ArrayList;

import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;

public abstract class CloudDbGroupMember extends CloudDbGroup {
    private final String TAG = "CloudDbGroupMember";

    public void addGroupMember(GroupMember member, ValueCallback<GroupMember> callback) {
        sendRequest(new UpdateGroupMemberRequest(getGson().toJson(member)) {
            @Override
            protected void onResponse(GroupMember member) {
                AppDao.getDao().insertOrReplace(member);
                callback.onValue(member);
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    public void removeGroupMember(GroupMember member, ValueCallback<GroupMember> callback) {
        sendRequest(new DeleteGroupMemberRequest(member.getUuid()) {

            @Override
            protected void onResult(String result) {
                // The passed member object is removed locally and handed back only after the
                // server confirms the delete.
                AppDao.getDao().removeItem(member);
                callback.onValue(member);
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    public void getGroupMember(String uuid, ValueCallback<GroupMember> callback) {
        sendRequest(new GetGroupMemberRequest() {
            @Override
            protected void onResponse(GroupMember member) {
                AppDao.getDao().insertOrReplace(member);
                if (callback != null) {
                    callback.onValue(member);
                }
            }

            @Override
            protected String getGroupMemberId() {
                return uuid;
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }

    public void syncGroupMembers(SuccessStatusCallback callback) {
        sendRequest(new GetGroupMembersRequest() {
            @Override
            protected void onResponse(ArrayList<GroupMember> groupMembers) {
                // Clears the table first, so members missing from the reply are dropped locally.
                AppDao.getDao().clearDb(GroupMember.class);
                for (GroupMember member : groupMembers) {
                    AppDao.getDao().insertOrReplace(member);
                }

                callback.onSuccess();
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                callback.onFailure(errCode, errMsg);
            }
        });
    }
}
