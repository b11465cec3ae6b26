/*
 * DELETE request for schedules; the uuid goes to the base class, and the URL carries only the key
 * plus the optional fromid, endpoint and partner suffix.
 */
package jalvelix;

public abstract class ScheduleDeleteApi extends DeleteHttpRequest {
    public ScheduleDeleteApi(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SCHEDULE_DELETE, rogoApiKey) + buildParams(appId, mqttEndpoint, partnerId);
    }
}
