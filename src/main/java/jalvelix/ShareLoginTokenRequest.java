/*
 * Posts an empty JSON object to the custom token endpoint and extracts the token string from the
 * reply for onShareToken. If the reply has no token string, or onShareToken throws, the exception
 * is logged and reported as error -1 with its message.
 */
package jalvelix;

import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;

public abstract class ShareLoginTokenRequest extends PostRequest {

    private final String logTag = "ApiGetShareLoginToken";

    public ShareLoginTokenRequest() {
        super("{}");
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // A null rogoApiKey is replaced by the literal key "default".
        return String.format(UrlConstants.baseUrl + "authen/token/custom?key=%s", rogoApiKey != null ? rogoApiKey : "default");
    }

    @Override
    protected void onResult(String result) {
        try {
            ILogR.D(logTag, "success");
            JSONObject object = new JSONObject(result);

            onShareToken(object.getString("token"));
        } catch (Exception e) {
            ILogR.E(logTag, "failure by", e);
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onShareToken(String token);
}
