package jalvelix;

public abstract class ScheduleAddRequest extends GenericResponsePostRequest<SmartSchedule> {
    public ScheduleAddRequest(String body) {
        super(body);
    }

    /**
     * The rogoApiKey is passed as the key, with the shared parameters appended. The reply is parsed as
     * the created SmartSchedule.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "schedule/add?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, SmartSchedule.class));
    }
}
