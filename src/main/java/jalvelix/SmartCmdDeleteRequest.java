package jalvelix;

public abstract class SmartCmdDeleteRequest extends DeleteHttpRequest {
    public SmartCmdDeleteRequest(String uuid) {
        super(uuid);
    }

    /**
     * The rogoApiKey is passed as the key. The appId, mqttEndpoint and partnerId are appended as parameters for
     * the delete call.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smartcmd/delete?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }
}
