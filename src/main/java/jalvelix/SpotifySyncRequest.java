/*
 * Posts the given body to the Spotify credential sync endpoint with the key and the shared params.
 */
package jalvelix;

public abstract class SpotifySyncRequest extends PostRequest {
    public SpotifySyncRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "linking/spotify/sync-credentials?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }
}
