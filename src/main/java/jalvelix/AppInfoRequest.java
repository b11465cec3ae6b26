/*
 * Starts a GET for app info as soon as it is constructed, passing token, appKey and appSecret to
 * the queue's get helper. The JSON reply is parsed with Gson into AuthUserInfo and handed to the
 * subclass's onAppInfo. Any exception along the way becomes error -1 with the exception's message.
 */
package jalvelix;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

/**
 * Fetches the app info for the token, appKey and appSecret.
 */
public abstract class AppInfoRequest extends IoTHttpRequestQueue {
    private final String logTag = "ApiGetAppInfo";
    /**
     * Field initializers run before the constructor body, so this URL is already set when the
     * constructor calls get.
     */
    private final String appInfoUrl = UrlConstants.alternateUrl + "appsdk/get/appinfo";

    public AppInfoRequest(String token, String appKey, String appSecret) {
        get(appInfoUrl, token, appKey, appSecret);
    }

    @Override
    protected void onResult(String result) {
        // The try also wraps onAppInfo, so an exception thrown by the subclass callback is
        // reported as error -1 too.
        try {
            AuthUserInfo info = new GsonJsonUtil().fromJson(result, AuthUserInfo.class);
            onAppInfo(info);
        } catch (Exception e) {
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onAppInfo(AuthUserInfo authUserInfo);
}
