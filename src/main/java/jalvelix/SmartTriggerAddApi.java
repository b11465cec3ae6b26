package jalvelix;

import rogo.iot.module.platform.ILogR;

public abstract class SmartTriggerAddApi extends GenericResponsePostRequest<SmartTriggerRecord> {

    public SmartTriggerAddApi(String tag) {
        super(tag);
    }

    @Override
    protected String buildUrl(String appKey, String partner, String version, String uuid) {
        // Key first, then the optional suffix, which buildParams leaves empty if any of its three
        // values is null.
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_ADD, appKey) + buildParams(uuid, partner, version);
    }

    @Override
    protected void onResult(String result) {
        // Logs the raw body before parsing, so it is still visible if parsing fails.
        ILogR.D("ApiAddSmartTrigger", result);
        handleResponse(new GsonJsonUtil().fromJson(result, SmartTriggerRecord.class));
    }
}
