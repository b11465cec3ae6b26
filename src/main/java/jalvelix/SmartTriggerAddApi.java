/*
 * POSTs a new smart trigger with the given body, logs the raw response, and has Gson parse it into
 * one SmartTriggerRecord for handleResponse. The URL holds the key and the optional fromid,
 * endpoint and partner suffix.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;

public abstract class SmartTriggerAddApi extends GenericResponsePostRequest<SmartTriggerRecord> {

    public SmartTriggerAddApi(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_ADD, rogoApiKey) + buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        ILogR.D("ApiAddSmartTrigger", result);
        handleResponse(new GsonJsonUtil().fromJson(result, SmartTriggerRecord.class));
    }
}
