package jalvelix;

public abstract class SmartGetRequest extends GenericResponseGetRequest<Smart> {
    public SmartGetRequest(String uuid) {
        super(uuid);
    }

    /**
     * The uuid goes in the path. The appId, mqttEndpoint and partnerId are not added to this URL.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smart/get/%s?key=%s", getUuid(), rogoApiKey);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, Smart.class));
    }
}
