package jalvelix;

public abstract class DeleteGroupRequest extends DeleteHttpRequest {

    public DeleteGroupRequest(String uuid) {
        super(uuid);
    }

    /**
     * The fourth parameter is passed first to buildParams, as in the other requests.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "group/delete?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

}
