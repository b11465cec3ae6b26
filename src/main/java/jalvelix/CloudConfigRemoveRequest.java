package jalvelix;

/**
 * Posts a JSON body holding the code; the code is inserted unescaped, so quotes in it break the
 * JSON.
 */
public abstract class CloudConfigRemoveRequest extends PostRequest {

    public CloudConfigRemoveRequest(String code) {
        super(String.format("{\"code\":\"%s\"}",code));
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // The rogoApiKey argument becomes the key query value; the other arguments are not used.
        return String.format(UrlConstants.baseUrl + "cloudconfig/remove?key=%s", rogoApiKey);
    }

}
