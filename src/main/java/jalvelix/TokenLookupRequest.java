/*
 * Keeps an API key and an id token and handles two replies in order. The first reply is parsed and
 * kept as the sign-in JSON. The second is parsed as the lookup JSON and passed together with it to
 * onLookupResult. The firstResponse flag picks the branch.
 */
package jalvelix;

import org.json.JSONObject;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class TokenLookupRequest extends IoTHttpRequestQueue {
    private final String stagingAppInfoUrl = " https://api-staging.iot-cloud.example/api/v1/appsdk/get/appinfo";
    private final String lookupUrl = "https://identitytoolkit.googleapis.com/v1/accounts:lookup?key=%s";
    /**
     * Turned false by the first reply and never reset, so every later reply takes the lookup
     * branch.
     */
    boolean firstResponse = true;
    String apiKey;
    String idToken;
    JSONObject signInResult;

    public TokenLookupRequest(String key, String token, String boundValue) {
        apiKey = key;
        idToken = token;
    }

    @Override
    protected void onResult(String result) {
        try {
            if (firstResponse) {
                firstResponse = false;
                // Kept so the lookup branch can pass it to onLookupResult next to the lookup JSON.
                signInResult = new JSONObject(result);
                String idToken = signInResult.getString("idToken");
            } else {
                JSONObject lookupResult = new JSONObject(result);
                onLookupResult(signInResult, lookupResult);
            }
        } catch (Exception e) {
            // Parse failures are reported as error -1 instead of calling onLookupResult.
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onLookupResult(JSONObject signIn, JSONObject userInfo);
}
