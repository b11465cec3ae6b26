/*
 * Builds the linking delete URL from the key and the shared params; the uuid is passed to
 * DeleteHttpRequest, not into this URL.
 */
package jalvelix;

public abstract class LinkingDeleteRequest extends DeleteHttpRequest {
    public LinkingDeleteRequest(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "linking/delete?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }
}
