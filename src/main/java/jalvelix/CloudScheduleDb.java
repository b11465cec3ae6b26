/*
 * Handles smart schedules against the cloud: add, update, delete, full sync and single load. Each
 * success handler writes the returned schedule through AppDao before the caller's callback, and a
 * full sync clears the local table before refilling it. Adding a schedule first stamps the
 * caller's object with the current endpoint and app location id.
 */
package jalvelix;

import java.util.ArrayList;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;

public abstract class CloudScheduleDb extends CloudSmartTriggerDb {
    private final String scheduleTag = "CloudDbSchedules";

    public void addSchedule(final SmartSchedule smartSchedule, final ValueCallback<SmartSchedule> cb) {
        // Mutates the caller's object; endpoint and location id must be set before toJson below so
        // the request body carries them.
        smartSchedule.setEndpoint(getEndpoint());
        smartSchedule.setLocationId(getAppLocationId());

        ScheduleAddRequest request = new ScheduleAddRequest(getGson().toJson(smartSchedule)) {
            @Override
            protected void handleResponse(SmartSchedule result) {
                AppDao.getDao().insertOrReplace(result);
                cb.onValue(result);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);
    }

    public void updateSchedule(SmartSchedule schObj, final ValueCallback<SmartSchedule> cb) {
        ScheduleUpdateApi request = new ScheduleUpdateApi(getGson().toJson(schObj)) {
            @Override
            protected void handleResponse(SmartSchedule result) {
                // Logs the fields of the object that was sent, not of the server result.
                ILogR.D(scheduleTag, "updateSmartSchedule", schObj.getUuid(), schObj.getUpdatedAt());
                AppDao.getDao().insertOrReplace(result);
                cb.onValue(result);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);
    }

    public void removeSchedule(String eventId, final ValueCallback<SmartSchedule> cb) {
        ScheduleDeleteApi request = new ScheduleDeleteApi(eventId) {
            @Override
            protected void onResult(String result) {
                // Looked up only after the server confirms deletion; with no local row cb gets
                // null and nothing is removed.
                SmartSchedule schObj = AppDao.getDao().getItem(SmartSchedule.class, "uuid", eventId);
                if (schObj != null) {
                    ILogR.D(scheduleTag, "removeSmartSchedule", schObj.getUuid(), schObj.getUpdatedAt());
                    AppDao.getDao().removeItem(schObj);
                    cb.onValue(schObj);
                } else {
                    cb.onValue(null);
                }
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    public void syncSchedules(SuccessStatusCallback cb) {
        ScheduleGetAllApi request = new ScheduleGetAllApi() {

            @Override
            protected void handleResponse(ArrayList<SmartSchedule> result) {
                // Clear-then-insert: an empty response leaves no schedules stored.
                AppDao.getDao().clearDb(SmartSchedule.class);
                for (SmartSchedule obj : result) {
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

    public void loadSchedule(String eventId, final ValueCallback<SmartSchedule> cb) {
        ScheduleGetApi request = new ScheduleGetApi(eventId) {

            @Override
            protected void handleResponse(SmartSchedule result) {
                // Upserts the fetched schedule, replacing any local copy, before cb sees it.
                AppDao.getDao().insertOrReplace(result);
                cb.onValue(result);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }
}
