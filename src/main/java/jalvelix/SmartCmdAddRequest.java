package jalvelix;

public abstract class SmartCmdAddRequest extends GenericResponsePostRequest<SmartCmd> {
    public SmartCmdAddRequest(String body) {
        super(body);
    }

    /**
     * The rogoApiKey is passed as the key, and the shared parameters are appended. The response is parsed
     * into the added SmartCmd.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smartcmd/add?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, SmartCmd.class));
    }
}
