package jalvelix;

public abstract class GetDeviceRequest extends GenericResponseGetRequest<DeviceEntity> {

    public GetDeviceRequest(String uuid) {
        super(uuid);
    }

    public String getDeviceId() { return getUuid(); }
    
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // The device id is placed in the path and type is always 0; no shared parameters are
        // appended.
        return String.format(UrlConstants.baseUrl + "device/get/%s?key=%s&type=%d",
                 getDeviceId(), rogoApiKey, 0);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, DeviceEntity.class));
    }
}
