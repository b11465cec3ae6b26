package jalvelix;

/**
 * Deletes an IR remote via irremote/delete with key and shared parameters appended.
 */
public abstract class DeleteIrRemoteRequest extends DeleteHttpRequest {
    public DeleteIrRemoteRequest(String uuid) {
        super(uuid);
    }
    
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "irremote/delete?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }
}
