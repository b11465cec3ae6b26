package jalvelix;

public abstract class SmartTriggerDeleteApi extends DeleteHttpRequest {
    public SmartTriggerDeleteApi(String tag) {
        super(tag);
    }

    @Override
    protected String buildUrl(String appKey, String partner, String version, String uuid) {
        // Same shape as the other delete calls: key, then the suffix only when all three
        // parameters are non-null.
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_DELETE, appKey) + buildParams(uuid, partner, version);
    }
}
