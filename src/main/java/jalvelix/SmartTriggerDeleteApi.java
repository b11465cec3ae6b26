/*
 * DELETE request for a smart trigger; the uuid goes to the base class, while the URL holds only
 * the key and the optional suffix from buildParams.
 */
package jalvelix;

public abstract class SmartTriggerDeleteApi extends DeleteHttpRequest {
    public SmartTriggerDeleteApi(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_DELETE, rogoApiKey) + buildParams(appId, mqttEndpoint, partnerId);
    }
}
