package jalvelix;

public abstract class SmartDeleteRequest extends DeleteHttpRequest {
    public SmartDeleteRequest(String uuid) {
        super(uuid);
    }

    /**
     * The rogoApiKey fills the key parameter. The appId, mqttEndpoint and partnerId are appended as extra
     * parameters.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smart/delete?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }
}
