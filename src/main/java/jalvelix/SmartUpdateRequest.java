package jalvelix;

public abstract class SmartUpdateRequest extends GenericResponsePostRequest<Smart> {
    public SmartUpdateRequest(String body) {
        super(body);
    }

    /**
     * The rogoApiKey is passed as the key, and the shared parameters are appended. The response is parsed
     * as a single Smart.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smart/update?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String jsonString) {
        handleResponse(new GsonJsonUtil().fromJson(jsonString, Smart.class));
    }
}
