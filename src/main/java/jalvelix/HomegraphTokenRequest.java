/*
 * Posts an empty JSON object to the homegraph endpoint and parses the reply into an
 * AccessTokenResponse for handleResponse.
 */
package jalvelix;

public abstract class HomegraphTokenRequest extends GenericResponsePostRequest<AccessTokenResponse> {

    public HomegraphTokenRequest() {
        super("{}");
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // The host follows baseUrl: any baseUrl containing staging selects the staging host, and
        // every other one the other host. No shared params are appended.
        if (UrlConstants.baseUrl.contains("staging"))
            return String.format("https://staging.voicefulfillment.iot-cloud.example/ga/homegraph?key=%s", rogoApiKey);
        return String.format("https://voicefulfillment.iot-cloud.example/ga/homegraph?key=%s", rogoApiKey);

    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result, AccessTokenResponse.class));
    }
}
