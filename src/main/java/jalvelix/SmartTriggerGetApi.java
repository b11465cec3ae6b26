/*
 * Fetches one smart trigger: the uuid fills the path segment, the API key fills the key query, and
 * Gson parses the body into a single SmartTriggerRecord.
 */
package jalvelix;

public abstract class SmartTriggerGetApi extends GenericResponseGetRequest<SmartTriggerRecord> {
    public SmartTriggerGetApi(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_GET_BY_ID, getUuid(), rogoApiKey);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result, SmartTriggerRecord.class));
    }
}
