package jalvelix;

/**
 * Posts device updates to device/update with key and the shared parameters appended.
 */
public abstract class UpdateDeviceRequest extends PostRequest {

    public UpdateDeviceRequest(String body) {
        super(body);
    }
    
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "device/update?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

}
