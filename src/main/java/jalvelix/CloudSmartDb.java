/*
 * Manages smart entities and their commands against the cloud, keeping AppDao in step. Each
 * operation sends an anonymous request whose success handler stores the server result, or on
 * delete removes the local object, before the callback runs. Adding, renaming and removing a smart
 * also raise ESMC, ESMU or ESMD after the callback. Deleting a smart also removes local commands
 * and trigger records whose smartId, and schedules whose ownerId, equal its uuid. Full syncs of
 * smarts and of commands each clear their own table first.
 */
package jalvelix;

import java.util.ArrayList;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

public abstract class CloudSmartDb extends CloudLocationDb {
    private final String smartTag = "CloudDbSmart";

    /**
     * The server's copy, with any fields it filled in, is what gets stored and returned, not
     * smObj.
     */
    public void addSmart(final Smart smObj, final ValueCallback<Smart> vc) {
        SmartAddRequest request = new SmartAddRequest(getGson().toJson(smObj)) {
            @Override
            protected void handleResponse(Smart result) {
                AppDao.getDao().insertOrReplace(result);
                vc.onValue(result);
                onEventOnly(IoTEventNotify.ESMC, result.getUuid());
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);

    }

    public void renameSmart(String smartId, String smartName, final ValueCallback<Smart> vc) {
        // Only uuid and label are set on this fresh Smart, so the update body carries the id and
        // new name rather than a full stored object.
        Smart smart = new Smart();
        smart.setUuid(smartId);
        smart.setLabel(smartName);
        SmartUpdateRequest request = new SmartUpdateRequest(getGson().toJson(smart)) {

            @Override
            protected void handleResponse(Smart result) {
                // The stored row is the server's result, not the partial object that was sent.
                AppDao.getDao().insertOrReplace(result);
                vc.onValue(result);
                onEventOnly(IoTEventNotify.ESMU, result.getUuid());
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);
    }

    public void removeSmart(final Smart sm, final ValueCallback<Smart> vc) {
        SmartDeleteRequest request = new SmartDeleteRequest(sm.getUuid()) {
            @Override
            protected void onResult(String result) {
                ILogR.D(smartTag, "deleteSmart", sm.getUuid(), sm.getUpdatedAt());
                // Local removal happens only after the server confirms; the rows below are matched
                // by the smart's uuid.
                AppDao.getDao().removeItem(sm);

                // remove smart data
                AppDao.getDao().removeItem(SmartCmd.class, "smartId", sm.getUuid());
                AppDao.getDao().removeItem(SmartTriggerRecord.class, "smartId", sm.getUuid());
                // Schedules are matched on ownerId rather than smartId.
                AppDao.getDao().removeItem(SmartSchedule.class, "ownerId", sm.getUuid());

                // vc may be null, on success and on error.
                if (vc != null) {
                    vc.onValue(sm);
                }
                // The event fires even when vc is null.
                onEventOnly(IoTEventNotify.ESMD, sm.getUuid());
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                if (vc != null) {
                    vc.onFailure(errorCode, errorMsg);
                }
            }
        };
        sendRequest(request);
    }

    public void loadSmart(String smartId, final ValueCallback<Smart> vc) {
        SmartGetRequest request = new SmartGetRequest(smartId) {
            @Override
            protected void handleResponse(Smart result) {
                AppDao.getDao().insertOrReplace(result);
                vc.onValue(result);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    public void syncSmarts(SuccessStatusCallback cb) {
        SmartGetAllRequest request = new SmartGetAllRequest() {
            @Override
            protected void handleResponse(ArrayList<Smart> result) {
                // Clearing first means an empty list removes every local smart; commands, triggers
                // and schedules are not touched here.
                AppDao.getDao().clearDb(Smart.class);
                for (Smart smObj : result) {
                    AppDao.getDao().insertOrReplace(smObj);
                }
                cb.onSuccess();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    /**
     * Sends a SmartGetByGroupRequest for groupId; results are ignored and vc is reached only on
     * error.
     */
    public void loadSmartList(String groupId, final ValueCallback<Smart> vc) {
        SmartGetByGroupRequest request = new SmartGetByGroupRequest(groupId) {
            @Override
            protected void handleResponse(ArrayList<Smart> result) {
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    public void addSmartCmd(SmartCmd smCmd, final ValueCallback<SmartCmd> vc) {

        SmartCmdAddRequest request = new SmartCmdAddRequest(getGson().toJson(smCmd)) {

            @Override
            protected void handleResponse(SmartCmd result) {
                // Stores the server's command rather than smCmd, then returns it.
                AppDao.getDao().insertOrReplace(result);
                vc.onValue(result);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);
    }

    public void updateSmartCmd(SmartCmd smCmd, final ValueCallback<SmartCmd> vc) {
        SmartCmdUpdateRequest request = new SmartCmdUpdateRequest(getGson().toJson(smCmd)) {

            @Override
            protected void handleResponse(SmartCmd result) {
                // Logs the server result's id and update time, not those of smCmd.
                ILogR.D(smartTag, "updateSmartCmd", result.getUuid(), result.getUpdatedAt());
                AppDao.getDao().insertOrReplace(result);
                vc.onValue(result);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);
    }

    public void removeSmartCmd(final SmartCmd cmObj, final ValueCallback<SmartCmd> vc) {
        SmartCmdDeleteRequest request = new SmartCmdDeleteRequest(cmObj.getUuid()) {
            @Override
            protected void onResult(String result) {
                ILogR.D(smartTag, "removeSmartCmd", cmObj.getUuid(), cmObj.getUpdatedAt());
                // Removes the caller's object itself, since the delete response is a raw string
                // with no entity.
                AppDao.getDao().removeItem(cmObj);
                vc.onValue(cmObj);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    public void loadSmartCmd(String cmdId, ValueCallback<SmartCmd> vc) {
        SmartCmdGetRequest request = new SmartCmdGetRequest(cmdId) {
            @Override
            protected void handleResponse(SmartCmd result) {
                // Upserts the fetched command before vc sees it.
                AppDao.getDao().insertOrReplace(result);
                vc.onValue(result);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    public void syncSmartCmds(SuccessStatusCallback cb) {
        SmartCmdGetAllRequest request = new SmartCmdGetAllRequest() {
            @Override
            protected void handleResponse(ArrayList<SmartCmd> result) {
                // Clear-then-insert, run apart from syncSmarts, so commands can be refreshed
                // without their smarts.
                AppDao.getDao().clearDb(SmartCmd.class);
                for (SmartCmd scmObj : result) {
                    AppDao.getDao().insertOrReplace(scmObj);
                }
                cb.onSuccess();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

}
