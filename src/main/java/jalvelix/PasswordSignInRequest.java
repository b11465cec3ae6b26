package jalvelix;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

/**
 * Signs in with user name and password; the reply is a TokenResponse, as for ExchangeTokenRequest.
 */
public abstract class PasswordSignInRequest extends IoTHttpRequestQueue {
    /**
     * Field initialisers run before the constructor body, so the URL is set by the time the
     * constructor posts.
     */
    private final String signInUrl = UrlConstants.alternateUrl + "authen/signin";

    /**
     * Posted from the constructor, so each instance makes one sign-in. Null values are left out of
     * the body.
     */
    public PasswordSignInRequest(String appKey, String appSecret, String user, String pwd, String method, String otp) {
        JSONObject body = new JSONObject();
        body.put("username", user);
        body.put("password", pwd);
        body.put("method", method);
        body.put("otp", otp);
        Request.Builder request = createBuilder(signInUrl, appKey, appSecret)
                .post(RequestBody.create(body.toString(), JSON));

        call(request);
    }

    @Override
    protected void onResult(String result) {
        // Parse failures are reported as error -1.
        try {
            // The catch also covers onExchangeResult, so an exception thrown there reaches onError
            // as -1.
            onExchangeResult(new GsonJsonUtil().fromJson(result, TokenResponse.class));
        } catch (Exception e) {
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onExchangeResult(TokenResponse tokenResponse);
}
