/*
 * Builds the location delete URL from the key and the shared params; the uuid is passed to
 * DeleteHttpRequest, not into this URL.
 */
package jalvelix;

public abstract class LocationDeleteRequest extends DeleteHttpRequest {
    public LocationDeleteRequest(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "location/delete?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }
}
