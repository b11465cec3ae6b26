package jalvelix;

/**
 * Posts group changes to group/update with key and shared parameters.
 */
public abstract class UpdateGroupRequest extends PostRequest {

    public UpdateGroupRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "group/update?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

}
