/*
 * POST request whose response JSON is reduced to its code string and passed to handleResponse.
 */
package jalvelix;

import org.json.JSONObject;

public abstract class CloudConfigGenerateRequest extends GenericResponsePostRequest<String> {
    private final String requestTag = "ApiAddCloudCfg";
    public CloudConfigGenerateRequest(String postObject) {
        super(postObject);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId,
                              String appId) {
        // Only the API key is used; the endpoint, partner and app id arguments are ignored.
        return String.format(UrlConstants.baseUrl+"cloudconfig/generate?key=%s",
                rogoApiKey
        );
    }

    @Override
    protected void onResult(String rawString) {
        // Malformed JSON or a missing code field lands in the catch and becomes onError(-1,
        // message).
        try {
            this.handleResponse(new JSONObject(rawString).getString("code"));
        } catch (Exception e) {
            this.onError(-1, e.getMessage());
        }
    }
}
