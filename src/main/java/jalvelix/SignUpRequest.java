package jalvelix;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

/**
 * Creates an account; the reply is {"success":bool}.
 */
public abstract class SignUpRequest extends IoTHttpRequestQueue {
    /**
     * Field initialisers run before the constructor body, so the URL is set by the time the
     * constructor posts.
     */
    private final String signUpUrl = UrlConstants.alternateUrl + "authen/signup";

    /**
     * Posted from the constructor, so each instance makes one sign-up. Null values are left out of
     * the body.
     */
    public SignUpRequest(String appKey, String appSecret, String user, String pwd, String method, String otp) {
        JSONObject body = new JSONObject();
        body.put("username", user);
        body.put("password", pwd);
        body.put("method", method);
        body.put("otp", otp);
        Request.Builder request = createBuilder(signUpUrl, appKey, appSecret)
                .post(RequestBody.create(body.toString(), JSON));

        call(request);
    }

    @Override
    protected void onResult(String result) {
        // Bad JSON or a missing "success" field is reported as error -1.
        try {
            // The catch also covers onSignUpResult, so an exception thrown there reaches onError
            // as -1.
            onSignUpResult(new JSONObject(result).getBoolean("success"));
        } catch (Exception e) {
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onSignUpResult(boolean success);
}
