/*
 * Asks the server to send a password-reset email. It posts the email with the app credentials as
 * soon as it is constructed. onResult logs the raw reply and calls onForgotPasswordSent with no
 * data.
 */
package jalvelix;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class ForgotPasswordRequest extends IoTHttpRequestQueue {
    private final String logTag = "ApiForgotPassword";
    private final String sendEmailUrl = UrlConstants.alternateUrl + "authen/sendemail_reset";
    /**
     * The email is inserted as is, e.g. x gives {"email":"x"}.
     */
    private final String emailBodyTemplate = "{\"email\":\"%s\"}";

    public ForgotPasswordRequest(String appKey, String appSecret, String email) {
        Request.Builder builder = createBuilder(sendEmailUrl, appKey, appSecret)
                .post(RequestBody.create(String.format(emailBodyTemplate, email), JSON));

        call(builder);
    }

    @Override
    protected void onResult(String result) {
        ILogR.D(logTag, "onResult", result);
        // Any response that parses as a JSON object counts as sent. Other responses are reported as
        // error -1.
        try {
            // The parsed object only serves as a format check; none of its fields are read.
            JSONObject object = new JSONObject(result);

            onForgotPasswordSent();

        } catch (Exception ex) {
            onError(-1, ex.getMessage());
        }
    }

    protected abstract void onForgotPasswordSent();
}
