package jalvelix;

public abstract class SmartTriggerUpdateApi extends PostRequest {

    public SmartTriggerUpdateApi(String tag) {
        super(tag);
    }

    @Override
    protected String buildUrl(String appKey, String partner, String version, String uuid) {
        // Takes the key, then the fromid/endpoint/partner suffix only when all three are non-null.
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_UPDATE, appKey) + buildParams(uuid, partner, version);
    }
}
