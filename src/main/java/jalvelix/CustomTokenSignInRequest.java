/*
 * Signs in to Google Identity Toolkit with a custom token, then looks up the account with the
 * idToken that comes back, as two posts through the same object. The firstResponse flag routes the
 * first reply to the sign-in branch and the second to the lookup branch. The saved sign-in JSON
 * and the lookup JSON reach onFirebaseResult together.
 */
package jalvelix;

import org.json.JSONObject;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class CustomTokenSignInRequest extends IoTHttpRequestQueue {
    private final String signInUrl = "https://identitytoolkit.googleapis.com/v1/accounts:signInWithCustomToken?key=%s";
    private final String lookupUrl = "https://identitytoolkit.googleapis.com/v1/accounts:lookup?key=%s";
    /**
     * Set to false before the lookup post, so the next reply is treated as the lookup result.
     */
    boolean firstResponse = true;
    String apiKey;
    JSONObject signInResult;

    public CustomTokenSignInRequest(String key, String token) {
        apiKey = key;
        post(String.format(signInUrl, key), String.format("{\"token\":\"%s\",\"returnSecureToken\":true}", token), null);
    }

    @Override
    protected void onResult(String result) {
        try {
            // The first response is the sign-in result, the second one the account lookup
            if (firstResponse) {
                firstResponse = false;
                signInResult = new JSONObject(result);
                String idToken = signInResult.getString("idToken");
                // If the sign-in reply has no idToken, getString throws and no lookup is posted.
                post(String.format(lookupUrl, apiKey), String.format("{\"idToken\":\"%s\"}", idToken), null);
            } else {
                JSONObject lookupResult = new JSONObject(result);
                onFirebaseResult(signInResult, lookupResult);
            }
        } catch (Exception e) {
        }
    }

    protected abstract void onFirebaseResult(JSONObject signIn, JSONObject userInfo);
}
