package jalvelix;

import org.json.JSONObject;

public abstract class ScheduleGetApi extends GenericResponseGetRequest<SmartSchedule> {
    public ScheduleGetApi(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // The id from getUuid() fills the path slot before the key, matching the order of the two
        // %s in SCHEDULE_GET_BY_ID.
        return String.format(UrlConstants.baseUrl + UrlConstants.SCHEDULE_GET_BY_ID, getUuid(), rogoApiKey);
    }

    @Override
    protected void onResult(String result) {
        // An empty body skips parsing and is reported as error -1.
        if (result.length() > 0) {
            try {
                JSONObject json = new JSONObject(result);
                // Only ownerType 11 is passed on; any other value is reported as error -1.
                if(json.getInt("ownerType")== 11){
                    SmartSchedule schedule = new GsonJsonUtil().fromJson(result, SmartSchedule.class);
                    handleResponse(schedule);
                } else onError(-1, "ownerType " + json.getInt("ownerType"));

            } catch (Exception e) {
                // Both parse and field errors, such as a missing ownerType, are reported with
                // status -1.
                onError(-1, e.getMessage());
            }
        } else onError(-1, "empty body");
    }
}
