/*
 * Starts a GET for the SDK's base config as soon as it is constructed, using only appKey and
 * appSecret. The reply is parsed with Gson into AppSdkConfig for onBaseInfo. A parse failure, or
 * an exception from onBaseInfo, becomes error -1.
 */
package jalvelix;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class BaseInfoRequest extends IoTHttpRequestQueue {
    private final String logTag = "ApiGetBaseInfo";
    private final String baseInfoUrl = UrlConstants.alternateUrl + "appsdk/get/baseinfo";

    public BaseInfoRequest(String appKey, String appSecret) {
        get(baseInfoUrl, appKey, appSecret);
    }

    @Override
    protected void onResult(String result) {
        try {
            AppSdkConfig info = new GsonJsonUtil().fromJson(result, AppSdkConfig.class);

            onBaseInfo(info);
        } catch (Exception e) {
            onError(-1, e.getMessage());
        }
    }

    protected abstract void onBaseInfo(AppSdkConfig appSdkConfig);
}
