/*
 * POSTs the given body as a schedule update and has Gson parse the response into one SmartSchedule
 * for handleResponse; the URL holds the key and the optional fromid, endpoint and partner suffix.
 */
package jalvelix;

public abstract class ScheduleUpdateApi extends GenericResponsePostRequest<SmartSchedule> {
    public ScheduleUpdateApi(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SCHEDULE_UPDATE, rogoApiKey) + buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result, SmartSchedule.class));
    }
}
