/*
 * Fetches every schedule as a JSON array and empties the local SmartSchedule table. Each item
 * whose ownerType is 11 becomes a SmartSchedule, and the whole list goes to handleResponse in one
 * call. Items with any other ownerType are only logged and left out. Any parse failure is reported
 * through onError with status -1.
 */
package jalvelix;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;

public abstract class ScheduleGetAllApi extends GenericResponseGetRequest<ArrayList<SmartSchedule>> {

    private final String TAG = "ApiGetSmartSchedules";
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SCHEDULE_GET_ALL, rogoApiKey);
    }

    @Override
    protected void onResult(String result) {
        try {
            // A body that is not a JSON array fails here, before the local table is cleared; a bad
            // item found later fails after the table is already empty.
            JSONArray arr = new JSONArray(result);
            ArrayList<SmartSchedule> scheduleList = new ArrayList<>();

            //clear all local schedules from db
            AppDao.getDao().clearDb(SmartSchedule.class);

            ILogR.D(new Object[]{TAG, "onResult total", arr.length()});
            for (int i = 0; i < arr.length(); i++) {
                JSONObject js = arr.getJSONObject(i);
                ILogR.D(new Object[]{TAG, "onResult item", js.toString()});
                // getInt throws for a missing or non-numeric ownerType, which sends the whole
                // response to onError rather than skipping just that item.
                if(js.getInt("ownerType")== 11){
                    ILogR.D(new Object[]{TAG, "onResult start add new", i});
                    SmartSchedule newSchedule = new GsonJsonUtil().fromJson(js.toString(), SmartSchedule.class);
                    scheduleList.add(newSchedule);
                    ILogR.D(new Object[]{TAG, "onResult end add new", i});
                }else {
                    ILogR.D(new Object[]{TAG, "onResult start add old", i});
                    ILogR.D(new Object[]{TAG, "onResult end add old", i});
                }
            }
            handleResponse(scheduleList);
        } catch (Exception e) {
            ILogR.D(new Object[]{TAG, "onResult", result});
            onError(-1, e.getMessage());
        }
    }
}
