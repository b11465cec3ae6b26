package jalvelix;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class VerifyCodeRequest extends IoTHttpRequestQueue {
    private final String resetBodyTemplate = "{\"code\":\"%s\", \"newpassword\":%s}";
    private final String codeBodyTemplate = "{\"code\":\"%s\"}";
    private final String verifyUrl = UrlConstants.alternateUrl + "authen/verify";

    /**
     * A non-null newPassword sends a reset body with the code and the password. A null newPassword
     * sends only the code. The code is inserted as is, e.g. code 123 gives {"code":"123"}; the
     * password is quoted as a JSON string.
     */
    public VerifyCodeRequest(String appKey, String appSecret, String code, String newPassword) {
        Request.Builder request;

        if (newPassword != null)
            request = createBuilder(verifyUrl, appKey, appSecret)
                    .post(RequestBody.create(String.format(resetBodyTemplate, code, JSONObject.quote(newPassword)), JSON));
        else
            request = createBuilder(verifyUrl, appKey, appSecret)
                    .post(RequestBody.create(String.format(codeBodyTemplate, code), JSON));

        call(request);
    }

    @Override
    protected void onResult(String result) {
        // Parse failures are reported as error -1 instead of calling onVerifyResult.
        try {
            onVerifyResult(new GsonJsonUtil().fromJson(result, TokenResponse.class));
        } catch (Exception e) {
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onVerifyResult(TokenResponse tokenResponse);
}
