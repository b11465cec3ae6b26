/*
 * Exchanges a refresh token or a custom token for a TokenResponse. It posts an empty JSON object,
 * carries the token and the grant type in headers, and authenticates with appKey and appSecret
 * through createBuilder. The request goes out from the constructor. The reply is parsed with Gson
 * for onExchangeResult, and any exception becomes error -1.
 */
package jalvelix;

import okhttp3.Request;
import okhttp3.RequestBody;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class ExchangeTokenRequest extends IoTHttpRequestQueue {

    private final String exchangeTokenUrl = UrlConstants.alternateUrl + "authen/exchangetoken";

    public ExchangeTokenRequest(String refreshToken, String appKey, String appSecret, boolean isCustomToken) {
        Request.Builder req = createBuilder(exchangeTokenUrl, appKey, appSecret).post(RequestBody.create("{}", JSON));

        // The token travels only in the x-token header; the body stays {}.
        req.addHeader("x-token", refreshToken);
        // isCustomToken selects the CUSTOM_TOKEN grant type. Otherwise refreshToken is sent as a
        // REFRESH_TOKEN grant.
        if (isCustomToken)
            req.addHeader("x-granttype", "CUSTOM_TOKEN");
        else
            req.addHeader("x-granttype", "REFRESH_TOKEN");
        call(req);
    }

    @Override
    protected void onResult(String result) {
        try {
            onExchangeResult(new GsonJsonUtil().fromJson(result, TokenResponse.class));
        } catch (Exception e) {
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onExchangeResult(TokenResponse tokenResponse);
}
