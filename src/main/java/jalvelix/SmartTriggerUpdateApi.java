/*
 * POSTs the given body as a smart trigger update; the URL holds the key and the optional fromid,
 * endpoint and partner suffix.
 */
package jalvelix;

public abstract class SmartTriggerUpdateApi extends PostRequest {

    public SmartTriggerUpdateApi(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_UPDATE, rogoApiKey) + buildParams(appId, mqttEndpoint, partnerId);
    }
}
