package jalvelix;

/**
 * Deletes a device through device/delete; the uuid is passed to the DeleteHttpRequest
 * constructor unchanged.
 */
public abstract class DeleteDeviceRequest extends DeleteHttpRequest {

    public DeleteDeviceRequest(String uuid) {
        super(uuid);
    }
    
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "device/delete?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

}
