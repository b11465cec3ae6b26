/*
 * Posts a device-add body to a URL that ends with deviceName. The reply is parsed with Gson into a
 * DeviceEntity, and handleResponse passes it to onDeviceAdded.
 */
package jalvelix;

public abstract class DeviceAddRequest extends GenericResponsePostRequest<DeviceEntity> {
    private final String deviceName;

    public DeviceAddRequest(String body, String deviceName) {
        super(body);
        this.deviceName = deviceName;
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // deviceName is appended right after device/add, e.g. X and key k give device/addX?key=k,
        // then the shared params.
        return String.format(UrlConstants.baseUrl + "device/add%s?key=%s", deviceName, rogoApiKey) + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result, DeviceEntity.class));
    }

    @Override
    protected void handleResponse(DeviceEntity device) { onDeviceAdded(device); }

    protected abstract void onDeviceAdded(DeviceEntity device);
}
