/*
 * Syncs smart trigger records with the cloud: add, update, delete, single load, full sync and a
 * per-device fetch. Successful responses are mirrored in AppDao before the callback. Update stores
 * the caller's own object once the server accepts it, because its handler receives only a raw
 * string. Full sync clears the table before refilling it, so records no longer on the server
 * disappear locally.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Arrays;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;

public abstract class CloudSmartTriggerDb extends CloudSmartDb {
    private final String triggerTag = "CloudDbSmartTrigger";

    public void addSmartTrigger(final SmartTriggerRecord trigger, final ValueCallback<SmartTriggerRecord> vc) {
        SmartTriggerAddApi request = new SmartTriggerAddApi(getGson().toJson(trigger)) {
            @Override
            protected void handleResponse(SmartTriggerRecord result) {
                // Stores and returns the server's record rather than trigger.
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

    public void updateSmartTrigger(final SmartTriggerRecord trigger, final ValueCallback<SmartTriggerRecord> vc) {
        // Logs the full payload before it is sent.
        ILogR.D("updateSmartTrigger ", new GsonJsonUtil().toJson(trigger));
        SmartTriggerUpdateApi apiUpdateSmartTrigger = new SmartTriggerUpdateApi(getGson().toJson(trigger)) {

            @Override
            protected void onResult(String result) {
                // The reply is a raw string, so the caller's trigger is stored as sent and passed
                // back; the server's view of it is not read.
                AppDao.getDao().insertOrReplace(trigger);
                vc.onValue(trigger);
                ILogR.D("updateSmartTrigger ", result, Arrays.toString(trigger.getTimeCfg()));
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(apiUpdateSmartTrigger);
    }

    /**
     * If no local record matches, vc gets null once the server reports success.
     */
    public void removeSmartTrigger(String triggerId, final ValueCallback<SmartTriggerRecord> vc) {
        SmartTriggerDeleteApi request = new SmartTriggerDeleteApi(triggerId) {
            @Override
            protected void onResult(String result) {
                // Looked up only after the server confirms; an absent row leaves the store
                // unchanged.
                SmartTriggerRecord obj = AppDao.getDao().getItem(SmartTriggerRecord.class, "uuid", triggerId);
                if (obj != null) {
                    AppDao.getDao().removeItem(obj);
                }
                // vc may be null, on success and on error.
                if (vc != null) {
                    vc.onValue(obj);
                }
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

    public void loadSmartTrigger(String triggerId, final ValueCallback<SmartTriggerRecord> vc) {
        SmartTriggerGetApi request = new SmartTriggerGetApi(triggerId) {
            @Override
            protected void handleResponse(SmartTriggerRecord result) {
                // Upserts the fetched record, replacing any local copy, before vc sees it.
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

    public void syncSmartTriggers(SuccessStatusCallback cb) {
        SmartTriggerGetAllApi request = new SmartTriggerGetAllApi() {
            @Override
            protected void handleResponse(ArrayList<SmartTriggerRecord> result) {
                // Clear-then-insert: an empty response leaves no trigger records stored locally.
                AppDao.getDao().clearDb(SmartTriggerRecord.class);
                for (SmartTriggerRecord obj : result) {
                    AppDao.getDao().insertOrReplace(obj);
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

    public void refreshSmartTriggers(String deviceId, SuccessStatusCallback cb) {
        // The per-device list is received but not stored, and cb is called only from onError.
        SmartTriggerGetByDeviceApi request = new SmartTriggerGetByDeviceApi(deviceId) {
            @Override
            protected void handleResponse(ArrayList<SmartTriggerRecord> result) {
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);
    }
}
