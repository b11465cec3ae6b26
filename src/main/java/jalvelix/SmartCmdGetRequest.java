package jalvelix;

public abstract class SmartCmdGetRequest extends GenericResponseGetRequest<SmartCmd> {
    public SmartCmdGetRequest(String uuid) {
        super(uuid);
    }

    /**
     * The command uuid goes in the path. The appId, mqttEndpoint and partnerId are not appended to this
     * URL.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smartcmd/get/%s?key=%s", getUuid(), rogoApiKey);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, SmartCmd.class));
    }
}
