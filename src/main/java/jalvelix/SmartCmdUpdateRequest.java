package jalvelix;

public abstract class SmartCmdUpdateRequest extends GenericResponsePostRequest<SmartCmd> {
    public SmartCmdUpdateRequest(String body) {
        super(body);
    }

    /**
     * The rogoApiKey is passed as the key, with the shared parameters appended. The reply is parsed as
     * the updated SmartCmd.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smartcmd/update?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, SmartCmd.class));
    }
}
